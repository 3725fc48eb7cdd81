/*
 * Encodes a 24-byte payload: llTime as 8 little-endian bytes, then dwMask, dwFlags, dwCmd and
 * aligment as ints at 8, 12, 16 and 20 (8 + 4 × 4 = 24). toStream takes the header code from
 * getCode, which returns this class's CODE. streamToMsg ignores its input.
 */
package com.belnotro.cms;

public class MessageArchSeek2 extends Message {

	public static final int CODE = 0x000003F3;
	public static final int STREAM_LENGTH = 24;

	public long llTime;
	public int dwMask;
	public int dwFlags;
	public int dwCmd;
	public int aligment;

	@Override
	protected void streamToMsg(byte[] stream) {
	}

	@Override
	protected byte[] msgToStream() {
		byte[] buf = new byte[STREAM_LENGTH];
		longToStream(buf, 0, this.llTime);
		intToStream(buf, 8, this.dwMask);
		intToStream(buf, 12, this.dwFlags);
		intToStream(buf, 16, this.dwCmd);
		intToStream(buf, 20, this.aligment);
		return buf;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageArchSeek2: ");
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
