/*
 * Serializes two quality integers for message code 12 into an 8-byte block. The key quality goes
 * at offset 0 and the delta quality at offset 4.
 */
package com.belnotro.cms;

/** This messages contains quality parameters. */
public class MessageQuality extends Message {

    public static final int   CODE                 = 12;

    /** Stream length, bytes: 4*2. */
    public static int  STREAM_LENGTH = (4 * 2);

    public int         iDeltaQuality;
    public int         iKeyQuality;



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
        // iKeyQuality is written first even though iDeltaQuality is declared first. Only the wire
        // order matters to the receiver, so swapping these two lines would swap the values it
        // reads.
        intToStream(resultArray, 0, iKeyQuality);
        intToStream(resultArray, 4, iDeltaQuality);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageQuality: " +
            "iKeyQuality="   + iKeyQuality +
            ", iDeltaQuality=" + iDeltaQuality;
    }

}
