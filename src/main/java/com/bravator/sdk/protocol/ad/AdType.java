/*
 * Values for AdData's type; AD_IMAGE selects the image list, and the others select the page list.
 */
package com.bravator.sdk.protocol.ad;

public enum AdType
{
	AD_NORMAL, AD_IMAGE, AD_RESOURCE, AD_RESOURCE_HTTP, AD_ALL_COMPLETE
}
