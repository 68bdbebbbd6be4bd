package com.cyrevan.adsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cyrevan.sdk.AdActivity;
import com.cyrevan.sdk.AdLoader;

public final class DownloadKeyListener implements DialogInterface.OnKeyListener {
	private AdActivity activity;
	private AlertDialog dialog;

	public DownloadKeyListener(AdActivity adActivity, AlertDialog alertDialog) {
		activity = adActivity;
		dialog = alertDialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AdLoader.getInstance().reportEvent(-10, AdActivity.getType(activity), AdActivity.getCategoryId(activity), AdActivity.getAdId(activity), 0, Constants.productType);
			dialog.dismiss();
			activity.finish();
			return true;
		}
		return false;
	}
}
