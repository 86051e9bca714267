package com.valnerix.utils;

/**
 * Process-wide state kept while the app runs.
 */
public class IsFirstStart {

    /**
     * The main screen's scroll position, restored when the screen comes back.
     */
    public static int positionScroll = 0;

    /**
     * True until a screen records that the app was entered another way (e.g. from a push).
     */
    public static boolean isStart = true;
}
