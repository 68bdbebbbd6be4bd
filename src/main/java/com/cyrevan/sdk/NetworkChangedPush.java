/*
 * Reacts to connectivity broadcasts by ensuring the ad loader exists and then signalling it. When
 * a network is active and no loader exists, it reads a key from AdActivity's meta-data, drops the
 * key's first three characters and initializes the loader, then posts an empty message to the
 * loader's handler.
 */
package com.cyrevan.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

public class NetworkChangedPush extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network yields null, so the broadcast is ignored while offline.
        if (networkInfo != null) {
            if (AdLoader.getInstance() == null) {
                ActivityInfo activityInfo=null;
                try {
                    activityInfo= context.getPackageManager().getActivityInfo(
                            new ComponentName(context, AdActivity.class),
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    // Without a registered AdActivity there is no meta-data, so the loader stays
                    // uninitialized.
                    return;
                }
                String keyCode=activityInfo.metaData == null ? "" : activityInfo.metaData.getString("com.cyrevan.sdk.keycode", "");
                // A missing key defaults to an empty string and, like any value under three
                // characters, stops initialization here.
                if (keyCode.length() < 3) return;
                // The first three characters of the meta-data value are skipped
                keyCode=keyCode.substring(3,keyCode.length());
                AdLoader.init(context,keyCode);
            }
            // Rechecked because the instance can still be absent after init.
            if (AdLoader.getInstance() != null) AdLoader.getInstance().handler.sendMessage(new Message());
        }
    }
}
