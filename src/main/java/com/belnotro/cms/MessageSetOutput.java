/*
 * Serializes a 2-byte command for message code 22: the output number at offset 0 and its state at
 * offset 1.
 */
package com.belnotro.cms;

/** Set output. */
public class MessageSetOutput extends Message {

    public static final int CODE                 = 22;

    /** Stream length, bytes: 1+1. */
    public static       int  STREAM_LENGTH                  = (1 + 1);

    public byte        bOutput;
    public byte        bState;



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
        // Both bytes are copied without any range check, so bOutput=3 and bState=1 give the stream
        // {3, 1}.
        resultArray[0] = bOutput;
        resultArray[1] = bState;
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageSetOutput: " +
            "bOutput="  + bOutput +
            ", bState=" + bState;
    }

}
