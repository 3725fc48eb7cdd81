/*
 * Decodes a 20-byte reply: dwCamMask from bytes 0–3, then llTimeStart and llTimeEnd as
 * little-endian longs from offsets 4 and 12 (4 + 8 + 8 = 20). The stream must hold at least 20
 * bytes. msgToStream returns null, so nothing is encoded.
 */
package com.belnotro.cms;

/**
 * DVR send to user, confirmation of user request start replay
 * 
 *
 */
public class MessageArchStateReplay extends Message {

	public static final int CODE = 0x0000001B;
	public static final int STREAM_LENGTH =20 ;

	public int dwCamMask;
	public long llTimeStart;
	public long llTimeEnd;


	@Override
	protected void streamToMsg(byte[] stream) {

		dwCamMask =streamToInt(stream,0);
		llTimeStart =streamToLong(stream,4);
		llTimeEnd=streamToLong(stream,12);
		
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageArchStateReplay: ");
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

	@Override
	protected byte[] msgToStream() {
		return null;
	}

}
