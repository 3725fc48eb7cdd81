/*
 * Encodes a 144-byte payload in this order: llTime (8 bytes), all 32 entries of dwMask (128
 * bytes), then dwFlags and dwCmd, giving 8 + 128 + 4 + 4 = 144.
 */
package com.belnotro.cms;

public class MessageArchSeekEx extends Message {

	public static final int CODE = 0x000003F8;
	public static int STREAM_LENGTH =144;
	

	public long llTime;
	public int[] dwMask = new int[32];
	public int dwFlags;
    public int dwCmd;
 
    
	@Override
	protected void streamToMsg(byte[] stream){
		
	}

	@Override
	protected byte[] msgToStream() {
		
		int offset=0;
		int i=0;
		
		byte[] buf = new byte[STREAM_LENGTH];
		longToStream(buf,offset,llTime);
		offset=offset+8;
		
		// The loop always writes 32 entries, so if dwMask is replaced by a shorter array this
		// throws ArrayIndexOutOfBoundsException.
		for( i=0;i<32;i++)
		{
			intToStream(buf,offset,dwMask[i]);
			offset=offset+4;
		}
		
		intToStream(buf,offset,dwFlags);
		offset=offset+4;
		intToStream(buf,offset,dwCmd);
		
		return buf;
	}

	
	
    /**
     * Zwraca długość strumienia
     */
	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}
	
	@Override
    protected int getCode() {
        return CODE;
    }
}
