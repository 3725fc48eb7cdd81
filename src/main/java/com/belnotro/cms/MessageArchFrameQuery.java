/*
 * Builds a request payload from a one-byte type, three ints and an 8-byte time. All values are
 * little-endian and packed with no padding between them. Decoding does nothing.
 */
package com.belnotro.cms;

public class MessageArchFrameQuery extends Message {

	public static final int CODE = 0x00000012;
	
	public static final int STREAM_LENGTH =21;

	public static final int GETSEEK = 0x0000000001;
	public static final int GETPREV = 0x0000000002;
	public static final int GETNEXT = 0x0000000003;
	public static final int GETNEXTBOOKMARK = 0x0000000004;
	public static final int GETPREVBOOKMARK = 0x0000000005;
	public static final int CANCELREQUEST = 0x0000000006;
	
	public byte bType;
	public int dwCmd;
	public int dwMask;
	public int iParam;
	public long llTime;


	


	@Override
	protected void streamToMsg(byte[] stream) {
		
	}

	@Override
	protected byte[] msgToStream() {
		
		// 21 = 1 (bType) + 3 × 4 (dwCmd, dwMask, iParam) + 8 (llTime), and the offsets 1, 5, 9 and
		// 13 follow from that packing. Adding a field means changing STREAM_LENGTH and every later
		// offset.
		byte[] buf = new byte[STREAM_LENGTH];
		buf[0] = this.bType;
		
		intToStream(buf,1,dwCmd);
		intToStream(buf,5,dwMask);
		intToStream(buf,9,iParam);
		longToStream(buf,13,llTime);
		return buf;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageArchFrameQuery: ");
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
