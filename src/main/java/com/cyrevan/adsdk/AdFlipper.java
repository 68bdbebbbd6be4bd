package com.cyrevan.adsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.cyrevan.sdk.AdActivity;
import com.cyrevan.sdk.AdLoader;
import com.cyrevan.sdk.AdSpace;

// the space's ads, one image each; FlipHandler flips them every interval seconds
public final class AdFlipper extends ViewFlipper implements View.OnClickListener {
	private AdSpace adSpace;

	public AdFlipper(AdSpace adSpace, Context context) {
		super(context);
		this.adSpace = adSpace;
	}

	public final void addAd(AdData adData, Drawable drawable) {
		ImageView imageview = new ImageView(getContext());
		imageview.setImageDrawable(drawable);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		imageview.setTag(adData);
		imageview.setOnClickListener(this);
		addView(imageview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// event 1 for the ad now shown
	public final void reportShown() {
		AdData adData = (AdData) getCurrentView().getTag();
		AdLoader.getInstance().reportEvent(1, adData.type, adData.categoryId, adData.adId, 0);
	}

	@Override
	public final void startFlipping() {
		AdSpace.getFlipHandler(adSpace).removeMessages(0);
		if (getChildCount() > 1)
			AdSpace.getFlipHandler(adSpace).sendEmptyMessageDelayed(0, adSpace.interval * 1000L);
	}

	@Override
	public final void stopFlipping() {
		AdSpace.getFlipHandler(adSpace).removeMessages(0);
		super.stopFlipping();
	}

	// a click is reported (event 2) and opens the ad in AdActivity: an .apk link as a download, others in the browser
	@Override
	public final void onClick(View view) {
		AdData adData = (AdData) view.getTag();
		AdLoader.getInstance().reportEvent(2, adData.type, adData.categoryId, adData.adId, 0);
		Intent intent = new Intent(getContext(), AdActivity.class);
		if (adData.link.indexOf(".apk") >= 0) {
			intent.putExtra("Action", 1);
			intent.putExtra("userdownload", Constants.userDownload);
			intent.putExtra("Name", adData.name);
			intent.putExtra("Link", adData.link);
			intent.putExtra("Cid", adData.categoryId);
			intent.putExtra("Id", adData.adId);
			intent.putExtra("Type", adData.type);
			intent.putExtra("ProductType", Constants.productType);
		} else {
			intent.putExtra("Action", 0);
			intent.putExtra("create", 1);
			intent.putExtra("adData", adData);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
