package com.cyrevan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.Iterator;

public class NetWorkLisnter extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (AdLoader.getInstance() != null) {
			if (connectivityManager.getActiveNetworkInfo() == null) {
				Iterator it = AdLoader.getInstance().spaces.keySet().iterator();

				while (it.hasNext()) {
					((AdSpace) AdLoader.getInstance().spaces.get(it.next())).setVisibility(View.GONE);
				}
			} else if (connectivityManager.getActiveNetworkInfo().isAvailable() && AdLoader.getInstance().spaces.size() > 0) {
				Iterator it = AdLoader.getInstance().spaces.keySet().iterator();

				while (it.hasNext()) {
					((AdSpace) AdLoader.getInstance().spaces.get(it.next())).setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
