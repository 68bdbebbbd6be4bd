package com.cyrevan.adsdk;

import android.app.AlertDialog;
import android.view.View;

import com.cyrevan.sdk.AdActivity;
import com.cyrevan.sdk.AdLoader;

public final class BackDialogClickListener implements View.OnClickListener {
	private AdActivity activity;
	private AlertDialog dialog;

	public BackDialogClickListener(AdActivity adActivity, AlertDialog alertDialog) {
		activity = adActivity;
		dialog = alertDialog;
	}

	@Override
	public final void onClick(View view) {
		AdLoader.getInstance().reportEvent(-10, AdActivity.getType(activity), AdActivity.getCategoryId(activity), AdActivity.getAdId(activity), 0, Constants.productType);
		dialog.dismiss();
		activity.finish();
	}
}
