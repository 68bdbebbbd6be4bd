package com.cyrevan.adsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrevan.sdk.AdLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainHandler extends Handler implements AdDataCallback {
	private AdLoader loader;

	public MainHandler(AdLoader adLoader) {
		super(Looper.getMainLooper());
		loader = adLoader;
	}

	@Override
	public final void handleMessage(Message message) {
		loader.requestAdData("http://api.adserver.example/adpush/getpush.ashx?" + loader.buildStatQuery(0, "", 0), 0, this);
	}

	// the pending push messages: [{id, cid, name, type, link, content, openmode}, ...]
	@Override
	public final void onData(String data) {
		if (data == null)
			return;
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PushMessage m = new PushMessage();
				m.id = o.getInt("id");
				m.cid = o.getInt("cid");
				m.name = o.getString("name");
				m.type = o.getString("type");
				m.link = o.getString("link");
				m.content = o.getString("content");
				m.openMode = o.getString("openmode");
				loader.showPushNotification(m);
			}
		} catch (JSONException e) {
		}
	}
}
