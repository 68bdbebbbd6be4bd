package com.cyrevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyrevan.adsdk.Constants;
import com.cyrevan.adsdk.ReportTask;
import com.cyrevan.stub.HttpAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

// event reports, cache lifetime, settings and the space sizing rule
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
	HttpAdServer server;
	AdLoader loader;

	@Before
	public void setUp() {
		server = SdkTestSupport.setUp();
		AdLoader.init(RuntimeEnvironment.getApplication(), "0000123400005678");
		loader = AdLoader.getInstance();
	}

	@After
	public void tearDown() {
		SdkTestSupport.resetLoader();
		Constants.globalType = 1;
		Constants.autoRefresh = 0;
		AdLoader.horizontalSizeAsVertical = false;
		if (AdLoader.timer != null)
			AdLoader.timer.cancel();
		AdLoader.timer = null;
	}

	@Test
	public void eventTypesReachTheirEndpointChecksummed() {
		int[] types = { 1, 2, 4, 5, 3, -1, -2, -3, -10, 7 };
		for (int t : types)
			loader.reportEvent(t, "web", 7, 101, 0);
		String[] paths = { "show", "click", "secondclick", "down", "install", "adpush/down", "adpush/install", "adpush/click", "adpush/back" };
		assertTrue(SdkTestSupport.idleUntil(() -> server.events().size() >= paths.length, 5000));
		for (String p : paths)
			assertTrue(p, server.events().contains("/" + p + ".ashx type=web adid=101 cid=7 checksum=ok"));
		assertEquals(paths.length, server.events().size());
		assertTrue(loader.buildStatQuery(1, "", 138).endsWith("&producttype=138"));
		String tagged = AdLoader.appendQuery(loader, "http://d.adserver.example/game.apk", "apk", 7, 102);
		assertTrue(tagged, tagged.startsWith("http://d.adserver.example/game.apk?type=apk&adid=102&uid=1234&cid=7&appid=5678&"));
		assertEquals("http://www.adprovider.example/a.apk", AdLoader.appendQuery(loader, "http://www.adprovider.example/a.apk", "apk", 7, 102));
	}

	@Test
	public void globalTypeZeroReportsNothing() throws Exception {
		AdSpace.setGlobalType(0);
		loader.reportEvent(2, "web", 7, 101, 0, false);
		assertEquals(List.of(), server.events());
	}

	@Test
	public void cachedResponseLivesForItsLifetime() throws Exception {
		String img = "http://img.adserver.example/ad3.png";
		loader.openCachedStream(img, 1).close();
		loader.openCachedStream(img, 1).close();
		assertEquals(1, server.hits("/ad3.png"));
		new File(loader.appConfig.cacheDir + Integer.toHexString(img.hashCode())).setLastModified(System.currentTimeMillis() - 86401000L);
		loader.openCachedStream(img, 1).close();
		assertEquals(2, server.hits("/ad3.png"));
		String list = "http://api.adserver.example/getadspace.ashx?type=1";
		loader.openCachedStream(list, 0).close();
		loader.openCachedStream(list, 0).close();
		assertEquals(2, server.hits("/getadspace.ashx"));
		String missing = "http://img.adserver.example/none.png"; // 404: nothing is kept for it
		assertNull(loader.openCachedStream(missing, 1));
		assertNull(loader.openCachedStream(missing, 1));
	}

	@Test
	public void spaceSettingsAndSizeByTypeAndOrientation() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AdSpace banner = new AdSpace(a);
		AdSpace box = new AdSpace(a);
		box.setType(1);
		box.setInterval(20);
		assertEquals(30, box.interval);
		box.setInterval(45);
		assertEquals(45, box.interval);
		a.setContentView(banner);
		a.addContentView(box, new android.view.ViewGroup.LayoutParams(-2, -2));
		shadowOf(Looper.getMainLooper()).idle();
		int w = loader.deviceInfo.screenWidth, h = loader.deviceInfo.screenHeight;
		assertEquals(1, loader.deviceInfo.sizeIndex);
		assertEquals(List.of(w, w * 50 / 320, h, h * 50 / 480), List.of(banner.realSize[0], banner.realSize[1], banner.displaySize[0], banner.displaySize[1]));
		assertEquals(List.of(300, 250), List.of(box.realSize[0], box.realSize[1]));
		RuntimeEnvironment.setQualifiers("+land");
		banner.onSizeChanged(1, 1, 0, 0);
		assertEquals(h, banner.getLayoutParams().width);
		banner.setHorizontalSizeAsVertical(true);
		banner.onSizeChanged(1, 1, 0, 0);
		assertEquals(w, banner.getLayoutParams().width);
	}

	@Test
	public void timerTaskReloadsEverySpace() {
		AdSpace.setGlobalAutoRefresh(1);
		AdLoader.startTimer();
		assertTrue(AdLoader.timer != null);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(new AdSpace(a));
		assertTrue(SdkTestSupport.idleUntil(() -> server.hits("/ad2.png") == 1, 5000));
		new ReportTask().run();
		assertTrue(SdkTestSupport.idleUntil(() -> server.hits("/getadspace.ashx") == 2, 5000));
	}
}
