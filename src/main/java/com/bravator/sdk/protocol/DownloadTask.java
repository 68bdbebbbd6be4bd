package com.bravator.sdk.protocol;

import com.bravator.sdk.cache.ResourceCache;
import com.bravator.sdk.protocol.ad.AdData;

/* An interactive ad waiting for its page package from url: cached and delivered when it arrives. */
public final class DownloadTask implements DownloadCallback {
	final String url;
	private final AdData ad;
	AdProtocol protocol;

	public DownloadTask(String url, AdData ad) {
		this.url = url;
		this.ad = ad;
	}

	public final void onDownloaded(byte[] data) {
		ResourceCache.saveFile(this.protocol.getContext(), this.ad.getPageId(), data);
		this.ad.addData(data);
		this.ad.setReady(true);
		this.protocol.deliverAd(this.ad);
	}
}
