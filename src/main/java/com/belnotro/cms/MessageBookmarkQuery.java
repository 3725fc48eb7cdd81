/*
 * Encodes an outgoing 9-byte request with code 19: one type byte at offset 0, then the long
 * llTime. Incoming bytes are ignored.
 */
package com.belnotro.cms;

public class MessageBookmarkQuery extends Message{
    
    static public final int CODE = 19;
    
    @Override
    protected int getCode() {
        return CODE;
    }
    
    public byte bType;
    public long llTime;
    
    @Override
    protected void streamToMsg(byte[] buf)
    {
    }
    
    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        buf[0] = bType;
        // llTime starts right after the type byte and fills bytes 1 to 8 of the 9-byte buffer.
        longToStream(buf,1,llTime);
        return buf;
    }
    
    static public int STREAM_LENGTH = 9;
    
    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }
    
    @Override
    public String toString() {
        return "MessageBookmarkQuery";
    }
}
