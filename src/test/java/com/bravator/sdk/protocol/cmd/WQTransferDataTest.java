package com.bravator.sdk.protocol.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/* The frame rules every reply passes through (BaseProtocol.processBytes). */
public class WQTransferDataTest {
	static byte[] frame(String session, ProtocolAction content) {
		WQTransferData data = new WQTransferData();
		data.setSessionId(session);
		data.setContent(content);
		return data.toBytes();
	}

	@Test
	public void frameReadBackFromPaddedReceiveBuffer() {
		byte[] bytes = Arrays.copyOf(frame("S1", new WQSendContent(2, new byte[] { 7, 8, 9 })), 65535);
		WQTransferData read = new WQTransferData(bytes);
		assertEquals("S1", read.getSessionId());
		assertEquals(ContentType.enum_SEND.getValue(), read.getContentType());
		WQSendContent send = (WQSendContent) read.getContent();
		assertEquals(2, send.getIndex());
		assertArrayEquals(new byte[] { 7, 8, 9 }, send.getData());
	}

	@Test
	public void verifyTakesWholeFramesOfOwnSessionOnly() {
		WQTransferData own = new WQTransferData();
		byte[] other = frame("S2", new WQErrorContent(33));
		assertTrue(own.verify(new WQTransferData(other))); // no session yet: hello's ack carries it
		own.setSessionId("S1");
		assertFalse(own.verify(new WQTransferData(other)));
		byte[] mine = frame("S1", new WQErrorContent(33));
		assertTrue(own.verify(new WQTransferData(mine)));
		mine[mine.length - 2] ^= 1;
		assertFalse(own.verify(new WQTransferData(mine)));
		assertFalse(own.verify(new WQTransferData(new byte[] { 'W', 'Q', 9 })));
	}

	@Test
	public void adConfigDecodedAndAckCarriesAckedCommand() {
		WQCommandContent command = new WQCommandContent();
		command.setCommand(CommandType.enum_CMD_USER_ACTION);
		command.setData("<A>x y</A>".getBytes());
		WQAckContent ack = (WQAckContent) new WQTransferData(frame("S1", new WQAckContent("S1", command))).getContent();
		assertEquals(ContentType.enum_CMD.getCode(), ack.getAckedType());
		assertEquals(CommandType.enum_CMD_USER_ACTION.getCode(), ack.getAckedData()[0]);
		assertEquals("<A>x y</A>", WQCommandContent.decode("%3CA%3Ex+y%3C%2FA%3E"));
	}
}
