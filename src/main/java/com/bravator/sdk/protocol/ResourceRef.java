/*
 * Plain holder that pairs a DownloadCallback with a URL.
 */
package com.bravator.sdk.protocol;

public final class ResourceRef {
	public DownloadCallback resource;
	public String url;

	public ResourceRef(DownloadCallback resource, String url) {
		this.resource = resource;
		this.url = url;
	}
}
