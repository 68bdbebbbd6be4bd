package com.cyrevan.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyrevan.stub.HttpAdServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test support shared by the com.cyrevan tests: the HTTP stand-in, permissions, network state, AdLoader reset. */
public final class SdkTestSupport {
	private static HttpAdServer server;

	/** Starts the HTTP stand-in once (data: stubs/data/http), routes http:// through it and clears its logs. */
	public static synchronized HttpAdServer server() {
		if (server == null) {
			server = HttpAdServer.start(new File("stubs/data/http"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(server.port()));
			System.setProperty("http.nonProxyHosts", "");
		}
		server.clear();
		return server;
	}

	/** The usual setup of an app run: stand-in, manifest permissions granted, network connected, no AdLoader. */
	public static HttpAdServer setUp() {
		resetLoader();
		HttpAdServer s = server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.ACCESS_WIFI_STATE", "android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS");
		network(true);
		return s;
	}

	/** Mobile (0), wifi (1) and the active network: connected wifi, or nothing. */
	public static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager scm = shadowOf(cm);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detailed, 1, 0, connected, state);
		scm.setActiveNetworkInfo(connected ? wifi : null); // null also forgets the per-type infos: set them after
		scm.setNetworkInfo(0, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, false, NetworkInfo.State.DISCONNECTED));
		scm.setNetworkInfo(1, wifi);
	}

	/** Lets the current AdLoader's background work and its posts finish, stops its spaces and forgets it (tests only). */
	public static void resetLoader() {
		try {
			AdLoader old = AdLoader.getInstance();
			if (old != null) {
				Field e = AdLoader.class.getDeclaredField("executor");
				e.setAccessible(true);
				ThreadPoolExecutor executor = (ThreadPoolExecutor) e.get(old);
				for (int i = 0; i < 3; i++) { // posted work may start more background work
					idleUntil(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty(), 5000);
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			AdLoader.destroy();
			Field f = AdLoader.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper's posted work until cond holds (true) or timeoutMs passes (false). */
	public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
