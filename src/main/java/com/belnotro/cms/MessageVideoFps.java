/*
 * Serializes a 5-byte frame-rate command for code 22: a single rate byte at offset 0, followed by
 * a reserved integer at offset 1. The byte sent is not bFps itself. msgToStream chooses it from a
 * small table keyed by bFps.
 */
package com.belnotro.cms;

/** Set the frame rate. */
public class MessageVideoFps extends Message {

    public static final int   CODE  = 22;

    /** Stream length, bytes: 1+4. */
    public static       int   STREAM_LENGTH           = (1 + 4);

    public byte        bFps;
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
        // map the rate index to its wire value
        switch(bFps) {
            // Indices 0 to 4 give the doubling values 1, 2, 4, 8 and 16, so bFps=3 sends 0x08.
            // Index 5 sends 0. Any other value matches no case and also leaves byte 0 at 0,
            // because a new array starts zeroed.
            case 0: resultArray[0] = 0x1; break;
            case 1: resultArray[0] = 0x2; break;
            case 2: resultArray[0] = 0x4; break;
            case 3: resultArray[0] = 0x8; break;
            case 4: resultArray[0] = 0x10; break;
            case 5: resultArray[0] = 0x0; break;
        }
        intToStream(resultArray, 1, dwReserved);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageVideoFps: " + "bFps=" + bFps +
                ", " + "dwReserved=" + dwReserved;
    }

}
