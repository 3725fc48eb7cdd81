/*
 * Serializes a 16-byte message for code 40 that sets one camera image as enabled or disabled. The
 * camera number goes at offset 0, the enable value at 4, and two reserved words at 8 and 12.
 */
package com.belnotro.cms;

/** Set a camera image as disabled or enabled */
public class MessageVideoEnabled extends Message {

    public static final int   CODE         = 40;

    /** Stream length, bytes: 4*4. */
    public static       int   STREAM_LENGTH = (4 * 4);
    
    public int         nCam;
    /**
     * Held as an int and written unchanged into 4 bytes at offset 4, so any number stored here
     * reaches the stream.
     */
    public int         bEnabled;
    public int         dwReserved0;
    public int         dwReserved1;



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
        intToStream(resultArray, 0, nCam);
        intToStream(resultArray, 4, bEnabled);
        intToStream(resultArray, 8, dwReserved0);
        intToStream(resultArray, 12, dwReserved1);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageVideoEnabled:";
    }

}
