/*
 * Broadcast receiver whose onReceive takes an intent and returns without acting on it.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    private void setCostomMsg(String msg) {
    }
}
