package com.bravator;

import com.bravator.sdk.protocol.AdSdk;
import com.bravator.sdk.protocol.ad.AdData;
import com.bravator.stub.ProtocolAdServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* An app's use of the protocol ad client against the stand-in server; prints what its observer receives. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolExample {
	@Test
	public void run() throws Exception {
		new ProtocolAdServer(new File("stubs/data/protocol")).point();
		AdSdk sdk = AdSdk.getInstance(RuntimeEnvironment.getApplication());
		LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<>();
		sdk.addObserver((o, arg) -> received.add(arg));
		System.out.println("startRequest: " + sdk.startRequest("KEY-EXAMPLE"));
		System.out.println("fetchAppSetting: " + sdk.fetchAppSetting("app.xml").trim());
		String view = "<ViewSettings><Width>320</Width><Height>48</Height></ViewSettings>";
		sdk.requestAd(view, 1);
		sdk.requestNextAd(view, 4);
		for (Object o; (o = received.poll(5, TimeUnit.SECONDS)) != null;) {
			AdData ad = (AdData) o;
			List<?> images = ad.getImages(sdk.getContext());
			List<?> pages = ad.getPageData(sdk.getContext());
			System.out.println("observer got AdData: config " + ad.getConfig().trim() + "\n  image " + ((byte[]) images.get(0)).length
					+ " bytes" + (ad.isInteractive() ? ", page " + ad.getPageId() + " " + ((byte[]) pages.get(0)).length
							+ " bytes" + (ad.hasInteractiveUrl() ? " from " + ad.getInteractiveUrl() : " over the protocol") : ""));
		}
		sdk.sendUserAction("<Click>sun</Click>", true);
		System.out.println("observer got " + received.poll(5, TimeUnit.SECONDS).getClass().getSimpleName());
	}
}
