/*
 * Singleton state machine over ProtocolState that turns public calls into outgoing commands and
 * reacts to received content through the handle* methods, which return the reply action or null.
 * Ad requests are queued as PendingRequest messages on workerHandler; RequestHandler then waits on
 * currentAd, which the handlers fill from the cache or from chunked transfers and notify once it
 * is ready or has failed. startRequest and fetchAppSetting block their caller for up to 25
 * seconds, until handleAck or handleSettingCommand supplies the session or the setting.
 * startRequest must succeed first, because sendRequest and fetchAppSetting throw while the session
 * id is empty.
 */
package com.bravator.sdk.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bravator.sdk.cache.ResourceCache;
import com.bravator.sdk.protocol.ad.AckStatus;
import com.bravator.sdk.protocol.ad.AdData;
import com.bravator.sdk.protocol.ad.AdType;
import com.bravator.sdk.protocol.ad.ResponseState;
import com.bravator.sdk.protocol.cmd.CommandType;
import com.bravator.sdk.protocol.cmd.ContentType;
import com.bravator.sdk.protocol.cmd.ErrorLogger;
import com.bravator.sdk.protocol.cmd.ProtocolAction;
import com.bravator.sdk.protocol.cmd.WQAckContent;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQEofContent;
import com.bravator.sdk.protocol.cmd.WQErrorContent;
import com.bravator.sdk.protocol.cmd.WQHelloContent;
import com.bravator.sdk.protocol.cmd.WQSendContent;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

public final class AdProtocol extends BaseProtocol {

	/**
	 * Lock object that fetchAppSetting waits on and handleSettingCommand notifies after storing
	 * settingValue.
	 */
	private static byte[] settingLock = new byte[0];
	AdSdk manager;
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static AdProtocol instance = null;
	/**
	 * Assigned by ProtocolThread once its looper is prepared; until then sendRequest drops
	 * requests without a message.
	 */
	public Handler workerHandler = null;
	/**
	 * Selects which branch each handle* method takes; RequestHandler serves ad requests only while
	 * this is IDLE.
	 */
	public ProtocolState state;
	/**
	 * Set when an ad command arrives with no data; isRequestAllowed stays false until
	 * resetTransferData clears it.
	 */
	private Boolean noAdFlag = false;
	/**
	 * RequestHandler replaces this with a new AdData on each pass and waits on it; the handlers
	 * fill it and notify it.
	 */
	public AdData currentAd = null;

	/**
	 * App key kept so restartRequest can repeat the hello handshake.
	 */
	private String savedKey = "";
	/**
	 * Last setting path requested, reused by retryAppSetting.
	 */
	private String settingKey = "";
	private String settingValue = "";
	/**
	 * Pending deferred count; each countOfflineAd call cancels it, so at most one is scheduled.
	 */
	private Timer offlineTimer;
	/**
	 * Key of the first GET_AD request served; RequestHandler reuses it when an ad fetch must start
	 * over.
	 */
	String firstAdKey = "";
	private Handler errorHandler = null;
	/**
	 * Counts how many deferred count retries have been scheduled; countOfflineAd stops scheduling
	 * once it reaches 200.
	 */
	private int offlineCount = 0;

	/**
	 * Hands the request to the worker thread, so the caller does not wait for the ad;
	 * ensureStarted throws if there is no session yet.
	 */
	private void sendRequest(CommandType commandType, String key, int count)
			throws Exception {
		if (ensureStarted()) {
			if (this.workerHandler != null) {
				Message m = this.workerHandler.obtainMessage();
				PendingRequest pendingRequest = new PendingRequest(this,
						commandType, key, count);
				m.obj = pendingRequest;
				this.workerHandler.sendMessage(m);
			}
		}
	}

	/**
	 * The BaseProtocol constructor has already started the transport thread; this constructor adds
	 * the worker thread and the DownloadManager and then enters START.
	 */
	private AdProtocol() throws IOException {
		this.noAdFlag = false;
		this.currentAd = null;
		this.savedKey = "";
		this.settingKey = "";
		this.settingValue = "";
		this.firstAdKey = "";
		this.errorHandler = null;
		this.offlineCount = 0;
		(new ProtocolThread(this)).start();
		DownloadManager.getInstance(this);
		this.state = ProtocolState.START;
	}

