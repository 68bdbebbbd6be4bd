/*
 * Holds a queued ad request (command type, key and count) that travels from AdProtocol.sendRequest
 * to RequestHandler. It also provides static builders for the command, resource-request and
 * receive-count contents that the protocol handlers send.
 */
package com.bravator.sdk.protocol;

import com.bravator.sdk.protocol.cmd.CommandType;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQRDRCVContent;

public class PendingRequest {
	private int count;
	private CommandType type;
	private String key;

	public PendingRequest() {
	}

	public PendingRequest(AdProtocol protocol, CommandType type, String key,
			int count) {
		this.key = key;
		this.type = type;
		this.count = count;
	}

	public final CommandType getType() {
		return this.type;
	}

	public final String getKey() {
		return this.key;
	}

	public final int getCount() {
		return this.count;
	}

	/**
	 * The key's bytes, in the platform default charset, become the command data.
	 */
	public static WQCommandContent buildCommand(CommandType commandType, String key) {
		WQCommandContent command = new WQCommandContent();
		byte[] commandData = key.getBytes();
		command.setCommand(commandType);
		command.setData(commandData);
		return command;
	}

	/**
	 * For example, the id p1 gives <Resource><ResourceID>p1</ResourceID></Resource>, which is sent
	 * as a GET_CONTENT command.
	 */
	public static WQCommandContent buildResourceRequest(String filename) {
		String request = "<Resource><ResourceID>" + filename + "</ResourceID>"
				+ "</Resource>";
		return buildCommand(CommandType.enum_CMD_GET_CONTENT, request);
	}

	public static WQRDRCVContent buildReceiveContent(int receiveCount) {
		WQRDRCVContent content = new WQRDRCVContent();
		content.setCount(receiveCount);
		return content;
	}
}
