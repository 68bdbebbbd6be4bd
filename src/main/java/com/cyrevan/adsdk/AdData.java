package com.cyrevan.adsdk;

import java.io.Serializable;

public final class AdData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int adId;
	public int categoryId;
	public String name;
	public String link;
	public String type;
	public String imageUrl;

	public final int getAdId() {
		return adId;
	}

	public final int getCategoryId() {
		return categoryId;
	}

	public final String getName() {
		return name;
	}

	public final String getLink() {
		return link;
	}

	public final String getType() {
		return type;
	}
}
