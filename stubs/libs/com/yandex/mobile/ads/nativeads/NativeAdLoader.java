/*
 * Stand-in for the Yandex mobile ads library, which no registry serves. Yandex is an ad service:
 * this stand-in loads no ad and reports every load as failed. Only the members the app calls,
 * written from the app's calls.
 */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

/**
 * Loads native ads. Here every load fails: loadAd posts onAdFailedToLoad to the main thread.
 */
public class NativeAdLoader {

    /**
     * Receives the loaded ad of one of the three kinds, or the failure.
     */
    public interface OnImageAdLoadListener {
        void onImageAdLoaded(NativeImageAd ad);

        void onAppInstallAdLoaded(NativeAppInstallAd ad);

        void onContentAdLoaded(NativeContentAd ad);

        void onAdFailedToLoad(AdRequestError error);
    }

    private OnImageAdLoadListener listener;

    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
    }

    public void setOnLoadListener(OnImageAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(new AdRequestError("Ads are not available in this build"));
                }
            }
        });
    }
}
