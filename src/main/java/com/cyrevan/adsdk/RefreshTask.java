package com.cyrevan.adsdk;

import java.util.TimerTask;

import com.cyrevan.sdk.AdSpace;

public final class RefreshTask extends TimerTask {
	private AdSpace adSpace;

	public RefreshTask(AdSpace adSpace) {
		this.adSpace = adSpace;
	}

	@Override
	public final void run() {
		adSpace.refreshHandler.sendEmptyMessage(0);
	}
}
