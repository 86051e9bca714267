package com.valnerix.utils;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valnerix.R;

/**
 * The toolbar of a plain screen: the back arrow, the title and the closing slide animation.
 */
public class ToolbarUtils {

    /** Sets up the layout's R.id.toolbar; the arrow closes the screen. */
    public static void init(final AppCompatActivity activity, CharSequence title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> close(activity));
    }

    /** Finishes the screen with the closing slide animation. */
    public static void close(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.move_left_activity_out, R.anim.move_rigth_activity_in);
    }
}
