/*
 * Decodes a fixed incoming message with code 32. The message is a 96-byte UTF-16LE string followed
 * by seven ints at four-byte steps from offset 96. Encoding is not supported, because msgToStream
 * returns null.
 */
package com.belnotro.cms;

import java.nio.charset.StandardCharsets;

public class MessageAuthMd5 extends Message {

    static public final int CODE = 32;

    @Override
    protected int getCode() {
        return CODE;
    }

    public String szRandMd5;
    public int dwProtocol;
    public int dwSubProtocol;

    public int dwReserved0;
    public int dwReserved1;
    public int dwReserved2;
    public int dwReserved3;
    public int dwReserved4;

    @Override
    protected void streamToMsg(byte[] buf)
    {
        // Bytes 0 to 95 decode as UTF-16LE, giving up to 48 chars. Any zero chars after the text
        // stay in the string.
        szRandMd5 = new String(buf, 0,96, StandardCharsets.UTF_16LE );
        dwProtocol = streamToInt(buf, 96);
        dwSubProtocol = streamToInt(buf, 100);
        dwReserved0 = streamToInt(buf, 104);
        dwReserved1 = streamToInt(buf, 108);
        dwReserved2 = streamToInt(buf, 112);
        dwReserved3 = streamToInt(buf, 116);
        dwReserved4 = streamToInt(buf, 120);
    }

    @Override
    protected byte[] msgToStream() {
        return null;
    }

    /**
     * 248/2 is 124, which is the 96 string bytes plus seven 4-byte ints ending at offset 124.
     */
    static public int STREAM_LENGTH = 248/2;

    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }

    @Override
    public String toString() {
        return "MessageAuthMd5: szRandMd5="+szRandMd5;
    }
}
