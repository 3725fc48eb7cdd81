/*
 * Decodes an 8-byte notification for message code 10 into two integers: streamToMsg reads dwCode
 * from offset 0 and dwParam from offset 4 of the incoming array. The SERVER_NOTIFY constants list
 * byte values from 10 to 23, with 20 declared after 21. Nothing in this class compares dwCode with
 * those constants, so the decoded numbers are kept exactly as read. getStreamLength tells the base
 * class how many bytes belong to this message.
 */
package com.belnotro.cms;

public class MessageNotify extends Message {

    public static final int  CODE                          = 10;
    
    /** 10 */
    public static final byte SERVER_NOTIFY_OUTPUT_ON         = 0x0A;
    
    /** 11 */
    public static final byte SERVER_NOTIFY_OUTPUT_OFF        = 0x0B;
    
    /** 12 */
    public static final byte SERVER_NOTIFY_INPUT_ALARM_ON    = 0x0C;
    
    /** 13 */
    public static final byte SERVER_NOTIFY_INPUT_ALARM_OFF   = 0x0D;
    
    /** 14 */
    public static final byte SERVER_NOTIFY_CAM_NAME_CONFIG   = 0x0E;
    
    /** 15 */
    public static final byte SERVER_NOTIFY_KEEP_ALIVE        = 0x0F;
    
    /** 16 */
    public static final byte SERVER_NOTIFY_REC_STATE         = 0x10;
    
    /** 17 */
    public static final byte SERVER_NOTIFY_WARNING           = 0x11;
    
    /** 18 */
    public static final byte SERVER_NOTIFY_AUTOPAN_ON        = 0x12;
    
    /** 19 */
    public static final byte SERVER_NOTIFY_AUTOPAN_OFF       = 0x13;
    
    /** 21 */
    public static final byte SERVER_NOTIFY_MANUAL_REC_ON     = 0x15;
    
    /** 20 */
    public static final byte SERVER_NOTIFY_MANUAL_REC_OFF    = 0x14;
    
    /** 22 */
    public static final byte SERVER_NOTIFY_INPUT_STATE_ON    = 0x16;
    
    /** 23 */
    public static final byte SERVER_NOTIFY_INPUT_STATE_OFF   = 0x17;

    /** Stream length, bytes: (4*2). */
    public static final int   STREAM_LENGTH           = (4 * 2);

    /**
     * Set only by streamToMsg in this class, so it stays 0 on a fresh instance until a stream has
     * been decoded.
     */
    public int                   dwCode;
    public int                   dwParam;



    @Override
    protected int getCode() {
        return CODE;
    }



    /**
     * Expects in to hold at least STREAM_LENGTH (8) bytes. Both fields are overwritten on each
     * call, so decoding into a reused instance replaces the earlier values completely.
     */
    @Override
    protected void streamToMsg(byte[] in) {
        dwCode         = streamToInt(in, 0);
        dwParam        = streamToInt(in, 4);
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
        return "MessageNotify: " +
            "dwCode="         + dwCode +
            ", dwParam=" + dwParam;
    }

}