	/**
	 * Returns null only for a null adSdk, since instanceof is false for null; otherwise it creates
	 * the instance on first use.
	 */
	public static AdProtocol getInstance(AdSdk adSdk) throws IOException {
		if (adSdk instanceof AdSdk) {
			if (instance == null) {
				instance = new AdProtocol();
			}
			return instance;
		} else {
			return null;
		}
	}

	/**
	 * Offline ads always use this fixed view-settings key, a 320×48 view at the origin, rather
	 * than a caller value.
	 */
	public final void requestOfflineAd(int count) throws Exception {
		String key = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ViewSettings><Width>320</Width><Height>48</Height><TopLeft-x>0</TopLeft-x><TopLeft-y>0</TopLeft-y></ViewSettings>";
		sendRequest(CommandType.enum_CMD_GET_OFFLINE_AD, key, count);
	}

	public final void requestAd(String key, int count) throws Exception {
		sendRequest(CommandType.enum_CMD_GET_AD, key, count);
	}

	public final void requestNextAd(String key, int count) throws Exception {
		sendRequest(CommandType.enum_CMD_GET_NEXT_AD, key, count);
	}

	/**
	 * An empty session id means startRequest has not completed; this is reported by throwing, so
	 * the method never returns false.
	 */
	private boolean ensureStarted() throws Exception {
		boolean ok = true;
		if (this.transferData.getSessionId().length() <= 0) {
			throw new Exception("Call startRequest before this method");
		} else {
			return ok;
		}
	}

	/**
	 * In HELLO a non-empty session from the ack is stored and the thread waiting in startRequest
	 * is woken. In OFFLINE_AD_COUNTING the ack ends the count and returns the state to IDLE.
	 * Otherwise, an ack whose first acked byte is the USER_ACTION code is reported to observers as
	 * GOT_ACK_IA_RESPONSE. No reply is ever returned.
	 */
	@Override
	public final ProtocolAction handleAck(WQAckContent ack) {
		ProtocolAction action = null;
		if (this.state == ProtocolState.HELLO) {
			if (ack.getSession().getId().length() > 0) {
				reset();
				// The notify must be done while holding the session monitor that startRequest
				// waits on.
				synchronized (this.transferData.session) {
					this.transferData.setSession(ack.getSession());
					this.transferData.session.notify();
				}
			}
		} else if (this.state == ProtocolState.OFFLINE_AD_COUNTING) {
			this.state = ProtocolState.IDLE;
			reset();
		} else {
			boolean gotIA = false;
			if (ack.getAckedType() == ContentType.enum_CMD.getCode()) {
				byte commandId = ack.getAckedData()[0];
				byte iaCommand = CommandType.enum_CMD_USER_ACTION.getCode();
				if (commandId == iaCommand) {
					gotIA = true;
				}
			}
			if (gotIA) {
				AckStatus status = new AckStatus(
						ResponseState.GOT_ACK_IA_RESPONSE);
				this.manager.notifyEvent(status);
			}
		}
		return action;
	}

