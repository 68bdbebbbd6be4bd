/*
 * Phases of AdProtocol's state machine; ad requests are served only in IDLE.
 */
package com.bravator.sdk.protocol;

public enum ProtocolState {
	START, HELLO, CONNECTED, RP_ACK, APPSETTING, FIRST_AD, NEXT_AD,
	OFFLINE_AD_COUNTING, IDLE;
}
