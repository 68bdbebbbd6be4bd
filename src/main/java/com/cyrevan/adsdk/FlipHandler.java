package com.cyrevan.adsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrevan.sdk.AdSpace;

// flips its space to the next ad, reports it, and comes back after the space's interval
public final class FlipHandler extends Handler {
	private AdSpace adSpace;

	public FlipHandler(AdSpace adSpace) {
		super(Looper.getMainLooper());
		this.adSpace = adSpace;
	}

	@Override
	public final void handleMessage(Message message) {
		AdFlipper adflipper = AdSpace.getFlipper(adSpace);
		adflipper.showNext();
		adflipper.reportShown();
		sendEmptyMessageDelayed(0, adSpace.interval * 1000L);
	}
}