	/**
	 * Acts only in FIRST_AD or NEXT_AD. Empty data means there is no ad: noAdFlag is set and the
	 * waiter is woken with the ad not ready. Otherwise the config is parsed and its first file
	 * GUID picks the path. A cached file is loaded at once, an uncached one is fetched in chunks
	 * starting with chunk 1, and a missing GUID fails the ad.
	 */
	@Override
	public final ProtocolAction handleAdCommand(WQCommandContent command) {
		ProtocolAction rcv = null;
		if (this.state == ProtocolState.FIRST_AD
				|| this.state == ProtocolState.NEXT_AD) {
			reset();
			if (command.getData().length > 0) {
				if (this.currentAd == null) {
					this.currentAd = new AdData();
				}
				// RequestHandler waits on this same object, so each branch that finishes the ad
				// without a further transfer notifies it here.
				synchronized (currentAd) {
					this.currentAd.parseConfig(WQCommandContent.decode(command.getText()));
					// The announced size is used to preallocate the buffer that a chunked transfer
					// fills.
					int size = command.getSize();

					List<String> files = this.currentAd.getFileGuids();
					String fileGuid = "";
					if (files != null && files.size() > 0) {
						fileGuid = files.get(0);
					}
					if (fileGuid.trim().length() > 0
							&& ResourceCache.touchFile(fileGuid, getContext())) {
						this.currentAd.setType(AdType.AD_IMAGE);
						this.currentAd.addData(ResourceCache.readFile(
								getContext(), fileGuid));
						this.currentAd.advance();
						// An interactive ad whose page is not cached needs the page fetched: by a
						// protocol resource request when there is no interactive URL, or through
						// DownloadManager when there is one.
						if (this.currentAd.isInteractive()
								&& !ResourceCache.touchFile(
										this.currentAd.getPageId(),
										getContext())) {
							if (this.currentAd.getPageId() != "") {
								if (!this.currentAd.hasInteractiveUrl()) {
									this.currentAd
											.setType(AdType.AD_RESOURCE);
									// handleSend appends the resource chunks into this buffer of
									// the announced size.
									this.currentAd.addData(new byte[size]);
									rcv = PendingRequest
											.buildResourceRequest(this.currentAd
													.getPageId());
								} else {
									this.currentAd
											.setType(AdType.AD_RESOURCE_HTTP);
									DownloadTask task = new DownloadTask(
											this.currentAd.getInteractiveUrl(),
											this.currentAd);
									DownloadManager.getInstance(this).enqueue(
											task);
									this.currentAd.notify();
								}
							} else {
								this.currentAd.setReady(false);
								this.currentAd.notify();
							}
						} else {
							this.currentAd.setType(AdType.AD_RESOURCE);
							this.currentAd.addData(ResourceCache.readFile(
									getContext(), this.currentAd.getPageId()));
							this.currentAd.setReady(true);
							this.currentAd.notify();
						}
					} else if (fileGuid.trim() != ""
							&& fileGuid.trim().length() != 0) {
						this.currentAd.setType(AdType.AD_IMAGE);
						this.currentAd.addData(new byte[size]);
						// A reply is now expected, so the protocol is marked busy.
						setNotIdle();
						rcv = PendingRequest.buildReceiveContent(1);
					} else {
						this.currentAd.setReady(false);
						this.currentAd.notify();
					}
				}
			} else {
				// An empty ad payload; this flag blocks further requests through isRequestAllowed.
				this.noAdFlag = true;
				if (this.currentAd == null) {
					this.currentAd = new AdData();
				}
				synchronized (this.currentAd) {
					this.currentAd.setReady(false);
					this.currentAd.notify();
				}
			}
		}

		return rcv;
	}

	public final void deliverAd(AdData data) {
		this.manager.notifyAd(data);
	}

	/**
	 * Ends a chunked transfer. If the eof does not match currentAd, the partial data is cleared
	 * and the transfer restarts from chunk 1. A matching transfer that was not in progress fails
	 * the ad. Otherwise the file is saved to the cache, an interactive image ad goes on to fetch
	 * its page, and any other ad is marked ready.
	 */
	@Override
	public final ProtocolAction handleEof(WQEofContent eof) {
		ProtocolAction action = null;
		reset();
		synchronized (this.currentAd) {
			if (eof.matches(this.currentAd)) {
				if (!this.currentAd.isInProgress()) {
					this.currentAd.setReady(false);
					this.currentAd.notify();
				} else {
					// For AD_RESOURCE the buffer is cut to getOffset() bytes before it is saved;
					// other types are saved whole.
					ResourceCache.saveFile(getContext(),
							this.currentAd.getCurrentName(),
							this.currentAd.getType() == AdType.AD_RESOURCE ? java.util.Arrays.copyOf(
									this.currentAd.getCurrentData(), this.currentAd.getOffset())
									: this.currentAd.getCurrentData());
					this.currentAd.advance();
					if (!this.currentAd.isInteractive()) {
						this.currentAd.setReady(true);
						this.currentAd.notify();
					} else if (this.currentAd.getType() == AdType.AD_IMAGE) {
						if (!this.currentAd.hasInteractiveUrl()) {
							action = PendingRequest
									.buildResourceRequest(this.currentAd
											.getPageId());
							this.currentAd.setType(AdType.AD_RESOURCE);
							// Fixed 65000-byte buffer for the page resource chunks.
							this.currentAd.addData(new byte[65000]);
							setNotIdle();
						} else {
							this.currentAd.setType(AdType.AD_RESOURCE_HTTP);
							DownloadTask task = new DownloadTask(
									this.currentAd.getInteractiveUrl(),
									this.currentAd);
							DownloadManager.getInstance(this).enqueue(task);
							this.currentAd.notify();
						}
					} else {
						this.currentAd.setReady(true);
						this.currentAd.notify();
					}
				}
			} else {
				this.currentAd.clearCurrent();
				action = PendingRequest.buildReceiveContent(1);
				setNotIdle();
			}
		}
		return action;
	}

