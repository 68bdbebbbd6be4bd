package com.bravator.sdk.protocol;

public interface DownloadCallback {
	void onDownloaded(byte[] data);
}
