/*
 * Decodes a variable-length incoming message with code 20: a long at offset 0, a declared size int
 * at offset 8, and that many payload bytes from offset 12. loadStream ignores its size argument
 * and hands the whole received buffer to streamToMsg.
 */
package com.belnotro.cms;

public class MessageBookmarkTitle extends Message {

    static public final int CODE = 20;

    @Override
    protected int getCode() {
        return CODE;
    }
    public long llTime;
    public int iSize;
    public byte[] buf;

    @Override
    protected void streamToMsg(byte[] buf) {
        llTime = streamToLong(buf, 0);
        iSize = streamToInt(buf, 8);
        // The declared size is clamped to the bytes actually present after the 12-byte header.
        // With a 50-byte buffer and iSize 100 or -1, iSize becomes 38.
        int iAvailable = Math.max(0, buf.length - (8 + 4));
        if (iSize < 0 || iSize > iAvailable) {
            iSize = iAvailable;
        }
        this.buf = new byte[iSize];
        System.arraycopy(buf, 8 + 4, this.buf, 0, iSize);
    }

    @Override
    public void loadStream(int iSize, byte[] buf) {
        streamToMsg(buf);
    }

    @Override
    protected byte[] msgToStream() {
        return null;
    }

    static public int STREAM_LENGTH = 12;

    @Override
    protected int getStreamLength() {
        return MessageFrame.STREAM_LENGTH;
    }

    @Override
    public String toString() {
        return "MessageBookmarkTitle";
    }
}
