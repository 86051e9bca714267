/*
 * Shows a short toast by passing the message unchanged to Toast.makeText with LENGTH_SHORT.
 */
package com.valnerix.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a short toast.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
