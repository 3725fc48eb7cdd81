/*
 * Encodes an outgoing 224-byte message with code 44: two UTF-16LE strings of up to 96 bytes each
 * at offsets 0 and 96, then eight ints from offset 192 to 220. Incoming bytes are ignored.
 */
package com.belnotro.cms;

import java.nio.charset.StandardCharsets;

public class MessageLoginControlMd5 extends Message {

    static public final int CODE = 44;

    @Override
    protected int getCode() {
        return CODE;
    }

    public String szLogin;
    public String szAuthMd5;
    public int dwProtocol;
    public int dwSubProtocol;

    public int dwReserved0;
    public int dwReserved1;
    public int dwReserved2;
    public int dwReserved3;
    public int dwReserved4;

    public int dwFlags;

    @Override
    protected void streamToMsg(byte[] buf) {
    }

    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        // szLogin and szAuthMd5 must be non-null, because getBytes is called on them directly.
        // Longer strings are cut at 96 bytes, which is 48 chars.
        byte[] b = szLogin.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(b, 0, buf, 0, Math.min(b.length, 96));

        b = szAuthMd5.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(b, 0, buf, 48*2, Math.min(b.length, 96));

        // 96*2 is 192, the end of the two string fields. The eight ints follow at 4-byte steps,
        // with dwFlags last at 220.
        intToStream(buf, 96*2, dwProtocol);
        intToStream(buf, 96*2+4, dwSubProtocol);
        intToStream(buf, 96*2+8, dwReserved0);
        intToStream(buf, 96*2+12, dwReserved1);
        intToStream(buf, 96*2+16, dwReserved2);
        intToStream(buf, 96*2+20, dwReserved3);
        intToStream(buf, 96*2+24, dwReserved4);
        intToStream(buf, 96*2+28, dwFlags);

        return buf;
    }

    /**
     * 192 string bytes plus 32 bytes of ints gives 224.
     */
    static public int STREAM_LENGTH = (96*2+32);

    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }

    @Override
    public String toString() {
        return "MessageLoginControlMd5: szLogin=" + szLogin + ", szAuthMd5=" + szAuthMd5;
    }
}
