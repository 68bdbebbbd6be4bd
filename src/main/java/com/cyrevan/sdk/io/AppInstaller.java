package com.cyrevan.sdk.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class AppInstaller {
	private Context context;

	public AppInstaller(Context context) {
		this.context = context;
	}

	public final void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
