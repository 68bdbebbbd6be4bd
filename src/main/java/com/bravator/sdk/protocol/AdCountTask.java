/*
 * Timer task that retries an offline-ad count report by calling countOfflineAd with its stored
 * key, and logs any exception that call throws.
 */
package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.cmd.ErrorLogger;

import java.util.TimerTask;

final class AdCountTask extends TimerTask {
	private AdProtocol protocol;
	private final String key;

	AdCountTask(AdProtocol protocol, String key) {
		this.protocol = protocol;
		this.key = key;
	}

	@Override
	public final void run() {
		try {
			this.protocol.countOfflineAd(this.key);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
