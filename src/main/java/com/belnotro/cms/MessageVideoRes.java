/*
 * Serializes a 5-byte resolution command for code 21: bSize goes unchanged into offset 0, then the
 * reserved integer starts at offset 1.
 */
package com.belnotro.cms;

/** Set video resolution. */
public class MessageVideoRes extends Message {

    public static final int   CODE    = 21;

    /** Stream length, bytes: 1+4. */
    public static       int   STREAM_LENGTH = 1+4;

    public byte        bSize;
    public int         dwReserved;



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
        // Unlike MessageVideoFps, the size byte is sent as is, with no mapping, so bSize=2 puts
        // 0x02 on the wire.
        resultArray[0] = bSize;
        intToStream(resultArray, 1, dwReserved);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageVideoRes: " + "bSize=" + bSize +
            ", " + "dwReserved=" + dwReserved;
    }

}
