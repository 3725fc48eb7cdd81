/*
 * Builds a 52-byte PTZ command for message code 24. msgToStream writes the camera number and the
 * command type as 2-byte shorts at offsets 0 and 2. It then writes six 8-byte doubles at offsets 4
 * to 44, in field order. The byte constants name command types and move or zoom directions, and
 * the double constants name speed levels. The class writes whatever values the fields hold and
 * makes no check that they match any constant.
 */
package com.belnotro.cms;

/** PTZ commands message. */
public class MessagePTZ extends Message {

    public static final int     CODE                           = 24;
    
    public static final byte DOME_CMD_UNKNOWN               = 0x00;
    
    /** 1 */
    public static final byte DOME_CMD_MOVE                  = 0x01;
    
    /** 2 */
    public static final byte DOME_CMD_STEP                  = 0x02;
    
    /** 11 */
    public static final byte DOME_CMD_RECALL_POS            = 0x0B;
    
    /** 6 */
    public static final byte DOME_CMD_ZOOM                  = 0x06;
    
    /** 45 */
    public static final byte DOME_CMD_ZOOM_STEP             = 0x2D;
    
    /** 0 */
    public static final byte MOVE_LEFT                      = 0x00;
    
    /** 1 */
    public static final byte MOVE_RIGHT                     = 0x01;
    
    /** 2 */
    public static final byte MOVE_UP                        = 0x02;
    
    /** 3 */
    public static final byte MOVE_DOWN                      = 0x03;
    
    /** 4 */
    public static final byte ZOOM_IN                        = 0x04;
    
    /** 5 */
    public static final byte ZOOM_OUT                       = 0x05;
    
    /** Stream length, bytes: 2*2+6*8. */
    public static       int  STREAM_LENGTH                  = (2*2+6*8);
    
    /**
     * SPEED_FAST and SPEED_3 are both 1.0, so either one produces identical bytes when written
     * into a value field.
     */
    public static final double SPEED_FAST  = (1.0);
    public static final double SPEED_SLOW  = (0.5);
    public static final double SPEED_1     = (0.3);
    public static final double SPEED_2     = (0.8);
    public static final double SPEED_3     = (1.0);
    public static final double SPEED_4     = (2.0);

    public short nrCam;    // Feld fuer Kameranummer
    public short wType;    //Command Type
    /**
     * The six doubles have no fixed meaning inside this class. Each is copied unchanged into its
     * own 8-byte slot, from value1 at offset 4 through value6 at offset 44.
     */
    public double value1;
    public double value2;
    public double value3;
    public double value4;
    public double value5;
    public double value6;
    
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
        // After the two 2-byte shorts the offsets step by 8: 4, 12, 20, 28, 36, 44. The last
        // double ends at 52, which matches STREAM_LENGTH = 2*2 + 6*8.
        byte[] resultArray = new byte[STREAM_LENGTH];
        shortToStream(resultArray, 0,  nrCam);
        shortToStream(resultArray, 2,  wType);
        doubleToStream(resultArray, 4,  value1);
        doubleToStream(resultArray, 12, value2);
        doubleToStream(resultArray, 20, value3);
        doubleToStream(resultArray, 28, value4);
        doubleToStream (resultArray, 36, value5);
        doubleToStream(resultArray, 44, value6);
        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessagePTZ";
    }

}
