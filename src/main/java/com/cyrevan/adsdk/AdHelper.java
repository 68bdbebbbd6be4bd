package com.cyrevan.adsdk;

import android.content.Context;

import com.cyrevan.sdk.AdLoader;

public final class AdHelper {
	public AdLoader adLoader;
	public Context context;

	public AdHelper(AdLoader adLoader, Context context) {
		this.adLoader = adLoader;
		this.context = context;
	}
}
