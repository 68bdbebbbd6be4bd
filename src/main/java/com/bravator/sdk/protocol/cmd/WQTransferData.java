package com.bravator.sdk.protocol.cmd;

import java.nio.ByteBuffer;

/* One frame: 'W' 'Q' [content type][sequence, 2][session length][session][content length, 2][content]
 * [checksum: low byte of the sum of every byte before it]. */
public final class WQTransferData {
	public static final class Session {
		String id = "";

		public final String getId() {
			return this.id;
		}
	}

	public final Session session = new Session();
	private int sequence;
	private ProtocolAction content;
	private boolean valid;

	public WQTransferData() {
		this.valid = true;
	}

	// parses a received frame; bytes past its end (a receive buffer's rest) are ignored
	public WQTransferData(byte[] bytes) {
		try {
			ByteBuffer b = ByteBuffer.wrap(bytes);
			if (b.get() != 'W' || b.get() != 'Q') {
				return;
			}
			byte type = b.get();
			this.sequence = b.getShort() & 0xFFFF;
			byte[] id = new byte[b.get()];
			b.get(id);
			this.session.id = new String(id);
			byte[] body = new byte[b.getShort() & 0xFFFF];
			b.get(body);
			if (b.get() != checksum(bytes, b.position() - 1)) {
				return;
			}
			ProtocolAction[] contents = { new WQHelloContent(), new WQAckContent(), new WQCommandContent(),
					new WQSendContent(), new WQEofContent(), new WQErrorContent(), new WQRDRCVContent() };
			for (ProtocolAction c : contents) {
				if (c.getType().getCode() == type) {
					c.parse(ByteBuffer.wrap(body));
					this.content = c;
					this.valid = true;
				}
			}
		} catch (RuntimeException e) {
			this.valid = false;
		}
	}

	private static byte checksum(byte[] bytes, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += bytes[i];
		}
		return (byte) sum;
	}

	public final byte[] toBytes() {
		byte[] id = this.session.id.getBytes();
		byte[] body = this.content.toBytes();
		ByteBuffer b = ByteBuffer.allocate(9 + id.length + body.length);
		b.put((byte) 'W').put((byte) 'Q').put(this.content.getType().getCode()).putShort((short) this.sequence)
				.put((byte) id.length).put(id).putShort((short) body.length).put(body);
		return b.put(checksum(b.array(), b.position())).array();
	}

	// a received frame is taken when it is whole and belongs to this side's session (any, before hello's ack)
	public final boolean verify(WQTransferData received) {
		return received.valid && (this.session.id.length() == 0 || this.session.id.equals(received.session.id));
	}

	public final void copyFrom(WQTransferData other) {
		this.session.id = other.session.id;
		this.sequence = other.sequence;
	}

	public final int getContentType() {
		return this.content == null ? -1 : this.content.getType().getValue();
	}

	public final ProtocolAction getContent() {
		return this.content;
	}

	public final void setContent(ProtocolAction content) {
		this.content = content;
	}

	// keeps this frame's session object (others wait on it) and takes the id
	public final void setSession(Session session) {
		this.session.id = session.id;
	}

	public final void setSessionId(String id) {
		this.session.id = id;
	}

	public final String getSessionId() {
		return this.session.id;
	}

	public final void resetSequence() {
		this.sequence = 0;
	}
}
