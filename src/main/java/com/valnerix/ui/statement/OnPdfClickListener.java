/*
 * Callback taking a bill's download link and its display title.
 */
package com.valnerix.ui.statement;

public interface OnPdfClickListener {
    void onPdfOpened(String link, String title);
}
