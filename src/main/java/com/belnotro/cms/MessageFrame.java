/*
 * Decodes an incoming video frame message with code 14: a 21-byte header with time, number,
 * command, camera, type flags and size, followed by image bytes copied into img. The payload start
 * and size depend on the connection codec read from CMS.pCMS, so that codec must already match the
 * connection the frame came from. loadStream passes the full buffer straight to streamToMsg.
 */
package com.belnotro.cms;

public class MessageFrame extends Message {

    static public final int CODE = 14;

    @Override
    protected int getCode() {
        return CODE;
    }

    /**
     * These are bit flags set to powers of two, so one bType can combine several; 17, for example,
     * is a key video frame.
     */
    public static final short KEY_FRAME = 1;
    public static final short DELTA_FRAME = 2;
    public static final short FAULT_FRAME = 4;
    public static final short BUFF_FRAME = 8;
    public static final short VIDEO_FRAME = 16;
    public static final short ARCH_FRAME = 32;
    public static final short REC_FRAME = 64;
    public static final short LAST_FRAME = 128;


    public long llTime;
    public short iNum;
    public int dwCmd;
    public byte bCam;

    public short bType;
  
    public int iSize;
    public byte[] img;

    @Override
    protected void streamToMsg(byte[] buf) {
        llTime = streamToLong(buf, 0);	
        iNum = streamToShort(buf,8);	
        dwCmd = streamToInt(buf,10);	
        bCam = buf[14];	
		// The type is a 2-byte short at offset 15, so the size int begins at offset 17 and the
		// payload at offset 21.
		bType = streamToShort(buf,15);
        iSize = streamToInt(buf, 17);
        // The payload size comes from the buffer length: a 1021-byte buffer gives 1000 image
        // bytes.
        iSize = buf.length - MessageFrame.STREAM_LENGTH;
        int nPosIn = 21;
        // codec 2 frames carry 8 extra header bytes
        if(CMS.pCMS.getCurrentConCodec() == MessageVideoCodec.MJPEG){
            // With MJPEG, a 1029-byte buffer gives 1029 - 21 - 8 = 1000 image bytes, copied from
            // offset 29.
            iSize -= 8;
            nPosIn = 29;
        }      
        img = new byte[iSize];
        System.arraycopy(buf, nPosIn, img, 0, iSize);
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
        return "MessageFrame: llTime=" + llTime + ", iNum=" + iNum
                + ", dwCmd=" + dwCmd + ", bCam=" + bCam + ", bType=" + bType + ", iSize=" + iSize + ", img.length=" + img.length;
    }
}
