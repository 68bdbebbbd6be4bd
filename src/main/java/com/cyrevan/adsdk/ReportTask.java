package com.cyrevan.adsdk;

import java.util.Iterator;
import java.util.TimerTask;

import com.cyrevan.sdk.AdLoader;
import com.cyrevan.sdk.AdSpace;

// AdLoader.startTimer's periodic task: every known space reloads its ads
public final class ReportTask extends TimerTask {
	@Override
	public final void run() {
		AdLoader adloader = AdLoader.getInstance();
		if (adloader != null)
			for (Iterator it = adloader.spaces.values().iterator(); it.hasNext();)
				((AdSpace) it.next()).refreshHandler.sendEmptyMessage(0);
	}
}
