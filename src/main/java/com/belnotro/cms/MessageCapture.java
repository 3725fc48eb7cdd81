/*
 * Encodes an outgoing 4-byte message with code 11 that carries an on/off flag. Incoming bytes are
 * ignored.
 */
package com.belnotro.cms;

public class MessageCapture extends Message {
    
    static public final int CODE = 11;
    
    @Override
    protected int getCode() {
        return CODE;
    }
    
    public boolean bEnable;
    
    @Override
    protected void streamToMsg(byte[] buf)
    {
    }
    
    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        // The boolean is sent as the int 1 for true and 0 for false, and it fills the whole 4-byte
        // buffer.
        if (bEnable) {
            intToStream(buf,0,1);
        } else {
            intToStream(buf,0,0);
        }
        return buf;
    }
    
    static public int STREAM_LENGTH = 4;
    
    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }
    
    @Override
    public String toString() {
        return "MessageCapture: bEnable="+bEnable;
    }
}
