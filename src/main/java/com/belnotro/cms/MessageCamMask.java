/*
 * Carries a camera mask with code 13 in both directions. The mask is a 4-byte field at offset 0,
 * written by long4ToStream and read back by streamToLong4.
 */
package com.belnotro.cms;

public class MessageCamMask extends Message {

    static public final int CODE = 13;

    @Override
    protected int getCode() {
        return CODE;
    }
    
    public long dwCamMask;

    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        long4ToStream(buf, 0, dwCamMask);
        return buf;
    }

    @Override
    protected void streamToMsg(byte[] buf) {
        dwCamMask = streamToLong4(buf, 0);
    }

    /**
     * Covers exactly the single 4-byte mask field.
     */
    static public int STREAM_LENGTH = 4;

    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }

    @Override
    public String toString() {
        return "MessageCamMask: dwCamMask="+dwCamMask;
    }
}
