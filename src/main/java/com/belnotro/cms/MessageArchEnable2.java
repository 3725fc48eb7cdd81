/*
 * Encodes an 8-byte payload of two little-endian ints: bState at bytes 0–3 and dwReserved at 4–7.
 * toStream puts code 0x3F2 and length 8 in front of it. Loading a stream leaves both fields
 * unchanged.
 */
package com.belnotro.cms;

public class MessageArchEnable2 extends Message {

	public static final int CODE = 0x000003F2;
	
	public static final int STREAM_LENGTH =8;

	public int bState;
	public int dwReserved;
	
	@Override
	protected void streamToMsg(byte[] stream) {
		
	}

	@Override
	protected byte[] msgToStream() {
		byte[] buf = new byte[STREAM_LENGTH];
	
		
		intToStream(buf,0,this.bState);
		intToStream(buf,4,this.dwReserved);
		return buf;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageArchEnable2: ");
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
