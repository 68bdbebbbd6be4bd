package com.cyrevan.adsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cyrevan.sdk.AdActivity;
import com.cyrevan.sdk.AdSpace;

// also the splash screen's listener (AdActivity Action 3): closes it the given seconds after its ad came
public final class CacheFileNames implements AdSpaceListener, Runnable {
	private AdActivity activity;
	private int seconds;
	private Handler handler = new Handler(Looper.getMainLooper());

	public CacheFileNames(AdActivity adActivity, int seconds) {
		this.activity = adActivity;
		this.seconds = seconds;
	}

	// the cache file name of a url's hash
	public static String fromHash(int hash) {
		return Integer.toHexString(hash);
	}

	@Override
	public final void onReceiveAd(AdSpace adSpace) {
		AdActivity.getProgressBar(activity).setVisibility(View.GONE);
		AdActivity.setCountdown(activity, seconds);
		handler.postDelayed(this, 1000L);
	}

	@Override
	public final void onFailedToReceiveAd(AdSpace adSpace) {
		activity.finish();
	}

	// one second of the countdown
	@Override
	public final void run() {
		int left = AdActivity.getCountdown(activity) - 1;
		AdActivity.setCountdown(activity, left);
		if (left > 0)
			handler.postDelayed(this, 1000L);
		else
			activity.finish();
	}
}
