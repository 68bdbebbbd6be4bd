/*
 * Public singleton entry point that registers itself with the AdProtocol singleton as its manager
 * and forwards calls to it. As an Observable it passes delivered AdData and AckStatus events on to
 * its registered observers. The Context from the first getInstance call is kept; later calls
 * return the same instance and ignore their argument.
 */
package com.bravator.sdk.protocol;

import android.content.Context;

import com.bravator.sdk.protocol.ad.AckStatus;
import com.bravator.sdk.protocol.ad.AdData;

import java.io.IOException;
import java.util.Observable;

public final class AdSdk extends Observable {

	private static AdSdk instance;
	private AdProtocol protocol;
	private Context context;

	private AdSdk() throws IOException {
		this.protocol = AdProtocol.getInstance(this);
		this.protocol.setManager(this);
	}

	private AdSdk(Context context) throws IOException {
		this();
		this.context = context;
	}

	public static AdSdk getInstance(Context context) throws IOException {
		if (instance == null) {
			instance = new AdSdk(context);
		}
		return instance;
	}

	/**
	 * True only if a protocol exists and it currently allows a request.
	 */
	public final Boolean isAvailable() {
		return this.protocol != null && this.protocol.isRequestAllowed()
				.booleanValue() ? Boolean.valueOf(true) : Boolean.valueOf(false);
	}

	public final void requestOfflineAd(int count) throws Exception {
		this.protocol.requestOfflineAd(count);
	}

	/**
	 * setChanged must come before notifyObservers, or Observable delivers nothing.
	 */
	public final void notifyAd(AdData data) {
		setChanged();
		notifyObservers(data);
	}

	public final void notifyEvent(AckStatus status) {
		setChanged();
		notifyObservers(status);
	}

	public final void requestAd(String viewSettings, int count) throws Exception {
		this.protocol.requestAd(viewSettings, 1);
	}

	public final void sendUserAction(String action, boolean ack) {
		this.protocol.sendUserAction(action, ack);
	}

	public final boolean startRequest(String appKey) throws Exception {
		return this.protocol.startRequest(appKey);
	}

	public final Context getContext() {
		return this.context;
	}

	public final String fetchAppSetting(String path) throws Exception {
		return this.protocol.fetchAppSetting(path);
	}

	public final void requestNextAd(String viewSettings, int count) throws Exception {
		this.protocol.requestNextAd(viewSettings, count);
	}

	public final void countOfflineAd(String info) {
		this.protocol.countOfflineAd(info);
	}
}
