package com.cyrevan.adsdk;

import android.content.Context;

import com.cyrevan.sdk.AdLoader;

// AdLoader makes one; no caller uses a member of it yet
public final class AdHelper {
	public AdHelper(AdLoader adLoader, Context context) {
	}
}
