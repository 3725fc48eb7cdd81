/*
 * Decodes an incoming 8-byte message with code 7 that holds two ints: the input state at offset 0
 * and the output state at offset 4. Encoding returns null.
 */
package com.belnotro.cms;

public class MessageConfigIO extends Message {

    static public final int CODE = 7;

    @Override
    protected int getCode() {
        return CODE;
    }
    
    /**
     * Both states are kept as whole ints, and their bits are not interpreted here.
     */
    public int dwInputState;
    public int dwOutputState;
    
    @Override
    protected void streamToMsg(byte[] buf) 
    {
        dwInputState = streamToInt(buf,0);
        dwOutputState = streamToInt(buf,4);
    }
    
    static public final int STREAM_LENGTH = 8;
        
    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }

    @Override
    protected byte[] msgToStream() {
        return null;
    }
    
    @Override
    public String toString() {
        return "MessageConfigIO: dwInputState="+dwInputState+", dwOutputState="+dwOutputState;
    }
}
