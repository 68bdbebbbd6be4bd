package com.cyrevan.adsdk;

import android.content.Intent;
import android.view.View;

import com.cyrevan.sdk.AdActivity;
import com.cyrevan.sdk.AdSpace;

// the logo opens the provider's page in the SDK's browser
public final class LogoClickListener implements View.OnClickListener {
	private AdSpace adSpace;

	public LogoClickListener(AdSpace adSpace) {
		this.adSpace = adSpace;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(adSpace.getContext(), AdActivity.class);
		intent.putExtra("Action", 0);
		intent.putExtra("Name", "");
		intent.putExtra("Link", "http://www.adprovider.example/");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adSpace.getContext().startActivity(intent);
	}
}
