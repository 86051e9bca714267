package com.valnerix;

import android.appwidget.AppWidgetProvider;

/**
 * Parts of the app around the core that the core reaches by name. Each stays null until the app
 * sets it; callers fall back when it is null.
 */
public class ComponentsInitializer {

    /**
     * The package of the app's LoginActivity; "<package>.LoginActivity" and
     * "<package>.badge.IconsBroadcastReciver" are built from its name.
     */
    public static Package loginActivityPackage;

    /**
     * The package of the app's home-screen widget; "<package>.NewAppWidget" is built from its
     * name.
     */
    public static Package appWidgetPackage;

    /**
     * The widget provider that is told to redraw when the counts change.
     */
    public static AppWidgetProvider appWidgetProvider;
}
