/*
 * Carries a thiefPush string through an in-app broadcast into native code. reportThiefPush wraps
 * the string in a Bundle stored under the extra "bundle" and sends it to this app's package;
 * onReceive unpacks it and passes it to JniHelper.setThiefPush.
 */
package com.cyvolio.crystalandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvolio.crystalandroid.api.JniHelper;

public class GamePushBR extends BroadcastReceiver {
    public static String GAME_PUSHACTION = "GamePushAction";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(GAME_PUSHACTION)) {
            Bundle bundle = intent.getBundleExtra("bundle");
            String thiefPush = bundle.getString("thiefPush");
            JniHelper.setThiefPush(thiefPush);
        }
    }

    public static void reportThiefPush(Context context, String thiefPush) {
        Intent intent = new Intent();
        intent.setAction(GAME_PUSHACTION);
        // Limiting the broadcast to this package keeps delivery inside the app.
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("thiefPush", thiefPush);
        intent.putExtra("bundle", bundle);
        context.sendBroadcast(intent);
    }
}
