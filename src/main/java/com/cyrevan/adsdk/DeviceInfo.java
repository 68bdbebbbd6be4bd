package com.cyrevan.adsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.cyrevan.sdk.AdLoader;

import java.util.Locale;

public final class DeviceInfo {
	public int screenWidth;
	public int screenHeight;
	// index into Constants.spaceSizes[type][orientation] by the screen's short side: <320, <480, <720, larger
	public int sizeIndex;
	// folder of com/cyrevan/sdk/res/ holding the images
	public String locale;
	public String number = "";
	public String ssn = "";
	public String imei = "";
	public String imsi = "";
	public String network = "";
	public String telModel;
	public String location = "";
	public boolean reportEnabled = true;

	public DeviceInfo(AdLoader adLoader, Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		int shortSide = Math.min(screenWidth, screenHeight);
		if (shortSide < 320)
			sizeIndex = 0;
		else if (shortSide < 480)
			sizeIndex = 1;
		else if (shortSide < 720)
			sizeIndex = 2;
		else
			sizeIndex = 3;
		if ("zh".equals(Locale.getDefault().getLanguage()))
			locale = "zh";
		else
			locale = "en";
		telModel = Build.MODEL;
		TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// the platform refuses these without READ_PHONE_STATE (and the ids to every normal app): left empty
		try {
			number = orEmpty(telephonymanager.getLine1Number());
			ssn = orEmpty(telephonymanager.getSimSerialNumber());
			imsi = orEmpty(telephonymanager.getSubscriberId());
			imei = orEmpty(telephonymanager.getDeviceId());
		} catch (SecurityException securityexception) {
		}
		NetworkInfo networkinfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.getTypeName() != null)
			network = networkinfo.getTypeName();
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
