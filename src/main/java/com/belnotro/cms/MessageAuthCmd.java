package com.belnotro.cms;

import java.io.UnsupportedEncodingException;

/**
 * Messages sent by the DVR at connection time.
 * 
 */
public class MessageAuthCmd extends Message {

	
	public static final int CODE = 0x00000015;
	public static final byte CURR_PROTOCOL_VERSION = 0x05;
	public static final byte CURR_SUB_PROTOCOL_VERSION = 0x01;
	/**
	 * Layout: 9 ints (36 bytes) followed by a 30-byte name, for 66 bytes in total, the same as
	 * MessageAuth.
	 */
	public static int STREAM_LENGTH =66;
	private static final int STRING_LENGTH =30;
	public int dwArchSoundAccess;
	public int dwProtocol;
	public long dwCamAccess;
	public int dwArchCamAccess;
    public int dwInputAccess;
    public int dwOutputAccess;
    public int dwSubProtocol;
    public int dwStatus;
    public int dwLiveSound;
    public String szServerName;
    
    
    /**
     * Default constructor
     */
    public MessageAuthCmd() {
    }

    
    /**
     * Checks if the current user has the rights to see the given camera live.
     *
     * @param camNum the camera number (bit index in the access mask)
     *
     * @return <code>true</code> if the user has the rights to see this camera
     */
    public boolean getCamAccess(int camNum) {
        // Bit camNum of the 32-bit live-camera mask. The shift is done in int before widening to
        // long.
        return ((dwCamAccess & 1 << camNum) != 0L);
    }


	@Override
	protected void streamToMsg(byte[] stream) {
		int offset=0;
		
		dwArchSoundAccess=streamToInt(stream, offset);
		offset=offset+4;
		dwProtocol=streamToInt(stream, offset);
		offset=offset+4;
		// Read as unsigned so that bit 31 is kept as a positive long.
		dwCamAccess=streamToLong4(stream, offset);
		offset=offset+4;
		dwArchCamAccess=streamToInt(stream, offset);
		offset=offset+4;
		dwInputAccess=streamToInt(stream, offset);
		offset=offset+4;
		dwOutputAccess=streamToInt(stream, offset);
		offset=offset+4;
		dwSubProtocol=streamToInt(stream, offset);
		offset=offset+4;
		dwStatus=streamToInt(stream, offset);
		offset=offset+4;
		dwLiveSound=streamToInt(stream, offset);
		offset=offset+4;
		try {
			// The name is decoded from a fixed 30 bytes. If the charset is unsupported,
			// szServerName keeps its previous value.
			szServerName = new String(stream,offset,STRING_LENGTH,CMS_Settings.CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
		}
		

	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageAuthCmd: ");
		return (buf.toString());
	}
	
	@Override
    protected int getCode() {
        return CODE;
    }
	
	@Override
	protected byte[] msgToStream() {

		return null;
	}
	
	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}

}
