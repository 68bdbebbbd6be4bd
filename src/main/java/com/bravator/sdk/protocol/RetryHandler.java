/*
 * Carries out the recovery that error code 33 starts. On its own looper it forces the state to
 * START, repeats the handshake with the saved key and fetches the last app setting again. If an ad
 * was being fetched, it marks that ad complete and wakes RequestHandler, which restarts the fetch.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravator.sdk.protocol.ad.AdData;
import com.bravator.sdk.protocol.cmd.ErrorLogger;

final class RetryHandler extends Handler {
	private AdProtocol protocol;

	RetryHandler(AdProtocol protocol, Looper looper) {
		super(looper);
		this.protocol = protocol;
	}

	@Override
	public final void handleMessage(Message m) {
		// Captured before the state is overwritten with START.
		boolean onAd = (this.protocol.state == ProtocolState.NEXT_AD || this.protocol.state == ProtocolState.FIRST_AD);
		try {
			this.protocol.state = ProtocolState.START;
			boolean result = this.protocol.restartRequest();
			if (result) {
				this.protocol.retryAppSetting();
				if (onAd) {
					AdData data = this.protocol.currentAd;
					synchronized (data) {
						this.protocol.currentAd.markComplete(true);
						this.protocol.currentAd.notify();
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
