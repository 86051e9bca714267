/*
 * Holds one Ls record as strings. The constructor sets the number, address, debt and payment
 * fields plus the final inn and isIsnsurance, while the date range starts empty and is filled
 * later through setters. Nothing is parsed or validated, so debt and sums stay in whatever text
 * form the caller passed.
 */
package com.valnerix.data;

public class Ls {

    /**
     * Field initializers run before the constructor body, even though this one is declared above
     * it and dateTo below it. Both dates are therefore "" rather than null until a setter runs.
     */
    private String dateFrom = "";

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    private String dateTo = "";

    /**
     * Final with no setter: the constructor is the only place these two values are ever assigned.
     */
    private final String inn;
    private final String isIsnsurance;

    public String getIsIsnsurance() {
        return isIsnsurance;
    }

    public String getInn() {
        return inn;
    }



    public Ls(String lsNumber, String address, String debtString, String month, String debtDate, String sumPaidAfterDebtDate, String inn, String isIsnsurance) {
        this.lsNumber = lsNumber;
        this.address = address;
        this.debtString = debtString;
        this.month = month;
        this.debtDate = debtDate;
        this.sumPaidAfterDebtDate = sumPaidAfterDebtDate;
        this.inn = inn;
        this.isIsnsurance = isIsnsurance;
    }

    private String lsNumber;
    private String address;
    private String debtString;
    private String month;
    private String debtDate;
    private String sumPaidAfterDebtDate;

    public String getLsNumber() {
        return lsNumber;
    }

    public void setLsNumber(String lsNumber) {
        this.lsNumber = lsNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDebtString() {
        return debtString;
    }

    public void setDebtString(String debtString) {
        this.debtString = debtString;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDebtDate() {
        return debtDate;
    }

    public void setDebtDate(String debtDate) {
        this.debtDate = debtDate;
    }

    public String getSumPaidAfterDebtDate() {
        return sumPaidAfterDebtDate;
    }

    public void setSumPaidAfterDebtDate(String sumPaidAfterDebtDate) {
        this.sumPaidAfterDebtDate = sumPaidAfterDebtDate;
    }
}
