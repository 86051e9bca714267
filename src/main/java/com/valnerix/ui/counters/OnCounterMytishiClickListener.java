/*
 * Row callbacks by adapter position: open a meter's history or add a reading.
 */
package com.valnerix.ui.counters;

public interface OnCounterMytishiClickListener {
    void selectCounter(int position);

    void addCount(int position);
}
