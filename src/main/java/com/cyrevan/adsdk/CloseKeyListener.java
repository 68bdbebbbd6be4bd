package com.cyrevan.adsdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cyrevan.sdk.AdActivity;
import com.cyrevan.sdk.AdLoader;

public final class CloseKeyListener implements DialogInterface.OnKeyListener {
	private AdActivity activity;

	public CloseKeyListener(AdActivity adActivity) {
		activity = adActivity;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AdLoader.getInstance().reportEvent(-10, AdActivity.getType(activity), AdActivity.getCategoryId(activity), AdActivity.getAdId(activity), 0, Constants.productType);
			dialogInterface.dismiss();
			activity.finish();
			return true;
		}
		return false;
	}
}
