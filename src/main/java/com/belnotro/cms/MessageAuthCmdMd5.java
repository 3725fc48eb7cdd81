/*
 * Decodes a 124-byte message: a 96-byte UTF-16LE string into szRandMd5, then seven little-endian
 * ints at offsets 96 through 120 (96 + 7 × 4 = 124). Nothing is encoded, since msgToStream returns
 * null.
 */
package com.belnotro.cms;

import java.nio.charset.StandardCharsets;

public class MessageAuthCmdMd5 extends Message {

	
	public static final int CODE = 0x0000002D;
	public static int STREAM_LENGTH =124;
	public String szRandMd5;
	public int dwProtocol;
	public int dwSubProtocol;
	public int dwModules;
	public int dwReserved1;
	public int dwReserved2;
	public int dwReserved3;
	public int dwReserved4;

   
    
	@Override
	protected void streamToMsg(byte[] stream) {
		// 96 bytes of UTF-16LE give exactly 48 chars. Any trailing zero characters stay in the
		// string because nothing trims them, and toString prints them as well.
		szRandMd5= new String(stream,0,96,StandardCharsets.UTF_16LE);
		dwProtocol=streamToInt(stream, 96);
		dwSubProtocol=streamToInt(stream,100);
		dwModules=streamToInt(stream,104);
		dwReserved1=streamToInt(stream,108);
		dwReserved2=streamToInt(stream,112);
		dwReserved3=streamToInt(stream,116);
		dwReserved4=streamToInt(stream,120);
		 
	}

	@Override
	protected byte[] msgToStream() {
		
		return null ;
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageAuthCmdMd5: szRandMd5=" + szRandMd5);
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