	/**
	 * Only error code 33 starts a recovery, which posts a message to a RetryHandler that is
	 * created once and then reused. Any exception while posting is swallowed, and no reply is
	 * returned.
	 */
	@Override
	public final ProtocolAction handleError(WQErrorContent error) {
		reset();
		if (error.getErrorCode() == 33) {
			try {
				if (errorHandler == null) {
					// The retry runs on its own looper because restartRequest can block for up to
					// 25 seconds while it waits for a session.
					HandlerThread thread = new HandlerThread("");
					thread.start();
					this.errorHandler = new RetryHandler(this,
							thread.getLooper());
				}
				Message m = errorHandler.obtainMessage();
				errorHandler.sendMessage(m);
			} catch (Exception ex) {
			}
		}
		return null;
	}

	/**
	 * A chunk is accepted only when its index equals the number of chunks already held; any other
	 * index gets no reply. The reply asks for the next index: with 3 chunks held, chunk 3 with
	 * data is appended and chunk 4 is requested, while an empty chunk 3 asks for 3 again.
	 */
	@Override
	public final ProtocolAction handleSend(WQSendContent send) {
		ProtocolAction action = null;
		if (this.currentAd.getChunkCount() == send.getIndex()) {
			reset();
			int countToACK = send.getIndex();
			boolean gotData = send.hasData();
			if (gotData) {
				synchronized (this.currentAd) {
					this.currentAd.appendData(send.getData());
					countToACK++;
				}
			}
			action = PendingRequest.buildReceiveContent(countToACK);
			setNotIdle();
		}
		return action;
	}

	/**
	 * Sends the command without waiting for a reply; when ack is true a separate receive signal
	 * follows, so the server's ack reaches handleAck.
	 */
	public final void sendUserAction(String path, boolean ack) {
		WQCommandContent command = PendingRequest.buildCommand(
				CommandType.enum_CMD_USER_ACTION, path);
		sendNoReceive(command);
		if (ack) {
			sendReceiveSignal();
		}
	}

	/**
	 * A hello is sent only from START; in other states the method just waits for a session. It
	 * waits up to 25 seconds for handleAck to fill the session, returns false if the session is
	 * still empty, and otherwise moves to CONNECTED. The key is saved first so that restartRequest
	 * can repeat the handshake.
	 */
	public final boolean startRequest(String appKey) throws Exception {
		boolean success = true;
		this.savedKey = appKey;
		if (this.state == ProtocolState.START) {
			this.state = ProtocolState.HELLO;
			WQHelloContent hello = new WQHelloContent();
			hello.setAppKey(appKey);
			hello.setVersion(1, 0);
			setNotIdle();
			// Sequence numbering starts again for the new session.
			this.transferData.resetSequence();
			sendAction(hello);
		}
		// The check and the wait are made under the monitor that handleAck notifies, so a notify
		// cannot slip in between them.
		synchronized (this.transferData.session) {
			if (ErrorLogger.isEmpty(this.transferData.session)) {
				this.transferData.session.wait(25000);
			}
		}
		reset();
		if (ErrorLogger.isEmpty(this.transferData.session)) {
			success = false;
		} else {
			this.state = ProtocolState.CONNECTED;
		}
		return success;
	}

