package com.cyrevan.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

	public static final void initWithListener(Context context, String key, AdListener listener) {
		if (instance == null)
			synchronized (AdLoader.class) {
				if (instance == null) {
					instance = new AdLoader(context, key, listener);
				}
			}
	}

	public static final void init(Context context, String key) {
		if (instance == null)
			synchronized (AdLoader.class) {
				if (instance == null) {
					instance = new AdLoader(context, key);
				}
			}
	}

	public static void destroy() {
		if (instance != null) {
			for (Iterator<AdSpace> it = instance.spaces.values().iterator(); it.hasNext();)
				it.next().stop();
			instance.spaces.clear();
		}
	}

	public static final AdLoader getInstance() {
		return instance;
	}

	public static AdListener getListener(AdLoader adLoader) {
		return adLoader.listener;
	}

	private AdLoader(Context context, String key) {
		this.context = context;
		adHelper = new AdHelper(this, context);
		deviceInfo = new DeviceInfo(this, context);
		appConfig = new AppConfig(this, key);
		spaces = new Hashtable();
		appInstaller = new AppInstaller(context);
	}

	private AdLoader(Context context, String key, AdListener listener) {
		this.context = context;
		adHelper = new AdHelper(this, context);
		deviceInfo = new DeviceInfo(this, context);
		appConfig = new AppConfig(this, key);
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

	private String buildQuery(String type, int cid, int id, int time, int productType) {
		String query = String.format("type=%s&adid=%d&uid=%d&cid=%d&appid=%d&number=%s&ssn=%s&imei=%s&imsi=%s&time=%d&display=%dx%d&current=%d",
				type, id, appConfig.uid, cid, appConfig.appId, deviceInfo.number, deviceInfo.ssn, deviceInfo.imei, deviceInfo.imsi,
				time, deviceInfo.screenWidth, deviceInfo.screenHeight, System.currentTimeMillis());
		String signed = String.format("%s&checksum=%d", query, checksum(query));
		return signed + String.format("&os=android&producttype=%d", productType);
	}

	public static String appendQuery(AdLoader adLoader, String url, String type, int cid, int id) {
		if (url.indexOf("://d.adserver.example") >= 0) {
			url = String.format("%s?%s", url, adLoader.buildQuery(type, cid, id, 0, Constants.defaultProductType));
		}
		return url;
	}

	public final String buildStatQuery(int type, String keywords, int productType) {
		String query = String.format("type=%d&number=%s&uid=%d&appid=%d&network=%s&telmodel=%s&os=android&location=%s&ssn=%s&imei=%s&imsi=%s&keywords=%s",
				type, deviceInfo.number, appConfig.uid, appConfig.appId, deviceInfo.network, deviceInfo.telModel, deviceInfo.location,
				deviceInfo.ssn, deviceInfo.imei, deviceInfo.imsi, keywords);
		String signed = String.format("%s&checksum=%d", query, checksum(query));
		if (productType == Constants.adTypeCode) {
			signed = signed + String.format("&producttype=%d", productType);
		}
		return signed;
	}

	public final void requestAd(AdData adData) {
		execute(new RequestTask(this, adData));
	}

	private void execute(Runnable runnable) {
		executor.submit(runnable);
	}

	public final Drawable loadDrawable(String name) {
		String path = String.format("com/cyrevan/sdk/res/%s/%s.png", deviceInfo.locale, name);
		Drawable drawable = null;
		InputStream inputstream = openResource(path);
		if (inputstream != null)
			drawable = Drawable.createFromStream(inputstream, path);
		return drawable;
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

	public final void requestAdData(String url, int cacheIndex, AdDataCallback callback) {
		if (isNetworkAvailable(context))
			execute(new SpaceAdRequestTask(this, cacheIndex, url, callback));
	}

	public final InputStream openCachedStream(String url, int cacheIndex) {
		// only written to the cache when the cache file could be prepared
		boolean cacheable = false;
		String path = appConfig.cacheDir + CacheFileNames.fromHash(url.hashCode());
		File file = new File(path);
		boolean flag;
		if (file.exists()) {
			if (System.currentTimeMillis() - file.lastModified() < appConfig.cacheLifetimes[cacheIndex] * 1000L) {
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
			File dir = new File(path.substring(0, path.lastIndexOf('/')));
			dir.mkdirs();
			if (dir.isDirectory() && dir.canWrite()) {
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
			inputstream = new URL(url).openStream();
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
				inputstream = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				inputstream = null;
			}
		}
		return inputstream;
	}

	public final void submitAdRequest(String name, String url, int cid, int id, int productType, AdLoader adLoader, int userdownload) {
		execute(new AdSubmitRequestTask(this, cid, id, name, url, adLoader, userdownload, productType));
	}

	private static boolean isNetworkAvailable(Context context) {
		boolean networkState = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_DENIED;
		boolean wifiState = context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") != PackageManager.PERMISSION_DENIED;
		NetworkInfo.State state;
		if (wifiState || networkState) {
			ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (networkState && connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
				state = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state)
					return true;
			}
			if (wifiState && connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
				state = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state)
					return true;
			}
		}
		return false;
	}

	public static void show(Context context, int seconds, boolean fullSize) {
		if (isNetworkAvailable(context)) {
			Intent intent = new Intent();
			intent.setClass(context, AdActivity.class);
			intent.putExtra("Action", 3);
			intent.putExtra("Time", seconds);
			intent.putExtra("Space", fullSize ? 2 : 1);
			context.startActivity(intent);
		}
	}

	public final void loadSpace(AdSpace adSpace) {
		if (Constants.spaceSizes.length > adSpace.type
				&& Constants.spaceSizes[adSpace.type].length >= 2
				&& Constants.spaceSizes[adSpace.type][0].length >= deviceInfo.sizeIndex
				&& Constants.spaceSizes[adSpace.type][1].length >= deviceInfo.sizeIndex) {
			float portrait[] = Constants.spaceSizes[adSpace.type][0][deviceInfo.sizeIndex];
			float landscape[] = Constants.spaceSizes[adSpace.type][1][deviceInfo.sizeIndex];
			if (adSpace.type == 0 || adSpace.type == 2) {
				int width = deviceInfo.screenWidth;
				int height = deviceInfo.screenHeight;
				if (adSpace.type == 2) {
					width -= 20;
					height -= 20;
				}
				adSpace.setRealSize(width, (int) (width * portrait[1] / portrait[0]));
				adSpace.setDisplaySize(height, (int) (height * landscape[1] / landscape[0]));
			} else {
				adSpace.setRealSize((int) portrait[0], (int) portrait[1]);
				adSpace.setDisplaySize((int) landscape[0], (int) landscape[1]);
			}
			if (isNetworkAvailable(context)) {
				String url = "http://api.adserver.example/getadspace.ashx?" + buildStatQuery(adSpace.type, adSpace.keywords, 0);
				requestAdData(url, 0, new SpaceCallback(adSpace));
				spaces.put(adSpace.getId(), adSpace);
			}
		}
	}

	public final void reportEvent(int event, String type, int cid, int id, int time) {
		reportEvent(event, type, cid, id, time, Constants.defaultProductType);
	}

	public final void reportEvent(int event, String type, int cid, int id, int time, int productType) {
		sendEvent(event, type, cid, id, time, true, productType);
	}

	public final void reportEvent(int event, String type, int cid, int id, int time, boolean async) {
		sendEvent(event, type, cid, id, time, async, Constants.defaultProductType);
	}

	private void sendEvent(int i, String s, int j, int k, int l, boolean flag, int i1) {
		if (deviceInfo.reportEnabled && Constants.globalType != 0) {
			String s1;
			if (i != 1) {
				if (i == 2) {
					s1 = String.format("http://api.adserver.example/click.ashx?%s", buildQuery(s, j, k, l, i1));
				} else if (i != 4) {
					if (i != 5) {
						if (i != 3) {
							if (i == -1) {
								s1 = String.format("http://api.adserver.example/adpush/down.ashx?%s", buildQuery(s, j, k, l, i1));
							} else if (i == -2) {
								s1 = String.format("http://api.adserver.example/adpush/install.ashx?%s", buildQuery(s, j, k, l, i1));
							} else if (i == -3) {
								s1 = String.format("http://api.adserver.example/adpush/click.ashx?%s", buildQuery(s, j, k, l, i1));
							} else if (i == -10) {
								s1 = String.format("http://api.adserver.example/adpush/back.ashx?%s", buildQuery(s, j, k, l, i1));
							} else {
								return;
							}
						} else {
							s1 = String.format("http://api.adserver.example/install.ashx?%s", buildQuery(s, j, k, l, i1));
						}
					} else {
						s1 = String.format("http://api.adserver.example/down.ashx?%s", buildQuery(s, j, k, l, i1));
					}
				} else {
					s1 = String.format("http://api.adserver.example/secondclick.ashx?%s", buildQuery(s, j, k, l, i1));
				}
			} else {
				s1 = String.format("http://api.adserver.example/show.ashx?%s", buildQuery(s, j, k, l, i1));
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
		if (pushmessage.openMode.equals("sdkbrowser") || pushmessage.openMode.equals("sdkwapbrowser")) {
			intent.setClass(context, AdActivity.class);
			Bundle bundle5 = new Bundle();
			bundle5.putInt("pushtype", pushmessage.openMode.equals("sdkbrowser") ? 0 : 1);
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
			String query = pushmessage.link.replace("http://api.adserver.example/adpush/click.ashx", "").replace("#appid", Integer.toString(appConfig.appId)).replace("#uid", Integer.toString(appConfig.uid)).replace("#imei", deviceInfo.imei).replace("#imsi", deviceInfo.imsi).replace("#ssn", deviceInfo.ssn);
			String clickUrl = String.format("http://api.adserver.example/adpush/click.ashx%s&checksum=%d", query, checksum(query));
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(clickUrl));
		}
		PendingIntent pendingintent = PendingIntent.getActivity(context, pushmessage.id, intent, 0);
		NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.tickerText = pushmessage.content;
		notification.icon = android.R.drawable.ic_menu_send;
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(context, pushmessage.name, pushmessage.content, pendingintent);
		notificationmanager.notify(pushmessage.id, notification);
	}

	public final PendingIntent updateDownloadNotification(PendingIntent pendingintent, String name, int cid, int id, int percent, String size) {
		NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (percent == 100) {
			notificationmanager.cancel(name.hashCode());
			pendingintent = null;
		} else {
			if (pendingintent == null)
				pendingintent = PendingIntent.getActivity(context, 0, new Intent(), 0);
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			String title = String.format("%s文件下载", name);
			notification.tickerText = title;
			String text = String.format("文件大小: %s 下载进度: %d%%", size, percent);
			notification.setLatestEventInfo(context, title, text, pendingintent);
			notificationmanager.notify(name.hashCode(), notification);
		}
		return pendingintent;
	}

	public final boolean isPortrait() {
		WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return windowmanager.getDefaultDisplay().getWidth() < windowmanager.getDefaultDisplay().getHeight();
	}


}
