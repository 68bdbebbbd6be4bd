package com.cyrevan.adsdk;

import android.app.PendingIntent;

import com.cyrevan.sdk.AdLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class AdSubmitRequestTask implements Runnable {
	private AdLoader loader;
	private int cid;
	private int id;
	private String name;
	private String url;
	private int productType;

	public AdSubmitRequestTask(AdLoader loader, int cid, int id, String name, String url, AdLoader adLoader, int userdownload, int productType) {
		this.loader = loader;
		this.cid = cid;
		this.id = id;
		this.name = name;
		this.url = url;
		this.productType = productType;
	}

	@Override
	public final void run() {
		// AdActivity hands the link as "link#cid|id|type"
		String link = url;
		String type = "";
		int mark = link.indexOf('#');
		if (mark >= 0) {
			type = link.substring(link.lastIndexOf('|') + 1);
			link = link.substring(0, mark);
		}
		link = AdLoader.appendQuery(loader, link, type, cid, id);
		try {
			URLConnection connection = new URL(link).openConnection();
			int total = connection.getContentLength();
			String path = connection.getURL().getPath();
			File file = new File(loader.context.getExternalFilesDir(null), path.substring(path.lastIndexOf('/') + 1));
			String size = String.format("%.2fM", total / 1048576F);
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			PendingIntent pendingIntent = null;
			byte buf[] = new byte[4096];
			int done = 0;
			int last = -1;
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				int percent = (int) (done * 100L / total);
				if (percent != last && percent < 100) {
					pendingIntent = loader.updateDownloadNotification(pendingIntent, name, cid, id, percent, size);
					last = percent;
				}
			}
			out.close();
			in.close();
			loader.updateDownloadNotification(pendingIntent, name, cid, id, 100, size);
			loader.reportEvent(productType == Constants.adTypeCode ? -2 : 3, type, cid, id, 0, productType);
			loader.appInstaller.install(file);
		} catch (IOException e) {
		}
	}
}
