package com.cyrevan.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyrevan.adsdk.AdData;
import com.cyrevan.stub.HttpAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** AdActivity's browser, download and splash screens against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityScreensTest {
	static final String APK = "http://d.adserver.example/app.apk";
	HttpAdServer server;
	Application app;

	@Before
	public void setUp() {
		server = SdkTestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		AdLoader.initWithListener(app, "0000123400005678", null);
	}

	/** Intent as AdFlipper builds it for an .apk ad. */
	Intent apk(int userdownload, int productType) {
		return new Intent(app, AdActivity.class).putExtra("Action", 1).putExtra("userdownload", userdownload).putExtra("Name", "Game")
				.putExtra("Link", APK).putExtra("Cid", 7).putExtra("Id", 102).putExtra("Type", "apk").putExtra("ProductType", productType);
	}

	static AdActivity start(Intent intent) {
		return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
	}

	/** Waits for AppInstaller's intent and checks it carries the downloaded copy of the stand-in's apk. */
	void assertInstalled() throws Exception {
		Intent[] install = new Intent[1];
		assertTrue(SdkTestSupport.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue((install[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/http/d.adserver.example/app.apk").toPath()),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService("notification")).size());
	}

	void awaitEvent(String event) {
		assertTrue(event, SdkTestSupport.idleUntil(() -> server.events().contains(event), 5000));
	}

	@Test
	public void browserNavBarAndMenu() {
		AdData ad = new AdData();
		ad.name = "Promo";
		ad.link = "http://www.adprovider.example/promo.html?from=ad";
		AdActivity a = start(new Intent(app, AdActivity.class).putExtra("Action", 0).putExtra("create", 1).putExtra("adData", ad));
		ShadowWebView web = shadowOf(AdActivity.getWebView(a));
		assertEquals(ad.link, web.getLastLoadedUrl());
		LinearLayout bar = (LinearLayout) ((LinearLayout) AdActivity.getWebView(a).getParent()).getChildAt(1);
		LinearLayout left = (LinearLayout) bar.getChildAt(1);
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals(6, menu.size());
		web.pushEntryToHistory(ad.link);
		web.pushEntryToHistory("http://www.adprovider.example/2");
		web.pushEntryToHistory("http://www.adprovider.example/3");
		// each bar button, then the menu item doing the same
		int[] items = { 1192194, 1192193, 1192195, 1192196 };
		for (int i = 0; i < 4; i++) {
			left.getChildAt(i).performClick();
			shadowOf(a).clickMenuItem(items[i]);
		}
		shadowOf(a).clickMenuItem(1192198);
		assertEquals(2, web.getGoBackInvocations());
		assertEquals(2, web.getGoForwardInvocations());
		assertEquals(2, web.getReloadInvocations());
		assertEquals("http://www.adprovider.example/", web.getLastLoadedUrl());
		for (int i = 0; i < 2; i++) {
			Intent chooser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(send.getStringExtra(Intent.EXTRA_SUBJECT) + "\nhttp://www.adprovider.example/promo.html", send.getStringExtra(Intent.EXTRA_TEXT));
		}
		assertFalse(a.isFinishing());
		bar.getChildAt(0).performClick();
		assertTrue(a.isFinishing());
		AdActivity b = start(new Intent(app, AdActivity.class).putExtra("Action", 0).putExtra("create", 1).putExtra("adData", ad));
		shadowOf(b).clickMenuItem(1192197);
		assertTrue(b.isFinishing());
	}

	@Test
	public void confirmedDownloadIsInstalledAndRefusalCloses() throws Exception {
		AdActivity a = start(apk(1, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载安装Game？", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertInstalled();
		awaitEvent("/down.ashx type=apk adid=102 cid=7 checksum=ok");
		awaitEvent("/install.ashx type=apk adid=102 cid=7 checksum=ok");
		AdActivity b = start(apk(1, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
		assertEquals(1, server.hits("/app.apk"));
	}

	@Test
	public void downloadBranches() throws Exception {
		AdActivity a = start(apk(2, 0));
		assertEquals(APK + "#7|102|apk", shadowOf(AdActivity.getWebView(a)).getLastLoadedUrl());
		assertTrue(a.isFinishing());
		// 3 and 4 download at once; 4 reports the download only for product type 138, as a push download
		assertTrue(start(apk(3, 0)).isFinishing());
		assertInstalled();
		assertTrue(start(apk(4, 0)).isFinishing());
		assertInstalled();
		assertTrue(start(apk(4, 138)).isFinishing());
		assertInstalled();
		awaitEvent("/adpush/down.ashx type=apk adid=102 cid=7 checksum=ok");
		awaitEvent("/adpush/install.ashx type=apk adid=102 cid=7 checksum=ok");
		assertEquals(1, server.events().stream().filter(e -> e.startsWith("/down.ashx")).count());
		assertEquals(2, server.events().stream().filter(e -> e.startsWith("/install.ashx")).count());
	}

	@Test
	public void downloadWithoutLoaderStartsItFromManifestKey() throws Exception {
		SdkTestSupport.resetLoader();
		start(apk(1, 0));
		assertEquals(1234, AdLoader.getInstance().appConfig.uid);
		assertEquals(5678, AdLoader.getInstance().appConfig.appId);
		assertInstalled();
		awaitEvent("/adpush/click.ashx type=apk adid=102 cid=7 checksum=ok");
		awaitEvent("/down.ashx type=apk adid=102 cid=7 checksum=ok");
	}

	@Test
	public void splashClosesAfterCountdownOrOnBack() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdLoader.show(host, 3, false);
		Intent intent = shadowOf(host).getNextStartedActivity();
		AdActivity back = Robolectric.buildActivity(AdActivity.class, intent).create().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		AdActivity a = start(intent);
		ProgressBar spinner = AdActivity.getProgressBar(a);
		assertTrue(SdkTestSupport.idleUntil(() -> spinner.getVisibility() == View.GONE, 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.isFinishing());
	}
}
