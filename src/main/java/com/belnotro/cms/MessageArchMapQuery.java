/*
 * Encodes a 20-byte query payload: iMapSize as an int at byte 0, then llTime1 and llTime2 as
 * 8-byte little-endian values at 4 and 12. This wire order differs from the order in which the
 * fields are declared. Decoding does nothing.
 */
package com.belnotro.cms;

public class MessageArchMapQuery extends Message {

	public static final int CODE = 0x00000010;
	public static int STREAM_LENGTH =20;

	public long llTime1;
	public long llTime2;
	public int iMapSize;

	@Override
	protected void streamToMsg(byte[] stream){
		
	}

	@Override
	protected byte[] msgToStream() {

		byte[] buf = new byte[STREAM_LENGTH];

		intToStream(buf, 0, iMapSize);
		longToStream(buf, 4, llTime1);
		longToStream(buf, 12, llTime2);
		return buf;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageArchMapQuery");
		return (buf.toString());
	}
	
	@Override
    protected int getCode() {
        return CODE;
    }
	
    /**
     * Zwraca długość strumienia mapy
     */
	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}

}
