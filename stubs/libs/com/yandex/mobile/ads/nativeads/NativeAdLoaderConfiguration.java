/*
 * Stand-in for the Yandex mobile ads library, which no registry serves. Yandex is an ad service:
 * this stand-in loads no ad and reports every load as failed. Only the members the app calls,
 * written from the app's calls.
 */
package com.yandex.mobile.ads.nativeads;

/**
 * Settings of a native ad loader; nothing is kept here, since no ad is loaded.
 */
public class NativeAdLoaderConfiguration {

    private NativeAdLoaderConfiguration() {
    }

    public static class Builder {

        /**
         * blockId names the ad unit; the flag asks for images to be loaded with the ad.
         */
        public Builder(String blockId, boolean shouldLoadImagesAutomatically) {
        }

        public Builder setImageSizes(String imageSizes) {
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration();
        }
    }
}
