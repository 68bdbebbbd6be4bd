package com.cyrevan.adsdk;

import android.content.DialogInterface;

import com.cyrevan.sdk.AdActivity;

public final class InstallPositiveClickListener implements DialogInterface.OnClickListener {
	private AdActivity activity;
	private String type;
	private int cid;
	private int id;
	private int productType;
	private String name;
	private String url;

	public InstallPositiveClickListener(AdActivity adActivity, String type, int cid, int id, int productType, String name, String url, int userdownload) {
		this.activity = adActivity;
		this.type = type;
		this.cid = cid;
		this.id = id;
		this.productType = productType;
		this.name = name;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// confirmed: download at once (userdownload 3)
		AdActivity.requestDownload(activity, type, name, url, cid, id, productType, 3);
	}
}
