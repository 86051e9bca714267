/*
 * Collects request counts and request lists for one period. Counts come only through the
 * six-argument constructor and cannot change afterwards, while each of the seven lists has its own
 * getter and setter. Every list field starts as an empty ArrayList, so a getter returns a usable
 * list rather than null until a setter replaces it. The setters store the list passed in, so the
 * caller and this object then share it. The counts are never parsed here.
 */
package com.valnerix.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Request statistics of one period for the consultants' monitoring screen. The no-argument
 * constructor makes an empty placeholder whose counts are null (the screen checks
 * getRequestsCount() for null); the lists start empty and are set one by one after construction.
 */
public class Monitoring {

    private String requestsCount;
    /**
     * One count field per mark, 1 to 5, rather than an array, so each mark has its own getter and
     * list.
     */
    private String closedRequestsWithMark1Count;
    private String closedRequestsWithMark2Count;
    private String closedRequestsWithMark3Count;
    private String closedRequestsWithMark4Count;
    private String closedRequestsWithMark5Count;

    /**
     * Each list gets its own ArrayList, so two Monitoring objects never share a starting list.
     * Adding to one through its getter before any setter runs affects only this object.
     */
    private List<AppItem> unperformedRequestsList = new ArrayList<>();
    private List<AppItem> overdueRequestsList = new ArrayList<>();
    private List<AppItem> closedRequestsWithMark1List = new ArrayList<>();
    private List<AppItem> closedRequestsWithMark2List = new ArrayList<>();
    private List<AppItem> closedRequestsWithMark3List = new ArrayList<>();
    private List<AppItem> closedRequestsWithMark4List = new ArrayList<>();
    private List<AppItem> closedRequestsWithMark5List = new ArrayList<>();

    /**
     * Leaves all six counts null and all seven lists empty; it is the only way to get an object
     * without counts.
     */
    public Monitoring() {
    }

    /**
     * The counts are kept as the server's text.
     */
    public Monitoring(String requestsCount, String closedRequestsWithMark1Count, String closedRequestsWithMark2Count,
                      String closedRequestsWithMark3Count, String closedRequestsWithMark4Count,
                      String closedRequestsWithMark5Count) {
        // Touches only the counts; the lists keep their empty initial values until the matching
        // setters are called.
        this.requestsCount = requestsCount;
        this.closedRequestsWithMark1Count = closedRequestsWithMark1Count;
        this.closedRequestsWithMark2Count = closedRequestsWithMark2Count;
        this.closedRequestsWithMark3Count = closedRequestsWithMark3Count;
        this.closedRequestsWithMark4Count = closedRequestsWithMark4Count;
        this.closedRequestsWithMark5Count = closedRequestsWithMark5Count;
    }

    public String getRequestsCount() {
        return requestsCount;
    }

    public String getClosedRequestsWithMark1Count() {
        return closedRequestsWithMark1Count;
    }

    public String getClosedRequestsWithMark2Count() {
        return closedRequestsWithMark2Count;
    }

    public String getClosedRequestsWithMark3Count() {
        return closedRequestsWithMark3Count;
    }

    public String getClosedRequestsWithMark4Count() {
        return closedRequestsWithMark4Count;
    }

    public String getClosedRequestsWithMark5Count() {
        return closedRequestsWithMark5Count;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes what later calls see.
     */
    public List<AppItem> getUnperformedRequestsList() {
        return unperformedRequestsList;
    }

    /**
     * Stores the given reference as is. Passing null makes the matching getter return null from
     * then on, since only the field initializer supplies an empty list.
     */
    public void setUnperformedRequestsList(List<AppItem> unperformedRequestsList) {
        this.unperformedRequestsList = unperformedRequestsList;
    }

    public List<AppItem> getOverdueRequestsList() {
        return overdueRequestsList;
    }

    public void setOverdueRequestsList(List<AppItem> overdueRequestsList) {
        this.overdueRequestsList = overdueRequestsList;
    }

    public List<AppItem> getClosedRequestsWithMark1List() {
        return closedRequestsWithMark1List;
    }

    public void setClosedRequestsWithMark1List(List<AppItem> closedRequestsWithMark1List) {
        this.closedRequestsWithMark1List = closedRequestsWithMark1List;
    }

    public List<AppItem> getClosedRequestsWithMark2List() {
        return closedRequestsWithMark2List;
    }

    public void setClosedRequestsWithMark2List(List<AppItem> closedRequestsWithMark2List) {
        this.closedRequestsWithMark2List = closedRequestsWithMark2List;
    }

    public List<AppItem> getClosedRequestsWithMark3List() {
        return closedRequestsWithMark3List;
    }

    public void setClosedRequestsWithMark3List(List<AppItem> closedRequestsWithMark3List) {
        this.closedRequestsWithMark3List = closedRequestsWithMark3List;
    }

    public List<AppItem> getClosedRequestsWithMark4List() {
        return closedRequestsWithMark4List;
    }

    public void setClosedRequestsWithMark4List(List<AppItem> closedRequestsWithMark4List) {
        this.closedRequestsWithMark4List = closedRequestsWithMark4List;
    }

    public List<AppItem> getClosedRequestsWithMark5List() {
        return closedRequestsWithMark5List;
    }

    public void setClosedRequestsWithMark5List(List<AppItem> closedRequestsWithMark5List) {
        this.closedRequestsWithMark5List = closedRequestsWithMark5List;
    }
}
