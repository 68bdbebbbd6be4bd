package com.bravator.sdk.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bravator.sdk.protocol.ad.AckStatus;
import com.bravator.sdk.protocol.ad.AdData;
import com.bravator.sdk.protocol.transport.TcpTransport;
import com.bravator.sdk.protocol.transport.Transport;
import com.bravator.stub.ProtocolAdServer;

import java.io.EOFException;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* The protocol client through AdSdk against the stand-in. AdSdk and AdProtocol are singletons: one instance, tests in name order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdSdkTest {
	static final String KEY = "<ViewSettings><Width>320</Width><Height>48</Height></ViewSettings>";
	static ProtocolAdServer server;
	static AdSdk sdk;
	static AdProtocol protocol;
	static final LinkedBlockingQueue<Object> seen = new LinkedBlockingQueue<>();

	static AdSdk sdk() throws Exception {
		if (sdk == null) {
			server = new ProtocolAdServer(new File("stubs/data/protocol"));
			server.point();
			sdk = AdSdk.getInstance(RuntimeEnvironment.getApplication());
			sdk.addObserver((o, arg) -> seen.add(arg));
			protocol = AdProtocol.getInstance(sdk);
		}
		seen.clear();
		server.log.clear();
		return sdk;
	}

	static AdData nextAd() throws InterruptedException {
		Object o = seen.poll(10, TimeUnit.SECONDS);
		assertTrue("an AdData, got " + o, o instanceof AdData);
		return (AdData) o;
	}

	static void assertImage(AdData ad, String file) {
		assertArrayEquals(file, server.read("images/" + file), (byte[]) ad.getImages(sdk.getContext()).get(0));
	}

	static void awaitLog(String entry) throws InterruptedException {
		for (int i = 0; i < 200 && !server.log.contains(entry); i++) {
			Thread.sleep(25);
		}
		assertTrue(entry + " in " + server.log, server.log.contains(entry));
	}

	// the timeout path: replies that never come -> handleTimeout retries -> advanceState
	@Test
	public void t01_noServerGivesFalse() throws Exception {
		sdk();
		DatagramSocket s = new DatagramSocket();
		System.setProperty("bravator.port", "" + s.getLocalPort());
		s.close();
		System.setProperty("bravator.timeout", "150");
		FutureTask<Boolean> start = new FutureTask<>(() -> sdk.startRequest("KEY-APP"));
		new Thread(start).start();
		for (int i = 0; i < 200 && !protocol.ready; i++) {
			Thread.sleep(20);
		}
		assertFalse(sdk.isAvailable());
		while (!start.isDone()) { // end startRequest's 25 s wait early: its answer is the session then
			synchronized (protocol.transferData.session) {
				protocol.transferData.session.notifyAll();
			}
			Thread.sleep(20);
		}
		assertFalse(start.get());
		System.clearProperty("bravator.timeout");
		server.point();
	}

	@Test
	public void t02_connect() throws Exception {
		assertTrue(sdk().startRequest("KEY-APP"));
		assertTrue(server.sessions.containsKey(protocol.transferData.getSessionId()));
		assertEquals("HELLO KEY-APP", server.log.get(0));
	}

	// a TCP reply in two segments is read whole; a closed peer is an error, not a stale buffer
	@Test
	public void t03_tcpReceiveFillsTheBuffer() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Transport tcp = TcpTransport.getInstance(InetAddress.getLoopbackAddress(), listener.getLocalPort());
			Socket peer = listener.accept();
			peer.getOutputStream().write(new byte[] { 1, 2 });
			new Thread(() -> {
				try {
					Thread.sleep(100);
					peer.getOutputStream().write(new byte[] { 3, 4 });
					peer.close();
				} catch (Exception e) {
				}
			}).start();
			byte[] reply = new byte[4];
			tcp.receive(reply);
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, reply);
			assertThrows(EOFException.class, () -> tcp.receive(new byte[1]));
		}
	}

	@Test
	public void t04_appSetting() throws Exception {
		assertEquals(new String(server.read("settings/app.xml")), sdk().fetchAppSetting("app.xml"));
	}

	@Test
	public void t05_nextAdsInChunksThenFromCache() throws Exception {
		sdk().requestNextAd(KEY, 2);
		assertImage(nextAd(), "sun.png");
		assertImage(nextAd(), "moon.png");
		assertTrue(server.log.contains("RDRCV 4"));
		server.log.clear();
		sdk.requestAd(KEY, 1);
		assertImage(nextAd(), "sun.png");
		assertEquals(1, server.log.size()); // the command only: no chunks
	}

	@Test
	public void t06_interactivePagesOverProtocolAndHttp() throws Exception {
		java.lang.reflect.Field worker = WorkerThread.class.getDeclaredField("instance");
		worker.setAccessible(true);
		worker.set(null, null); // as at a process's first download: its thread has only just started
		assertSame(WorkerThread.getInstance(), WorkerThread.getHandler().getLooper().getThread());
		sdk().requestNextAd(KEY, 2);
		AdData quiz = nextAd();
		AdData tour = nextAd();
		assertImage(quiz, "quiz.png");
		assertArrayEquals(server.read("pages/quiz.html"), (byte[]) quiz.getPageData(sdk.getContext()).get(0));
		assertImage(tour, "tour.png");
		assertArrayEquals(server.read("pages/tour.html"), (byte[]) tour.getPageData(sdk.getContext()).get(0));
		assertTrue(server.log.contains("HTTP http://pages.adserver.example/tour.html"));
		sdk.requestNextAd(KEY, 4); // the quiz again: its page from the cache
		nextAd();
		nextAd();
		assertArrayEquals(server.read("pages/quiz.html"), (byte[]) nextAd().getPageData(sdk.getContext()).get(0));
		nextAd();
	}

	@Test
	public void t07_offlineAd() throws Exception {
		sdk().requestOfflineAd(1);
		assertImage(nextAd(), "sun.png");
		assertTrue(server.log.get(0).startsWith("enum_CMD_GET_OFFLINE_AD <?xml"));
	}

	@Test
	public void t08_userActionAck() throws Exception {
		sdk().sendUserAction("<Click>sun</Click>", true);
		Object o = seen.poll(10, TimeUnit.SECONDS);
		assertTrue(o instanceof AckStatus && ((AckStatus) o).isAckReceived());
	}

	@Test
	public void t09_offlineCount() throws Exception {
		sdk().countOfflineAd("<Count>2</Count>");
		awaitLog("enum_CMD_OFFLINE_AD_COUNT <Count>2</Count>");
	}

	// error 33: new hello, the setting asked again, the pending ad asked again and delivered
	@Test
	public void t10_sessionGone() throws Exception {
		sdk();
		String old = protocol.transferData.getSessionId();
		server.sessions.clear();
		sdk.requestNextAd(KEY, 1);
		assertImage(nextAd(), "sun.png");
		assertNotEquals(old, protocol.transferData.getSessionId());
		assertEquals("ERROR 33 " + old, server.log.get(0));
		assertTrue(server.log.get(1).startsWith("HELLO"));
		assertEquals("enum_CMD_CLIENT_APP_SETTING app.xml", server.log.get(2));
	}

	// after a next-ad batch the cache keeps the newest half of its limit; older files untouched for a day go
	@Test
	public void t11_trimAfterNextAds() throws Exception {
		sdk();
		java.lang.reflect.Field cleaned = com.bravator.sdk.cache.ResourceCache.class.getDeclaredField("cleaned");
		cleaned.setAccessible(true);
		cleaned.set(null, false);
		File dir = new File(sdk.getContext().getFilesDir(), "bravator/res");
		for (int i = 0; i < 60; i++) {
			File f = new File(dir, "old" + i);
			f.createNewFile();
			f.setLastModified(System.currentTimeMillis() - (2 + i) * 86400000L);
		}
		sdk.requestNextAd(KEY, 1);
		nextAd();
		Thread.sleep(200);
		assertTrue(new File(dir, "old0").exists());
		assertFalse(new File(dir, "old59").exists());
		assertTrue(sdk.isAvailable());
	}
}
