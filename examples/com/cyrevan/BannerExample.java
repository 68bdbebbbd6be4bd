package com.cyrevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;

import com.cyrevan.adsdk.AdFlipper;
import com.cyrevan.sdk.AdSpace;
import com.cyrevan.sdk.SdkTestSupport;
import com.cyrevan.stub.HttpAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

// An app's activity with a banner AdSpace, run against the HTTP stand-in (stubs/data/http: two ads for space type 0)
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
	public static class AppActivity extends Activity {
		AdSpace banner;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout layout = new LinearLayout(this);
			banner = new AdSpace(this); // the key comes from AdActivity's meta-data in the manifest
			banner.setKeyword("games");
			layout.addView(banner);
			setContentView(layout);
		}
	}

	@Test
	public void run() {
		// stand-in on 127.0.0.1, http.proxyHost/Port pointed at it, permissions granted, network connected
		HttpAdServer server = SdkTestSupport.setUp();
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		AdSpace space = app.banner;
		SdkTestSupport.idleUntil(() -> space.isShown() && server.events().size() > 0, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a few frames: the space takes its size
		AdFlipper flipper = AdSpace.getFlipper(space);
		System.out.println("space visible: " + space.isShown() + ", size " + space.getWidth() + "x" + space.getHeight()
				+ ", ads in flipper: " + flipper.getChildCount() + ", logo: " + (AdSpace.getLogoView(space).getDrawable() != null));
		System.out.println("server events: " + server.events());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(space.interval).minusMillis(100));
		SdkTestSupport.idleUntil(() -> server.events().size() > 1, 5000);
		System.out.println("after " + space.interval + " s the space shows ad " + flipper.getDisplayedChild() + "; server events: " + server.events());
		flipper.getCurrentView().performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		SdkTestSupport.idleUntil(() -> server.events().size() > 2, 5000);
		System.out.println("click opens " + intent.getComponent().getShortClassName() + " Action " + intent.getIntExtra("Action", -1)
				+ " " + intent.getStringExtra("Link") + "; server events: " + server.events());
		SdkTestSupport.resetLoader();
	}
}