	/**
	 * Runs only in CONNECTED and returns the empty string in any other state. If no value arrives
	 * within 25 seconds the state stays APPSETTING and the empty string is returned. A received
	 * value moves the state to IDLE, which RequestHandler needs before it will serve ads.
	 */
	public final String fetchAppSetting(String path) throws Exception {
		ensureStarted();
		String settings = "";
		if (this.state == ProtocolState.CONNECTED) {
			this.state = ProtocolState.APPSETTING;
			this.settingKey = path;
			WQCommandContent command = PendingRequest.buildCommand(
					CommandType.enum_CMD_CLIENT_APP_SETTING, path);
			setNotIdle();
			// The command is sent inside the lock, so handleSettingCommand cannot notify before
			// this thread is waiting.
			synchronized (settingLock) {
				sendAction(command);
				settingLock.wait(25000);
			}
			reset();
			if (this.settingValue.length() > 0) {
				this.state = ProtocolState.IDLE;
				settings = this.settingValue;
			}
		}
		return settings;
	}

	public final void setManager(AdSdk adSdk) {
		this.manager = adSdk;
	}

	/**
	 * Stores the setting text and wakes fetchAppSetting; the command is ignored unless a setting
	 * request is pending.
	 */
	@Override
	public final ProtocolAction handleSettingCommand(WQCommandContent command) {
		if (this.state == ProtocolState.APPSETTING) {
			reset();
			synchronized (settingLock) {
				this.settingValue = command.getText();
				settingLock.notifyAll();
			}
		}
		return null;
	}

	/**
	 * When IDLE, the count is sent at once. Otherwise it is retried after 50 seconds through
	 * AdCountTask, with at most 200 such retries ever scheduled; after that, counts made while
	 * busy are dropped. Each call cancels the earlier pending retry, so only the latest info is
	 * retried.
	 */
	public final void countOfflineAd(String info) {
		if (this.offlineTimer != null) {
			this.offlineTimer.cancel();
			this.offlineTimer = null;
		}
		if (this.state == ProtocolState.IDLE) {
			this.state = ProtocolState.OFFLINE_AD_COUNTING;
			WQCommandContent command = PendingRequest.buildCommand(
					CommandType.enum_CMD_OFFLINE_AD_COUNT, info);
			setNotIdle();
			sendAction(command);
		} else if (this.offlineCount < 200) {
			this.offlineTimer = new Timer();
			AdCountTask task = new AdCountTask(this, info);
			this.offlineTimer.schedule(task, 50000);
			this.offlineCount++;
		}
	}

	/**
	 * Also clears noAdFlag, so resetting the session lets ad requests through again.
	 */
	@Override
	protected final void resetTransferData() {
		super.resetTransferData();
		this.noAdFlag = false;
	}

	/**
	 * After a timeout, asks again with a receive count of 1.
	 */
	@Override
	public final ProtocolAction handleTimeout() {
		reset();
		setNotIdle();
		return PendingRequest.buildReceiveContent(1);
	}

	@Override
	public final ProtocolAction handleDefault() {
		return null;
	}

	/**
	 * Moves the state back to where the flow resumes: HELLO to START, the ad and counting phases
	 * to IDLE, and APPSETTING to CONNECTED. Other states are kept, and ready is set at the end.
	 */
	@Override
	public final void advanceState() {
		resetSession();
		switch (this.state) {
		case HELLO: {
			this.state = ProtocolState.START;
		}
			break;
		case OFFLINE_AD_COUNTING:
		case FIRST_AD:
		case NEXT_AD: {
			this.state = ProtocolState.IDLE;
		}
			break;
		case APPSETTING: {
			this.state = ProtocolState.CONNECTED;
		}
		default: {
		}
		}
		this.ready = true;
	}

	/**
	 * Clears the session id so that startRequest waits for a new one, and returns false if no app
	 * key was saved. A new hello is sent only if the state is START, which RetryHandler sets
	 * beforehand.
	 */
	public final boolean restartRequest() throws Exception {
		boolean result = false;
		this.transferData.setSessionId("");
		if (this.savedKey.length() > 0) {
			result = startRequest(this.savedKey);
		}
		return result;
	}

	public final String retryAppSetting() throws Exception {
		String result = "";
		if (this.settingKey.length() > 0) {
			result = fetchAppSetting(this.settingKey);
		}
		return result;
	}

	/**
	 * False once an empty ad response has set noAdFlag, or while ready is true.
	 */
	public final Boolean isRequestAllowed() {
		return !this.noAdFlag && !this.ready;
	}

	/**
	 * Null until setManager has been called.
	 */
	public final Context getContext() {
		Context context = null;
		if (this.manager != null) {
			context = this.manager.getContext();
		}
		return context;
	}
}
