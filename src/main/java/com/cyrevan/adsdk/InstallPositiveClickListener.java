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

	public InstallPositiveClickListener(AdActivity adActivity, String s, int i, int j, int k, String s1, String s2, int l) {
		activity = adActivity;
		type = s;
		cid = i;
		id = j;
		productType = k;
		name = s1;
		url = s2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// confirmed: download at once (userdownload 3)
		AdActivity.requestDownload(activity, type, name, url, cid, id, productType, 3);
	}
}
