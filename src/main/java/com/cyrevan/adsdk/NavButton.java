package com.cyrevan.adsdk;

import android.graphics.Color;
import android.widget.ImageButton;

import com.cyrevan.sdk.AdActivity;
import com.cyrevan.sdk.AdLoader;

public final class NavButton extends ImageButton {
	public NavButton(AdActivity adActivity, String name) {
		super(adActivity);
		setImageDrawable(AdLoader.getInstance().loadDrawable(name));
		setBackgroundColor(Color.TRANSPARENT);
	}
}
