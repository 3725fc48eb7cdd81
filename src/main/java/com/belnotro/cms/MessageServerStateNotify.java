/*
 * Decodes a 28-byte server-state notification for message code 43 into seven integers, read at
 * 4-byte steps. The order is motion, sound, signal, recorded sound, recorded video, then two
 * reserved words. In this class, streamToMsg is the only code that sets these fields.
 */
package com.belnotro.cms;

/** Notification of server state. */
public class MessageServerStateNotify extends Message {

    public static final int    CODE          = 43;

    /** Stream length, bytes: 4*7.*/
    public static final int    STREAM_LENGTH = (4 * 7);

    public int          dwMotion;
    public int          dwSound;
    public int          dwSignal;
    public int          dwRecSound;
    public int          dwRecVideo;
    public int          dwReserved0;
    public int          dwReserved1;



    @Override
    protected int getCode() {
        return CODE;
    }



    @Override
    protected void streamToMsg(byte[] in) {
        dwMotion    = streamToInt(in, 0);
        dwSound     = streamToInt(in, 4);
        dwSignal    = streamToInt(in, 8);
        dwRecSound  = streamToInt(in, 12);
        dwRecVideo  = streamToInt(in, 16);
        dwReserved0 = streamToInt(in, 20);
        dwReserved1 = streamToInt(in, 24);
    }



    @Override
    protected byte[] msgToStream() {
      //not implemented
        return null;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageServerStateNotify";
    }

}
