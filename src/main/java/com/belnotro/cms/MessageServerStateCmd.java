/*
 * Serializes a server-state command for message code 41 as three 4-byte integers, 12 bytes in all.
 * dwState goes at offset 0 and the two reserved words at offsets 4 and 8. A fresh instance sends
 * zero in every field until the fields are set.
 */
package com.belnotro.cms;

/** Message to server - set server state. */
public class MessageServerStateCmd extends Message {

    public static final int   CODE         = 41;

    /** Stream length, bytes: 4*3.*/
    public static final int   STREAM_LENGTH = (4 * 3);

    public int         dwState;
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
        // The wire order is state, reserved0, reserved1. Offsets step by 4 so the three values
        // fill exactly STREAM_LENGTH bytes.
        intToStream(resultArray, 0, dwState);
        intToStream(resultArray, 4, dwReserved0);
        intToStream(resultArray, 8, dwReserved1);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageServerStateCmd";
    }

}
