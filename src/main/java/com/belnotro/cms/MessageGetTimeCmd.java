/*
 * Encodes an outgoing 5-byte request with code 32: an input byte at offset 0, then an int
 * parameter. Nothing is decoded from incoming bytes.
 */
package com.belnotro.cms;

public class MessageGetTimeCmd extends Message {

    static public final int CODE = 32;

    @Override
    protected int getCode() {
        return CODE;
    }

    public byte	bInput;
    public int		dwParam;

    @Override
    protected void streamToMsg(byte[] buf)
    {

    }

    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        buf[0] = bInput;
        // The int starts right after the single input byte, at offset 1, and fills bytes 1 to 4.
        intToStream(buf, 1, dwParam);
        return buf;
    }

    static public final int STREAM_LENGTH = 5;

    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }

    @Override
    public String toString() {
        return "MessageGetTimeCmd: ";
    }
}
