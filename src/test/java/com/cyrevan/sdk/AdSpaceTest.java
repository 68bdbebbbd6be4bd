package com.cyrevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.cyrevan.adsdk.AdData;
import com.cyrevan.adsdk.AdFlipper;
import com.cyrevan.stub.HttpAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

// the banner, its rotation, clicks, connectivity and cached images as an app joins them: an AdSpace in an activity against the stand-in (two ads for type 0)
@RunWith(RobolectricTestRunner.class)
public class AdSpaceTest {
	static final String SHOW1 = "/show.ashx type=web adid=101 cid=7 checksum=ok";
	static final String SHOW2 = "/show.ashx type=apk adid=102 cid=7 checksum=ok";
	HttpAdServer server;
	Activity activity;
	AdSpace space;

	@Before
	public void setUp() {
		server = SdkTestSupport.setUp();
	}

	@After
	public void tearDown() {
		SdkTestSupport.resetLoader();
	}

	AdSpace attach() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		space = new AdSpace(activity);
		activity.setContentView(space);
		SdkTestSupport.idleUntil(() -> space.getVisibility() == View.VISIBLE && server.events().contains(SHOW1), 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a few frames of layout
		return space;
	}

	@Test
	public void bannerShowsBothAdsWithLogoSizedFromSpaceSizes() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(0, null); // wifi only
		attach();
		assertEquals(View.VISIBLE, space.getVisibility());
		AdFlipper flipper = AdSpace.getFlipper(space);
		assertEquals(2, flipper.getChildCount());
		assertEquals(View.VISIBLE, AdSpace.getLogoView(space).getVisibility());
		assertTrue(AdSpace.getLogoView(space).getDrawable() != null);
		assertNull(AdLoader.getInstance().loadDrawable("none")); // no such art
		int w = AdLoader.getInstance().deviceInfo.screenWidth;
		assertEquals(w, space.getWidth());
		assertEquals(w * 50 / 320, space.getHeight());
		assertEquals(java.util.List.of(SHOW1), server.events());
		assertEquals(1, server.hits("/getadspace.ashx"));
	}

	@Test
	public void adsFlipEveryIntervalAndStopFlipping() {
		attach();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(0, AdSpace.getFlipper(space).getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, AdSpace.getFlipper(space).getDisplayedChild());
		assertTrue(SdkTestSupport.idleUntil(() -> server.events().contains(SHOW2), 5000));
		AdLoader.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(1, AdSpace.getFlipper(space).getDisplayedChild());
	}

	@Test
	public void clickReportsAndOpensAdActivity() {
		AdFlipper flipper = AdSpace.getFlipper(attach());
		flipper.getChildAt(0).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(0, web.getIntExtra("Action", -9));
		assertEquals(1, web.getIntExtra("create", -9));
		assertEquals(101, ((AdData) web.getSerializableExtra("adData")).getAdId());
		assertTrue(SdkTestSupport.idleUntil(() -> server.events().contains("/click.ashx type=web adid=101 cid=7 checksum=ok"), 5000));
		flipper.getChildAt(1).performClick();
		Intent apk = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, apk.getIntExtra("Action", -9));
		assertEquals(1, apk.getIntExtra("userdownload", -9));
		assertEquals("http://d.adserver.example/game.apk", apk.getStringExtra("Link"));
		assertEquals(102, apk.getIntExtra("Id", 0));
	}

	@Test
	public void connectivityBroadcastHidesAndShowsTheSpace() {
		attach();
		SdkTestSupport.network(false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, space.getVisibility());
		SdkTestSupport.network(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, space.getVisibility());
	}

	// no key meta-data, then no AdActivity in the manifest: neither the space, the push receiver nor the update
	// prompt's download starts AdLoader
	@Test
	public void withoutKeyNothingStartsTheLoader() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName ad = new ComponentName(app, AdActivity.class);
		ActivityInfo info = app.getPackageManager().getActivityInfo(ad, 128);
		info.metaData = null;
		shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new AdSpace(activity));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		AdActivity update = Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class).putExtra("Action", -2)).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(update.isFinishing());
		shadowOf(app.getPackageManager()).removeActivity(ad);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AdLoader.getInstance());
	}

	@Test
	public void imageFetchedTwiceWithinLifetimeReachesServerOnce() throws Exception {
		attach();
		assertEquals(1, server.hits("/ad1.png"));
		AdLoader.getInstance().openCachedStream("http://img.adserver.example/ad1.png", 1).close();
		assertEquals(1, server.hits("/ad1.png"));
	}

	@Test
	public void withoutNetworkTheSpaceAsksNothing() throws Exception {
		SdkTestSupport.network(false);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AdSpace s = new AdSpace(a);
		a.setContentView(s);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertTrue(AdLoader.getInstance() != null);
		assertEquals(0, server.hits("/getadspace.ashx"));
		assertFalse(s.getVisibility() == View.VISIBLE);
	}
}
