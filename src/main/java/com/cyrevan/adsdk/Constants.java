package com.cyrevan.adsdk;

public final class Constants {
	// [space type][0: portrait, 1: landscape][DeviceInfo.sizeIndex] = {width, height};
	// types 0 and 2 scale the screen width by height / width, the others are sizes in pixels
	public static float spaceSizes[][][][] = {
			{ { { 320F, 50F }, { 320F, 50F }, { 480F, 75F }, { 720F, 110F } },
					{ { 480F, 50F }, { 480F, 50F }, { 800F, 75F }, { 1280F, 110F } } },
			{ { { 240F, 200F }, { 300F, 250F }, { 450F, 375F }, { 600F, 500F } },
					{ { 240F, 200F }, { 300F, 250F }, { 450F, 375F }, { 600F, 500F } } },
			{ { { 300F, 250F }, { 300F, 250F }, { 300F, 250F }, { 300F, 250F } },
					{ { 480F, 250F }, { 480F, 250F }, { 480F, 250F }, { 480F, 250F } } } };
	public static int refreshInterval = 60;
	public static int autoRefresh = 0;
	public static boolean delayedRefresh = false;
	public static int globalType = 1;
	public static int userDownload = 1;
	public static int defaultProductType = 0;
	public static int productType = 0;
	public static int adTypeCode = 138;
	public static int pushFlag = 0;
	public static int lastKey = 0;
	public static String updateMessage = "有新版本可用，是否下载更新？";
	public static String updateUrl = "http://d.adserver.example/update.apk";
}
