/*
 * Encodes a 12-byte payload of nCount, dwFlags and dwCmd. nCount goes through the 8-byte writer,
 * so only its low four bytes at 0–3 remain, because the dwFlags write at offset 4 replaces the
 * rest. The calls must keep this order.
 */
package com.belnotro.cms;

public class MessageArchRead2 extends Message {

	
	public static final int CODE = 0x000003F5;
	public static final int STREAM_LENGTH = 12;

	public int nCount;
	public int dwFlags;
	public int dwCmd;

	@Override
	protected void streamToMsg(byte[] stream) {
	}

	@Override
	protected byte[] msgToStream() {
		byte[] buf = new byte[STREAM_LENGTH];
		longToStream(buf, 0, this.nCount);
		intToStream(buf, 4, this.dwFlags);
		intToStream(buf, 8, this.dwCmd);
		return buf;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageArchRead2: ");
		return (buf.toString());
	}

	@Override
	protected int getCode() {
		return CODE;
	}

	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}

}
