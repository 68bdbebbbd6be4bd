package com.cyrevan.adsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cyrevan.sdk.AdActivity;

public final class UpdateKeyListener implements DialogInterface.OnKeyListener {
	private AdActivity activity;
	private AlertDialog dialog;

	public UpdateKeyListener(AdActivity adActivity, AlertDialog alertDialog) {
		activity = adActivity;
		dialog = alertDialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			activity.finish();
			return true;
		}
		return false;
	}
}
