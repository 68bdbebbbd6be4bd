package com.cyrevan.adsdk;

import com.cyrevan.sdk.AdSpace;

public interface AdSpaceListener {
	void onReceiveAd(AdSpace adSpace);

	void onFailedToReceiveAd(AdSpace adSpace);
}
