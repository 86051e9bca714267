package com.valnerix.utils;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * Simple message dialogs with one "ОК" button. A dialog is shown only while the activity is
 * alive. hex is a colour without "#" for the button text; an invalid one leaves the default.
 */
public class DialogCreator {

    public static void showOkDialog(Activity activity, String message) {
        show(activity, null, message, null);
    }

    /**
     * Tells that readings are accepted only between the given days of the month.
     */
    public static void showCantGiveCountsDialog(Activity activity, String startDay, String endDay, String hex) {
        show(activity, "Передача показаний недоступна",
                "Показания можно передавать с " + startDay + " по " + endDay + " число месяца", hex);
    }

    public static void showInternetErrorDialog(Activity activity, String hex) {
        show(activity, "Нет подключения к интернету",
                "Проверьте подключение к интернету и повторите попытку", hex);
    }

    private static void show(Activity activity, String title, String message, String hex) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton("ОК", null);
        AlertDialog dialog = builder.create();
        // The button exists only after show().
        dialog.show();
        if (hex != null) {
            try {
                int color = Color.parseColor("#" + hex);
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (button != null) {
                    button.setTextColor(color);
                }
            } catch (IllegalArgumentException e) {
                Logger.errorLog(DialogCreator.class, e.getMessage());
            }
        }
    }
}
