package com.bravator.sdk.protocol.cmd;

/* The ad config's ActionType: what a click on the ad does. */
public enum ActionType {
	CLICK_TO_INTERACTIVE(3);

	private final int code;

	ActionType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}
}
