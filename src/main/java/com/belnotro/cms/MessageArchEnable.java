/*
 * Encodes a one-byte payload holding bState for sending. Message.toStream then puts the code and
 * length in front, giving 9 bytes on the wire. streamToMsg is empty, so loading a stream changes
 * no field.
 */
package com.belnotro.cms;

public class MessageArchEnable extends Message {

	public static final int CODE = 0x0000000F;
	
	public static final int STREAM_LENGTH =1;

	
	public byte bState;

	


	@Override
	protected void streamToMsg(byte[] stream) {
		
	}

	@Override
	protected byte[] msgToStream() {
		
		byte[] buf = new byte[STREAM_LENGTH];
		buf[0] = this.bState;
		return buf;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageArchEnable: ");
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
