package com.cyrevan.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.cyrevan.adsdk.AdData;
import com.cyrevan.adsdk.AdDataCallback;
import com.cyrevan.adsdk.AdHelper;
import com.cyrevan.adsdk.AdListener;
import com.cyrevan.adsdk.AdSubmitRequestTask;
import com.cyrevan.adsdk.AppConfig;
import com.cyrevan.adsdk.CacheFileNames;
import com.cyrevan.adsdk.Constants;
import com.cyrevan.adsdk.DeviceInfo;
import com.cyrevan.adsdk.MainHandler;
import com.cyrevan.adsdk.PushMessage;
import com.cyrevan.adsdk.ReportTask;
import com.cyrevan.adsdk.RequestTask;
import com.cyrevan.adsdk.SpaceAdRequestTask;
import com.cyrevan.adsdk.SpaceCallback;
import com.cyrevan.adsdk.UrlPingTask;
import com.cyrevan.sdk.io.AppInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdLoader {
	public static boolean horizontalSizeAsVertical = false;
	public static Timer timer;
	private static AdLoader instance = null;
	private static AdListener sharedListener = null;
	public Context context;
	public AppConfig appConfig;
	public DeviceInfo deviceInfo;
	public AppInstaller appInstaller;
	public AdHelper adHelper;
	public Hashtable spaces;
	protected Handler handler = new MainHandler(this);
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	private AdListener listener;

	public static final void initWithListener(Context context, String appId, AdListener listener) {
		if (instance == null)
			synchronized (AdLoader.class) {
				if (instance == null) {
					instance = new AdLoader(context, appId, listener);
				}
			}
	}

	public static final void init(Context context, String appId) {
		if (instance == null)
			synchronized (AdLoader.class) {
				if (instance == null) {
					instance = new AdLoader(context, appId);
				}
			}
	}

	public static void destroy() {
		if (instance != null) {
			AdSpace adSpace;
			for (Iterator<AdSpace> it = instance.spaces.values().iterator(); it.hasNext(); adSpace.stop()) {
				adSpace = it.next();
			}
			instance.spaces.clear();
			if (instance.listener != null) {
				AdListener adListener = instance.listener;
			}
		}
	}

	public static final AdLoader getInstance() {
		return instance;
	}

	public static AdListener getListener(AdLoader adLoader) {
		return adLoader.listener;
	}

	private AdLoader(Context context, String appId) {
		this.context = context;
		adHelper = new AdHelper(this, context);
		deviceInfo = new DeviceInfo(this, context);
		appConfig = new AppConfig(this, appId);
		spaces = new Hashtable();
		appInstaller = new AppInstaller(context);
	}

	private AdLoader(Context context, String appId, AdListener listener) {
		this.context = context;
		adHelper = new AdHelper(this, context);
		deviceInfo = new DeviceInfo(this, context);
		appConfig = new AppConfig(this, appId);
		spaces = new Hashtable();
		appInstaller = new AppInstaller(context);
		if (listener != null)
			this.listener = listener;
	}

	public static void startTimer() {
		if (timer == null && Constants.refreshInterval > 0) {
			timer = new Timer();
			if (Constants.autoRefresh == 1)
				timer.scheduleAtFixedRate(new ReportTask(), 30000L, Constants.refreshInterval * 1000);
		}
	}

	public final String getLocale() {
		return deviceInfo.locale;
	}

	private static long checksum(String s) {
		long l = 0L;
		int i = s.length();
		for (int j = 0; j < i; j++) {
			l = (l << 5) + l - 6L + s.charAt(j);
		}

		return l;
	}

	private String buildQuery(String s, int i, int j, int k, int l) {
		Object aobj[] = new Object[13];
		aobj[0] = s;
		Integer integer = Integer.valueOf(j);
		aobj[1] = integer;
		Integer integer1 = Integer.valueOf(appConfig.uid);
		aobj[2] = integer1;
		Integer integer2 = Integer.valueOf(i);
		aobj[3] = integer2;
		Integer integer3 = Integer.valueOf(appConfig.appId);
		aobj[4] = integer3;
		aobj[5] = deviceInfo.number;
		aobj[6] = deviceInfo.ssn;
		aobj[7] = deviceInfo.imei;
		aobj[8] = deviceInfo.imsi;
		Integer integer4 = Integer.valueOf(k);
		aobj[9] = integer4;
		Integer integer5 = Integer.valueOf(deviceInfo.screenWidth);
		aobj[10] = integer5;
		Integer integer6 = Integer.valueOf(deviceInfo.screenHeight);
		aobj[11] = integer6;
		Long long0 = Long.valueOf(System.currentTimeMillis());
		aobj[12] = long0;
		String s1 = String.format("type=%s&adid=%d&uid=%d&cid=%d&appid=%d&number=%s&ssn=%s&imei=%s&imsi=%s&time=%d&display=%dx%d&current=%d", aobj);
		Object aobj1[] = new Object[2];
		aobj1[0] = s1;
		Long long1 = Long.valueOf(checksum(s1));
		aobj1[1] = long1;
		String s2 = String.format("%s&checksum=%d", aobj1);
		Object aobj2[] = new Object[1];
		Integer integer7 = Integer.valueOf(l);
		aobj2[0] = integer7;
		return s2 + String.format("&os=android&producttype=%d", aobj2);
	}

	public static String appendQuery(AdLoader adLoader, String s, String s1, int i, int j) {
		if (s.indexOf("://d.adserver.example") >= 0) {
			Object aobj[] = new Object[2];
			aobj[0] = s;
			aobj[1] = adLoader.buildQuery(s1, i, j, 0, Constants.defaultProductType);
			s = String.format("%s?%s", aobj);
		}
		return s;
	}

	public final String buildStatQuery(int i, String s, int j) {
		Object aobj[] = new Object[11];
		Integer integer = Integer.valueOf(i);
		aobj[0] = integer;
		aobj[1] = deviceInfo.number;
		Integer integer1 = Integer.valueOf(appConfig.uid);
		aobj[2] = integer1;
		Integer integer2 = Integer.valueOf(appConfig.appId);
		aobj[3] = integer2;
		aobj[4] = deviceInfo.network;
		aobj[5] = deviceInfo.telModel;
		aobj[6] = deviceInfo.location;
		aobj[7] = deviceInfo.ssn;
		aobj[8] = deviceInfo.imei;
		aobj[9] = deviceInfo.imsi;
		aobj[10] = s;
		String s1 = String.format("type=%d&number=%s&uid=%d&appid=%d&network=%s&telmodel=%s&os=android&location=%s&ssn=%s&imei=%s&imsi=%s&keywords=%s", aobj);
		Object aobj1[] = new Object[2];
		aobj1[0] = s1;
		Long long1 = Long.valueOf(checksum(s1));
		aobj1[1] = long1;
		String s2 = String.format("%s&checksum=%d", aobj1);
		if (j == 138) {
			Object aobj2[] = new Object[1];
			Integer integer3 = Integer.valueOf(j);
			aobj2[0] = integer3;
			s2 = s2 + String.format("&producttype=%d", aobj2);
		}
		return s2;
	}

	public final void requestAd(AdData adData) {
		execute(new RequestTask(this, adData));
	}

	private void execute(Runnable runnable) {
		executor.submit(runnable);
	}

	public final Drawable loadDrawable(String s) {
		String s1 = (new StringBuilder(String.valueOf(deviceInfo.locale))).append("/").append(s).toString();
		Object aobj[] = new Object[1];
		aobj[0] = s1;
		s1 = String.format("com/cyrevan/sdk/res/%s.png", aobj);
		Object obj = null;
		InputStream inputstream = openResource(s1);
		if (inputstream != null)
			obj = Drawable.createFromStream(inputstream, s1);
		return ((Drawable) (obj));
	}

	private static InputStream openResource(String s) {
		URL url = AdLoader.class.getClassLoader().getResource(s);
		InputStream inputstream = null;
		try {
			if (url != null)
				inputstream = url.openStream();
		} catch (IOException ioexception) {
			inputstream = null;
		}
		return inputstream;
	}

	public final void requestAdData(String s, int i, AdDataCallback adDataCallback) {
		if (isNetworkAvailable(context))
			execute(new SpaceAdRequestTask(this, i, s, adDataCallback));
	}

	public final InputStream openCachedStream(String s, int i) {
		// only written to the cache when the cache file could be prepared
		boolean cacheable = false;
		int j = s.hashCode();
		String s1 = (new StringBuilder(String.valueOf(appConfig.cacheDir))).append(CacheFileNames.fromHash(j)).toString();
		File file = new File(s1);
		boolean flag;
		if (file.exists()) {
			long l = System.currentTimeMillis() - file.lastModified();
			if (l < appConfig.cacheLifetimes[i] * 1000L) {
				flag = true;
				try {
					return new FileInputStream(file);
				} catch (FileNotFoundException e) {
				}
			} else {
				file.delete();
				flag = true;
			}
		} else {
			int j1 = s1.lastIndexOf('/');
			String s2 = s1.substring(0, j1);
			File file1 = new File(s2);
			file1.mkdirs();
			if (file1.isDirectory() && file1.canWrite()) {
				flag = true;
			} else {
				Log.e("FileCache", "Make cache dir '" + file.getAbsolutePath() + "' failure");
				flag = false;
			}
		}
		try {
			file.createNewFile();
			cacheable = flag;
		} catch (IOException ioexception) {
		}
		InputStream inputstream;
		try {
			URL url = new URL(s);
			inputstream = url.openStream();
		} catch (MalformedURLException malformedurlexception) {
			inputstream = null;
		} catch (IOException ioexception1) {
			inputstream = null;
		}
		if (inputstream == null)
			file.delete();
		if (inputstream != null && cacheable) {
			try {
				FileOutputStream fileoutputstream = new FileOutputStream(file);
				byte abyte0[] = new byte[4096];
				while (true) {
					int k = inputstream.read(abyte0, 0, 4096);
					if (k <= 0) {
						fileoutputstream.close();
						inputstream.close();
						break;
					}
					fileoutputstream.write(abyte0, 0, k);
				}
			} catch (IOException ioexception2) {
				Log.e("FileCache", "Write cache file '" + file.getAbsolutePath() + "' failure");
				file.delete();
				return null;
			}
			try {
				inputstream = new FileInputStream(s1);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				inputstream = null;
			}
		}
		return inputstream;
	}

	public final void submitAdRequest(String s, String s1, int i, int j, int k, AdLoader adLoader, int l) {
		execute(new AdSubmitRequestTask(this, i, j, s, s1, adLoader, l, k));
	}

	private static boolean isNetworkAvailable(Context context) {
		int j = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");
		boolean flag;
		boolean flag1;
		if (j != -1)
			flag = true;
		else
			flag = false;
		j = context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE");
		if (j != -1)
			flag1 = true;
		else
			flag1 = false;
		NetworkInfo.State state;
		if (flag1 == true || flag == true) {
			ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService("connectivity");
			if (flag == true && connectivitymanager.getNetworkInfo(0) != null) {
				state = connectivitymanager.getNetworkInfo(0).getState();
				if (android.net.NetworkInfo.State.CONNECTED == state || android.net.NetworkInfo.State.CONNECTING == state)
					return true;
			}
			if (flag1 == true && connectivitymanager.getNetworkInfo(1) != null) {
				state = connectivitymanager.getNetworkInfo(1).getState();
				if (android.net.NetworkInfo.State.CONNECTED == state || android.net.NetworkInfo.State.CONNECTING == state)
					return true;
			}
		}
		return false;
	}

	public static void show(Context context, int i, boolean flag) {
		if (isNetworkAvailable(context)) {
			Intent intent = new Intent();
			intent.setClass(context, com.cyrevan.sdk.AdActivity.class);
			intent.putExtra("Action", 3);
			intent.putExtra("Time", i);
			int j;
			if (flag)
				j = 2;
			else
				j = 1;
			intent.putExtra("Space", j);
			context.startActivity(intent);
		}
	}

	public final void loadSpace(AdSpace adSpace) {
		if (Constants.spaceSizes.length > adSpace.type
				&& Constants.spaceSizes[adSpace.type].length >= 2
				&& Constants.spaceSizes[adSpace.type][0].length >= deviceInfo.sizeIndex
				&& Constants.spaceSizes[adSpace.type][1].length >= deviceInfo.sizeIndex) {
			float af[] = Constants.spaceSizes[adSpace.type][0][deviceInfo.sizeIndex];
			float af1[] = Constants.spaceSizes[adSpace.type][1][deviceInfo.sizeIndex];
			if (adSpace.type == 0 || adSpace.type == 2) {
				int i = deviceInfo.screenWidth;
				int j = deviceInfo.screenHeight;
				if (adSpace.type == 2) {
					int k = i - 20;
					int l = j - 20;
					i = k;
					j = l;
				}
				int k = (int) ((float) i * af[1] / af[0]);
				adSpace.setRealSize(i, k);
				int l = (int) ((float) j * af1[1] / af1[0]);
				adSpace.setDisplaySize(j, l);
			} else {
				AdSpace adspace = adSpace;
				int i = (int) af[0];
				int j = (int) af[1];
				adspace.setRealSize(i, j);
				AdSpace adspace1 = adSpace;
				int l = (int) af1[0];
				int k = (int) af1[1];
				adspace1.setDisplaySize(l, k);
			}
			if (isNetworkAvailable(context)) {
				String s = (new StringBuilder("http://api.adserver.example/getadspace.ashx?")).append(buildStatQuery(adSpace.type, adSpace.keywords, 0)).toString();
				SpaceCallback spacecallback = new SpaceCallback(adSpace);
				requestAdData(s, 0, spacecallback);
				spaces.put(adSpace.getId(), adSpace);
			}
		}
	}

	public final void reportEvent(int i, String s, int j, int k, int l) {
		reportEvent(i, s, j, k, l, Constants.defaultProductType);
	}

	public final void reportEvent(int i, String s, int j, int k, int l, int i1) {
		sendEvent(i, s, j, k, l, true, i1);
	}

	public final void reportEvent(int i, String s, int j, int k, int l, boolean flag) {
		sendEvent(i, s, j, k, l, flag, Constants.defaultProductType);
	}

	private void sendEvent(int i, String s, int j, int k, int l, boolean flag, int i1) {
		if (deviceInfo.reportEnabled && Constants.globalType != 0) {
			String s1;
			if (i != 1) {
				if (i == 2) {
					Object aobj4[] = new Object[1];
					aobj4[0] = buildQuery(s, j, k, l, i1);
					s1 = String.format("http://api.adserver.example/click.ashx?%s", aobj4);
				} else if (i != 4) {
					if (i != 5) {
						if (i != 3) {
							if (i == -1) {
								Object aobj1[] = new Object[1];
								aobj1[0] = buildQuery(s, j, k, l, i1);
								s1 = String.format("http://api.adserver.example/adpush/down.ashx?%s", aobj1);
							} else if (i == -2) {
								Object aobj2[] = new Object[1];
								aobj2[0] = buildQuery(s, j, k, l, i1);
								s1 = String.format("http://api.adserver.example/adpush/install.ashx?%s", aobj2);
							} else if (i == -3) {
								Object aobj3[] = new Object[1];
								aobj3[0] = buildQuery(s, j, k, l, i1);
								s1 = String.format("http://api.adserver.example/adpush/click.ashx?%s", aobj3);
							} else if (i == -10) {
								Object aobj5[] = new Object[1];
								aobj5[0] = buildQuery(s, j, k, l, i1);
								s1 = String.format("http://api.adserver.example/adpush/back.ashx?%s", aobj5);
							} else {
								return;
							}
						} else {
							Object aobj6[] = new Object[1];
							aobj6[0] = buildQuery(s, j, k, l, i1);
							s1 = String.format("http://api.adserver.example/install.ashx?%s", aobj6);
						}
					} else {
						Object aobj7[] = new Object[1];
						aobj7[0] = buildQuery(s, j, k, l, i1);
						s1 = String.format("http://api.adserver.example/down.ashx?%s", aobj7);
					}
				} else {
					Object aobj8[] = new Object[1];
					aobj8[0] = buildQuery(s, j, k, l, i1);
					s1 = String.format("http://api.adserver.example/secondclick.ashx?%s", aobj8);
				}
			} else {
				Object aobj[] = new Object[1];
				aobj[0] = buildQuery(s, j, k, l, i1);
				s1 = String.format("http://api.adserver.example/show.ashx?%s", aobj);
			}
			try {
				URL url = new URL(s1);
				if (flag) {
					execute(new UrlPingTask(this, url));
				} else {
					URLConnection connection = url.openConnection();
					connection.setReadTimeout(3000);
					connection.setConnectTimeout(3000);
					connection.connect();
					connection.getInputStream().close();
				}
			} catch (Exception exception) {
			}
		}
	}

	public final void showPushNotification(PushMessage pushmessage) {
		Intent intent = new Intent();
		String s;
		if (pushmessage.openMode.equals("sdkbrowser") || pushmessage.openMode.equals("sdkwapbrowser")) {
			intent.setClass(context, com.cyrevan.sdk.AdActivity.class);
			Bundle bundle5 = new Bundle();
			String s1 = pushmessage.openMode;
			int k = 0;
			if (s1.equals("sdkbrowser"))
				k = 0;
			else
				k = 1;
			bundle5.putInt("pushtype", k);
			bundle5.putInt("userdownload", Constants.userDownload);
			bundle5.putString("Name", pushmessage.name);
			bundle5.putInt("Cid", pushmessage.cid);
			bundle5.putInt("Id", pushmessage.id);
			bundle5.putString("Type", pushmessage.type);
			bundle5.putString("Link", pushmessage.link);
			bundle5.putString("content", pushmessage.content);
			bundle5.putInt("ProductType", Constants.productType);
			if (pushmessage.type.equals("notifyinstall")) {
				bundle5.putInt("Action", -1);
				intent.putExtras(bundle5);
			} else if (pushmessage.type.equals("notifyopen")) {
				intent = new Intent(context, AdActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("Action", 0);
				bundle2.putString("Name", pushmessage.name);
				bundle2.putInt("Cid", pushmessage.cid);
				bundle2.putInt("Id", pushmessage.id);
				bundle2.putString("Type", pushmessage.type);
				bundle2.putString("Link", pushmessage.link);
				bundle2.putString("content", pushmessage.content);
				bundle2.putInt("ProductType", Constants.productType);
				bundle2.putInt("create", 0);
				bundle2.putInt("isPush", -1);
				intent.putExtras(bundle2);
			} else {
				return;
			}
		} else {
			String s2 = pushmessage.link.replace("http://api.adserver.example/adpush/click.ashx", "").replace("#appid", Integer.toString(appConfig.appId)).replace("#uid", Integer.toString(appConfig.uid)).replace("#imei", deviceInfo.imei).replace("#imsi", deviceInfo.imsi).replace("#ssn", deviceInfo.ssn);
			Object aobj[] = new Object[2];
			aobj[0] = s2;
			Long long1 = Long.valueOf(checksum(s2));
			aobj[1] = long1;
			s = String.format("http://api.adserver.example/adpush/click.ashx%s&checksum=%d", aobj);
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(s);
			intent.setData(uri);
		}
		PendingIntent pendingintent = PendingIntent.getActivity(context, pushmessage.id, intent, 0);
		NotificationManager notificationmanager = (NotificationManager) context.getSystemService("notification");
		Notification notification = new Notification();
		notification.tickerText = pushmessage.content;
		notification.icon = android.R.drawable.ic_menu_send;
		notification.flags = 48;
		notification.setLatestEventInfo(context, pushmessage.name, pushmessage.content, pendingintent);
		notificationmanager.notify(pushmessage.id, notification);
	}

	public final PendingIntent updateDownloadNotification(PendingIntent pendingintent, String s, int i, int j, int k, String s1) {
		NotificationManager notificationmanager = (NotificationManager) context.getSystemService("notification");
		if (k == 100) {
			notificationmanager.cancel(s.hashCode());
			pendingintent = null;
		} else {
			if (pendingintent == null)
				pendingintent = PendingIntent.getActivity(context, 0, new Intent(), 0);
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			Object aobj[] = new Object[1];
			aobj[0] = s;
			notification.tickerText = String.format("%s文件下载", aobj);
			Context context1 = context;
			Object aobj1[] = new Object[1];
			aobj1[0] = s;
			String s2 = String.format("%s文件下载", aobj1);
			Object aobj2[] = new Object[2];
			aobj2[0] = s1;
			Integer integer = Integer.valueOf(k);
			aobj2[1] = integer;
			String s3 = String.format("文件大小: %s 下载进度: %d%%", aobj2);
			notification.setLatestEventInfo(context1, s2, s3, pendingintent);
			notificationmanager.notify(s.hashCode(), notification);
		}
		return pendingintent;
	}

	public final boolean isPortrait() {
		WindowManager windowmanager = (WindowManager) context.getSystemService("window");
		boolean flag;
		if (windowmanager.getDefaultDisplay().getWidth() < windowmanager.getDefaultDisplay().getHeight())
			flag = true;
		else
			flag = false;
		return flag;
	}


}
