/*
 * Sends and reads a 1-byte message with code 10, in which the single reserved byte is the whole
 * payload in both directions.
 */
package com.belnotro.cms;

public class MessageKeepAlive extends Message {

    static public final int CODE = 10;

    @Override
    protected int getCode() {
        return CODE;
    }
    
    public byte bReserved;
    
    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        buf[0] = bReserved;
        return buf;
    }
    
    @Override
    protected void streamToMsg(byte[] buf) {
        bReserved = buf[0];
    }
    
    static public int STREAM_LENGTH = 1;
    
    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }
    
    @Override
    public String toString() {
        return "MessageKeepAlive: bReserved="+bReserved;
    }
}
