package com.valnerix.ui.shop;

/**
 * Callback to add or remove a shop item by its list position, or to show a message to the user
 * when position is -1.
 */
public interface OnAddShopItem {
    void onAddItem(int position, String message);
    void onMinusItem(int position, String message);
}
