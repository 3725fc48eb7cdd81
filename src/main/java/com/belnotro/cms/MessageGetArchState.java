/*
 * Encodes an outgoing 4-byte request with code 26 that carries a single int, iCode. Incoming bytes
 * are ignored.
 */
package com.belnotro.cms;

public class MessageGetArchState extends Message {

    static public final int CODE = 26;

    @Override
    protected int getCode() {
        return CODE;
    }

    public int	iCode;

    @Override
    protected void streamToMsg(byte[] buf)
    {

    }

    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        // iCode fills the whole buffer from offset 0.
        intToStream(buf, 0, iCode);
        return buf;
    }

    static public final int STREAM_LENGTH = 4;

    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }

    @Override
    public String toString() {
        return "MessageGetArchState: bType="+iCode;
    }
}
