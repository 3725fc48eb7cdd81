/*
 * Serializes a 44-byte message for code 44 as eleven 4-byte integers. They are the camera number,
 * nCx, nCy, then eight reserved words. getStreamLength reports that fixed length to the base
 * class.
 */
package com.belnotro.cms;

public class MessageVideoSize extends Message {

    public static final int   CODE      = 44;

    /** Stream length, bytes: 4*11. */
    public static       int   STREAM_LENGTH = ((4 * 11));

    public byte        bSize;
    public int         dwReserved;
    public int         nCam;
    public int         nCx;
    public int         nCy;
    public int         dwReserved1;
    public int         dwReserved2;
    public int         dwReserved3;
    public int         dwReserved4;
    public int         dwReserved5;
    public int         dwReserved6;
    public int         dwReserved7;
    public int         dwReserved8;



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
        // Offsets step by 4 from 0 to 40, in the order nCam, nCx, nCy, then dwReserved1 through
        // dwReserved8. The last integer ends at byte 44, equal to STREAM_LENGTH = 4*11. Adding
        // another written field therefore also means raising that 11.
        intToStream(resultArray, 0, nCam);
        intToStream(resultArray, 4, nCx);
        intToStream(resultArray, 8, nCy);
        intToStream(resultArray, 12, dwReserved1);
        intToStream(resultArray, 16, dwReserved2);
        intToStream(resultArray, 20, dwReserved3);
        intToStream(resultArray, 24, dwReserved4);
        intToStream(resultArray, 28, dwReserved5);
        intToStream(resultArray, 32, dwReserved6);
        intToStream(resultArray, 36, dwReserved7);
        intToStream(resultArray, 40, dwReserved8);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageVideoSize";
    }

}
