package com.valnerix.data;

/**
 * One row of an account's payment history: the payment date ("dd.MM.yyyy"), the sum as text,
 * the account (ident) and the period the payment is for, as text.
 */
public class OsvHistoryItem {

    private String date;
    private String sum;
    private String ident;
    private String period;

    public OsvHistoryItem(String date, String sum, String ident, String period) {
        this.date = date;
        this.sum = sum;
        this.ident = ident;
        this.period = period;
    }

    public String getDate() {
        return date;
    }

    public String getSum() {
        return sum;
    }

    public String getIdent() {
        return ident;
    }

    public String getPeriod() {
        return period;
    }
}
