package com.cyrevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cyrevan.adsdk.Constants;
import com.cyrevan.stub.HttpAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

/** Push messages through NetworkChangedPush and the screens their notifications open; the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class AdPushTest {
	HttpAdServer server;
	Application app;
	NotificationManager nm;

	@Before
	public void setUp() {
		server = SdkTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService("notification");
	}

	/** Connectivity with no AdLoader: the receiver starts it and posts the stand-in's push messages; the intent of message id. */
	Intent pushed(int id) {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(SdkTestSupport.idleUntil(() -> shadowOf(nm).size() == 4, 5000));
		return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
	}

	static AdActivity open(Intent intent) {
		return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
	}

	void awaitEvent(String event) {
		assertTrue(event, SdkTestSupport.idleUntil(() -> server.events().contains(event), 5000));
	}

	void awaitInstall(String apk) {
		assertTrue(SdkTestSupport.idleUntil(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			return i != null && i.getData().getPath().endsWith(apk);
		}, 5000));
	}

	static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString())))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type, text);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void pushNotificationsCarryEachOpenMode() throws Exception {
		Intent install = pushed(11);
		assertEquals(1234, AdLoader.getInstance().appConfig.uid); // from the manifest key
		assertEquals(-1, install.getIntExtra("Action", 0));
		assertEquals(0, install.getIntExtra("pushtype", -1));
		assertEquals(1, shadowOf(shadowOf(nm).getNotification(12).contentIntent).getSavedIntent().getIntExtra("pushtype", -1));
		Intent open = shadowOf(shadowOf(nm).getNotification(13).contentIntent).getSavedIntent();
		assertEquals(-1, open.getIntExtra("isPush", 0));
		assertEquals(0, open.getIntExtra("Action", -1));
		Notification other = shadowOf(nm).getNotification(14);
		assertEquals("An offer in the browser", other.tickerText.toString());
		Intent view = shadowOf(other.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://api.adserver.example/adpush/click.ashx?type=notifyopen&adid=14&cid=5&appid=5678&uid=1234&"));
		assertTrue(!view.getDataString().contains("#"));
		new URL(view.getDataString()).openStream().close();
		awaitEvent("/adpush/click.ashx type=notifyopen adid=14 cid=5 checksum=ok");
	}

	@Test
	public void downloadDialogDownloads() {
		open(pushed(11));
		awaitEvent("/adpush/click.ashx type=notifyinstall adid=11 cid=5 checksum=ok");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitInstall("app.apk");
		awaitEvent("/down.ashx type=notifyinstall adid=11 cid=5 checksum=ok");
	}

	@Test
	public void pageDialogLoadsPageDownloadsAndGoesBack() {
		Intent intent = pushed(12);
		AdActivity a = open(intent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View content = dialog.getWindow().getDecorView();
		WebView page = find(content, WebView.class, null);
		assertTrue(SdkTestSupport.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 5000));
		assertEquals("http://d.adserver.example/app.apk#5|12|notifyinstall", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertNull(find(content, ProgressBar.class, null));
		find(content, Button.class, "下载安装").performClick();
		awaitInstall("app.apk");
		AdActivity b = open(intent);
		find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), Button.class, "返 回").performClick();
		assertTrue(b.isFinishing());
		awaitEvent("/adpush/back.ashx type=notifyinstall adid=12 cid=5 checksum=ok");
		SdkTestSupport.network(false);
		AdActivity c = open(intent);
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查网络连接", shadowOf(check).getMessage().toString());
		check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.isFinishing());
	}

	@Test
	public void notifyOpenShowsBrowser() {
		AdActivity a = open(pushed(13));
		assertEquals("http://www.adprovider.example/push.html#5|13|notifyopen", shadowOf(AdActivity.getWebView(a)).getLastLoadedUrl());
		awaitEvent("/adpush/click.ashx type=notifyopen adid=13 cid=5 checksum=ok");
	}

	@Test
	public void updatePromptDownloads() {
		for (int i = 0; i < 2; i++) { // before the SDK is started (the download starts it), then with it
			AdActivity a = open(new Intent(app, AdActivity.class).putExtra("Action", -2));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Constants.updateMessage, shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(a.isFinishing());
			awaitInstall("update.apk");
		}
	}
}
