/*
 * Decodes an incoming frame message with code 1014 whose 64-byte header carries stream and
 * position fields before the image bytes. Three ints sit at offsets 0, 4 and 8, three longs at 16,
 * 24 and 32, then five ints from 40 to 56; bytes 12 to 15 and 60 to 63 are not read. As in
 * MessageFrame, the payload offset depends on the codec returned by CMS.pCMS, and loadStream
 * parses the whole buffer it is given.
 */
package com.belnotro.cms;

public class MessageFrame2 extends Message {
    
    static public final int CODE = 1014;
    
    @Override
    protected int getCode() {
        return CODE;
    }
    /**
     * These are the same flag values as in MessageFrame. dwType, read as a whole int at offset 52,
     * can be tested against them.
     */
    public static final short KEY_FRAME = 1;
    public static final short DELTA_FRAME = 2;
    public static final short FAULT_FRAME = 4;
    public static final short BUFF_FRAME = 8;
    public static final short VIDEO_FRAME = 16;
    public static final short ARCH_FRAME = 32;
    public static final short REC_FRAME = 64;
    public static final short LAST_FRAME = 128;

    public int nStream;
    public int nCurrStream;
    public int nNextStream;

    public long llPos;
    public long llCurrPos;
    public long llNextPos;

    public int dwReserved;
    public int dwCmd;
    public int dwNum;

    public int dwType;
    public int dwSize;

    public byte[] img;
 

    @Override
    protected void streamToMsg(byte[] buf) {
                
        nStream = streamToInt(buf, 0);
        nCurrStream = streamToInt(buf, 4);
        nNextStream = streamToInt(buf, 8);
        llPos = streamToLong(buf, 16);
        llCurrPos = streamToLong(buf, 24);
        llNextPos = streamToLong(buf, 32);
        dwReserved = streamToInt(buf, 40);
        dwCmd = streamToInt(buf, 44);
        dwNum = streamToInt(buf, 48);
        dwType = streamToInt(buf, 52);
        dwSize = streamToInt(buf, 56);

        
        int nPosIn = 64;
        // codec 2 frames carry 8 extra header bytes
        if(CMS.pCMS.getCurrentConCodec() == MessageVideoCodec.MJPEG){
            nPosIn = 72;
        }
                
        // The dwSize read at offset 56 is replaced by the length after the header. A 1064-byte
        // buffer gives 1000 bytes, or 992 with MJPEG, where copying starts at 72.
        dwSize = buf.length - nPosIn;
        img   = new byte[dwSize];
        System.arraycopy(buf, nPosIn, img, 0, dwSize);

    }

    @Override
    public void loadStream(int iSize, byte[] buf) {
        streamToMsg(buf);
    }

    @Override
    protected byte[] msgToStream() {
        return null;
    }

    static public int STREAM_LENGTH = 21;

    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }

    @Override
    public String toString() {
        return "MessageFrame2: llTime=";
    }
}
