/*
 * Encodes an outgoing 2-byte request with code 5 that names a configuration type and an item.
 * Nothing is decoded from incoming bytes.
 */
package com.belnotro.cms;

public class MessageConfigGet extends Message {

    static public final int CODE = 5;

    @Override
    protected int getCode() {
        return CODE;
    }
    
    /**
     * These values are meant for bType. Nothing checks bType, so any byte is sent as given.
     */
    static public final byte CONFIG_CAM = 0x01;
    static public final byte CONFIG_INPUT = 0x02;
    static public final byte CONFIG_OUTPUT = 0x03;
    static public final byte CONFIG_IO = 0x04;
    
    public byte bType;
    public byte bItem;
    
    @Override
    protected void streamToMsg(byte[] buf) 
    {
    }

    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        // The layout is bType at offset 0, then bItem at offset 1.
        buf[0] = bType;
        buf[1] = bItem;
        return buf;
    }

    static public final int STREAM_LENGTH = 2;
        
    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }
    
    @Override
    public String toString() {
        return "MessageConfigGet: bType="+bType+", bItem="+bItem;
    }
}
