/*
 * Serializes a 5-byte command for message code 30: one enable byte at offset 0, followed by a
 * 4-byte reserved integer at offset 1.
 */
package com.belnotro.cms;

public class MessageRecStateCmd extends Message {

    public static final int               CODE         = 30;

    /** Stream length, bytes: 1+4. */
    public static final int     STREAM_LENGTH = 1+4;
    

    public byte                    bEnable;

    public int                     dwReserved;



    @Override
    protected int getCode() {
        return CODE;
    }



    @Override
    protected void streamToMsg(byte[] in) {
      //not implemented
    }



    @Override
    protected byte[] msgToStream() {
        byte[] resultArray = new byte[STREAM_LENGTH];
        // The byte is copied unchanged, so any value, not just 0 or 1, reaches the stream. The
        // integer after it starts at offset 1 with no padding in between.
        resultArray[0] = bEnable;
        intToStream(resultArray, 1, dwReserved);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageRecStateCmd: ";
    }

}
