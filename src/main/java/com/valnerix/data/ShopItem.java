package com.valnerix.data;

import java.util.List;

/**
 * One goods item of the shop. Price, rest and weight are kept as the server's text (a decimal
 * comma is possible); the basket count, price and weight start at 0 and are set by the screens.
 */
public class ShopItem {

    private String id;
    private String name;
    private String units;
    private String picfile;
    private String price;
    private String rest;
    private String weight;
    private List<String> group;

    private int colBusket = 0;
    private double priceBusket = 0;
    private double weightBusket = 0;

    public ShopItem(String id, String name, String units, String picfile, String price, String rest,
                    String weight, List<String> group) {
        this.id = id;
        this.name = name;
        this.units = units;
        this.picfile = picfile;
        this.price = price;
        this.rest = rest;
        this.weight = weight;
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicfile() {
        return picfile;
    }

    public String getPrice() {
        return price;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * The category names the item belongs to.
     */
    public List<String> getGroup() {
        return group;
    }

    public int getColBusket() {
        return colBusket;
    }

    public void setColBusket(int colBusket) {
        this.colBusket = colBusket;
    }

    public double getPriceBusket() {
        return priceBusket;
    }

    public void setPriceBusket(double priceBusket) {
        this.priceBusket = priceBusket;
    }

    public double getWeightBusket() {
        return weightBusket;
    }

    public void setWeightBusket(double weightBusket) {
        this.weightBusket = weightBusket;
    }
}
