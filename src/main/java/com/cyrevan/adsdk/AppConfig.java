package com.cyrevan.adsdk;

import com.cyrevan.sdk.AdLoader;

public final class AppConfig {
	public int uid;
	public int appId;
	public String cacheDir;
	// seconds a cached response stays valid: [0] ad lists, [1] images and files
	public int cacheLifetimes[] = { 0, 86400 };

	// key is the app key without its "KEY" prefix: 8 digits uid, 8 digits appId
	public AppConfig(AdLoader adLoader, String key) {
		uid = Integer.parseInt(key.substring(0, 8));
		appId = Integer.parseInt(key.substring(8, 16));
		cacheDir = adLoader.context.getCacheDir().getAbsolutePath() + "/cyrevan/";
	}
}
