/*
 * A broadcast receiver whose onReceive does nothing with the context or intent it is given.
 */
package com.valnerix.ui.meetings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeetingBroadcastResiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
