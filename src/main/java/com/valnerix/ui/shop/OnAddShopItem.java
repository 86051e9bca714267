package com.valnerix.ui.shop;

/**
 * Callback to add or remove a shop item by id and idShop.
 */
public interface OnAddShopItem {
    void onAddItem(int id, String idShop);
    void onMinusItem(int id, String idShop);
}
