/*
 * Stand-in for the Yandex mobile ads library, which no registry serves. Yandex is an ad service:
 * this stand-in loads no ad and reports every load as failed. Only the members the app calls,
 * written from the app's calls.
 */
package com.yandex.mobile.ads;

/**
 * A request for an ad; it carries nothing here.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
