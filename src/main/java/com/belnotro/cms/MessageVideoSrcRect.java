/*
 * Serializes a 36-byte source-rectangle message for code 46 as nine 4-byte integers. They are the
 * camera number, the four rectangle values nSrcPx, nSrcPy, nSrcCx and nSrcCy, a flags word, and
 * three reserved words.
 */
package com.belnotro.cms;

public class MessageVideoSrcRect extends Message {

    public static final int   CODE             = 46;

    /** Stream length, bytes: 4*9. */
    public static       int   STREAM_LENGTH    = (4 * 9);
    
    /** 1 */
    public static final byte SRC_ABSOLUTE      = 0x01;
    
    /** 0 */
    public static final byte SRC_NORMALIZED    = 0x00;

    public int         nCam;
    public int         nSrcPx;
    public int         nSrcPy;
    public int         nSrcCx;
    public int         nSrcCy;
    /**
     * Written at offset 20. The class declares SRC_ABSOLUTE (1) and SRC_NORMALIZED (0), but it
     * writes whatever int is stored here, so a fresh instance sends 0.
     */
    public int         dwFlags;
    public int         dwReserved1;
    public int         dwReserved2;
    public int         dwReserved3;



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
        // Offsets run from 0 to 32 in steps of 4, giving 36 bytes in all. The four rectangle
        // values sit at 4, 8, 12 and 16, directly after the camera number.
        intToStream(resultArray, 0, nCam);
        intToStream(resultArray, 4, nSrcPx);
        intToStream(resultArray, 8, nSrcPy);
        intToStream(resultArray, 12, nSrcCx);
        intToStream(resultArray, 16, nSrcCy);
        intToStream(resultArray, 20, dwFlags);
        intToStream(resultArray, 24, dwReserved1);
        intToStream(resultArray, 28, dwReserved2);
        intToStream(resultArray, 32, dwReserved3);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        // Only the camera number is reported; the rectangle and flag values do not appear in this
        // text.
        return "MessageVideoSrcRect: " +
            "camera="  + nCam;
    }

}
