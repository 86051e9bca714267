package com.valnerix.data;

/**
 * One bill of an account: month (1-12) and year of the period, the sum as text and the link to
 * the bill file.
 */
public class Bill {

    private String ident;
    private String link;
    private String sum;
    private int month;
    private int year;

    public Bill(String ident, String link, String sum, int month, int year) {
        this.ident = ident;
        this.link = link;
        this.sum = sum;
        this.month = month;
        this.year = year;
    }

    public String getIdent() {
        return ident;
    }

    public String getLink() {
        return link;
    }

    public String getSum() {
        return sum;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
