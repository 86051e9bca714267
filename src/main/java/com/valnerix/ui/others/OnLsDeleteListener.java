/*
 * A callback with one method, onLsDeleteClicked, which is handed the lsNumber string of the entry
 * whose delete was clicked.
 */
package com.valnerix.ui.others;

public interface OnLsDeleteListener {
    void onLsDeleteClicked(String lsNumber);
}
