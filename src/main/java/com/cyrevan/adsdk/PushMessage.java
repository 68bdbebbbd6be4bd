package com.cyrevan.adsdk;

public final class PushMessage {
	public int id;
	public int cid;
	public String name;
	public String type;
	public String link;
	public String content;
	public String openMode;
}
