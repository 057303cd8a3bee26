/*
 * Receives broadcasts, but its onReceive handler does nothing with them.
 */
package com.renrania.onehundred.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TaskChangeBroadcast extends BroadcastReceiver{

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
