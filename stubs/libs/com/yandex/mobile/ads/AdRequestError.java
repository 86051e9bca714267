/*
 * Stand-in for the Yandex mobile ads library, which no registry serves. Yandex is an ad service:
 * this stand-in loads no ad and reports every load as failed. Only the members the app calls,
 * written from the app's calls.
 */
package com.yandex.mobile.ads;

/**
 * Why an ad did not load.
 */
public class AdRequestError {

    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
