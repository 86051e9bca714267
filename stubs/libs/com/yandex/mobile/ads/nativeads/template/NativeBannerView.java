/*
 * Stand-in for the Yandex mobile ads library, which no registry serves. Yandex is an ad service:
 * this stand-in loads no ad and reports every load as failed. Only the members the app calls,
 * written from the app's calls.
 */
package com.yandex.mobile.ads.nativeads.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.nativeads.NativeGenericAd;

/**
 * The view that shows a native ad. Since no ad ever loads, it stays empty.
 */
public class NativeBannerView extends FrameLayout {

    public NativeBannerView(Context context) {
        super(context);
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAd(NativeGenericAd ad) {
    }
}
