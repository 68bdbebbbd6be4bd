package com.cyrevan.adsdk;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cyrevan.sdk.AdLoader;
import com.cyrevan.sdk.AdSpace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

// getadspace's answer: {"interval": seconds, "userdownload": n, "ads": [{"id", "cid", "name", "link", "type", "image"}, ...]};
// the ads' images are fetched here, then shown in the space on the main thread
public final class SpaceCallback implements AdDataCallback, Runnable {
	private AdSpace adSpace;
	private ArrayList<AdData> ads = new ArrayList<AdData>();
	private ArrayList<Drawable> images = new ArrayList<Drawable>();

	public SpaceCallback(AdSpace adSpace) {
		this.adSpace = adSpace;
	}

	@Override
	public final void onData(String data) {
		if (data != null) {
			try {
				JSONObject jsonobject = new JSONObject(data);
				adSpace.setInterval(jsonobject.optInt("interval", adSpace.interval));
				Constants.userDownload = jsonobject.optInt("userdownload", Constants.userDownload);
				JSONArray jsonarray = jsonobject.getJSONArray("ads");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject o = jsonarray.getJSONObject(i);
					AdData adData = new AdData();
					adData.adId = o.getInt("id");
					adData.categoryId = o.getInt("cid");
					adData.name = o.getString("name");
					adData.link = o.getString("link");
					adData.type = o.getString("type");
					adData.imageUrl = o.getString("image");
					InputStream inputstream = AdLoader.getInstance().openCachedStream(adData.imageUrl, 1);
					if (inputstream != null) {
						ads.add(adData);
						images.add(Drawable.createFromStream(inputstream, adData.imageUrl));
						inputstream.close();
					}
				}
			} catch (JSONException jsonexception) {
			} catch (IOException ioexception) {
			}
		}
		new Handler(Looper.getMainLooper()).post(this);
	}

	@Override
	public final void run() {
		AdSpaceListener adspacelistener = AdSpace.getListener(adSpace);
		if (ads.isEmpty()) {
			if (adspacelistener != null)
				adspacelistener.onFailedToReceiveAd(adSpace);
			return;
		}
		if (!AdSpace.isRequested(adSpace)) {
			AdSpace.addFlipper(adSpace);
			AdSpace.addLogo(adSpace);
			AdSpace.setRequested(adSpace, true);
		}
		AdFlipper adflipper = AdSpace.getFlipper(adSpace);
		adflipper.stopFlipping();
		adflipper.removeAllViews();
		for (int i = 0; i < ads.size(); i++)
			adflipper.addAd(ads.get(i), images.get(i));
		AdSpace.getLogoView(adSpace).setVisibility(View.VISIBLE);
		adSpace.setVisibility(View.VISIBLE);
		adflipper.reportShown();
		adflipper.startFlipping();
		if (adspacelistener != null) {
			AdSpace.clearListener(adSpace, adspacelistener);
			adspacelistener.onReceiveAd(adSpace);
		}
	}
}
