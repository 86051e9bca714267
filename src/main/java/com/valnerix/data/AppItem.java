/*
 * Carries one item record as mutable fields, filled by one of two constructors that cover
 * different subsets of the fields. Fields a constructor does not take keep their defaults, so a
 * reader must know which constructor built the object before trusting a getter. After that,
 * setters change single fields with no checks.
 */
package com.valnerix.data;

public class AppItem {
    private String number;
    private String date;
    private String title;
    private int isPay;
    private String paySum;
    private String payService;
    private String serverStatus;
    private String number_apps;
    /**
     * Starts false and stays false under the first constructor; only the second constructor or
     * setComplite changes it.
     */
    private boolean isComplite = false;
    private String id;
    /**
     * Defaults to an empty string rather than null, so an object built by the first constructor
     * still returns "" from getPerformer.
     */
    private String performer = "";

    /**
     * Fills the payment fields and number_apps; id stays null, isComplite false and performer
     * empty.
     */
    public AppItem(String number, String date, String title, int isPay, String paySum, String payService, String serverStatus, String number_apps) {
        this.number = number;
        this.date = date;
        this.title = title;
        this.isPay = isPay;
        this.paySum = paySum;
        this.payService = payService;
        this.serverStatus = serverStatus;
        this.number_apps = number_apps;
    }

    /**
     * Fills id, completion and performer instead; isPay stays 0 and paySum, payService and
     * number_apps stay null.
     */
    public AppItem(String number, String id, String date, String title, boolean isComplite, String serverStatus,String performer) {
        this.id = id;
        this.number = number;
        this.date = date;
        this.title = title;
        this.isComplite = isComplite;
        this.serverStatus = serverStatus;
        this.performer = performer;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber_apps(String number_apps) {
        this.number_apps = number_apps;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }
    public boolean isComplite() {
        return isComplite;
    }

    public void setComplite(boolean complite) {
        isComplite = complite;
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public String getNumber() {
        return number;
    }
    public String getNumber_apps() {
        return number_apps;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public String getPaySum() {
        return paySum;
    }

    public void setPaySum(String paySum) {
        this.paySum = paySum;
    }

    public String getPayService() {
        return payService;
    }

    public void setPayService(String payService) {
        this.payService = payService;
    }
}
