package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/* command: [command code][size of the file that follows it, 0 if none][text]. An ad's config travels
 * URL-encoded (decode). */
public final class WQCommandContent extends ProtocolAction {
	private CommandType command;
	private int size;
	private byte[] data = BaseProtocol.EMPTY_BYTES;

	public static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	public final void setCommand(CommandType command) {
		this.command = command;
	}

	public final CommandType getCommand() {
		return this.command;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final byte[] getData() {
		return this.data;
	}

	public final String getText() {
		return new String(this.data, StandardCharsets.UTF_8);
	}

	public final void setSize(int size) {
		this.size = size;
	}

	public final int getSize() {
		return this.size;
	}

	public final ContentType getType() {
		return ContentType.enum_CMD;
	}

	public final byte[] toBytes() {
		return ByteBuffer.allocate(5 + this.data.length).put(this.command.getCode()).putInt(this.size)
				.put(this.data).array();
	}

	final void parse(ByteBuffer body) {
		byte code = body.get();
		for (CommandType t : CommandType.values()) {
			if (t.getCode() == code) {
				this.command = t;
			}
		}
		this.size = body.getInt();
		this.data = rest(body);
	}

	public final ProtocolAction doAction(BaseProtocol protocol) {
		return this.command == CommandType.enum_CMD_CLIENT_APP_SETTING ? protocol.handleSettingCommand(this)
				: protocol.handleAdCommand(this);
	}
}
