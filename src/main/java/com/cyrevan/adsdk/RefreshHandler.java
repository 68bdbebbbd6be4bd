package com.cyrevan.adsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrevan.sdk.AdLoader;
import com.cyrevan.sdk.AdSpace;

// reloads its space's ads on the main thread
public final class RefreshHandler extends Handler {
	private AdSpace adSpace;

	public RefreshHandler(AdSpace adSpace) {
		super(Looper.getMainLooper());
		this.adSpace = adSpace;
	}

	@Override
	public final void handleMessage(Message message) {
		AdLoader.getInstance().loadSpace(adSpace);
	}
}
