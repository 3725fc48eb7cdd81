/*
 * Serializes a 16-byte codec selection for message code 42 as four 4-byte integers: camera number,
 * codec, and two reserved words. The short constants number the codecs from 0 to 7. Because nCodec
 * is an int, a constant assigned to it widens without change; H264, for example, is sent as 5.
 */
package com.belnotro.cms;

/** Set the codecs of the cameras. */
public class MessageVideoCodec extends Message {

    public static final int   CODE      = 42;

    /** Stream length, bytes: 4*4. */
    public static       int   STREAM_LENGTH = (4 * 4);

    public static final short DJPEG      = 0;
    public static final short MPEG4      = 1;
    public static final short MJPEG      = 2;
    public static final short JPEG2K     = 3;
    public static final short H263       = 4;
    public static final short H264       = 5;
    public static final short H264_HIK   = 6;
    public static final short H263xY2    = 7;

    public int         nCam;
    public int         nCodec;
    public int         dwReserved1;
    public int         dwReserved2;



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
        // The order is nCam, nCodec, dwReserved1, dwReserved2 at offsets 0, 4, 8 and 12. nCodec is
        // written as given, with no check that it is one of the listed constants.
        intToStream(resultArray, 0, nCam);
        intToStream(resultArray, 4, nCodec);
        intToStream(resultArray, 8, dwReserved1);
        intToStream(resultArray, 12, dwReserved2);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageVideoCodec";
    }

}
