/*
 * Decodes an incoming 85-byte reply with code 33: an item byte, an int parameter at offset 1, and
 * ten longs. msgToStream returns null, so the reply is read only.
 */
package com.belnotro.cms;

public class MessageGetTimeReplay extends Message {

    static public final int CODE = 33;

    @Override
    protected int getCode() {
        return CODE;
    }

    public byte	bItem;
    public int		dwParam;

    public long llTime1;
    public long llTime2;
    public long llTime3;
    public long llTime4;
    public long llTime5;
    public long llTime6;
    public long llTime7;
    public long llTime8;
    public long llTime9;
    public long llTime10;

    @Override
    protected void streamToMsg(byte[] buf)
    {
        bItem = buf[0];
        dwParam = streamToInt(buf, 1);        
        // The ten longs follow in order at 8-byte steps from offset 5. llTime10 starts at 5 + 9*8
        // = 77 and ends at 85, which is STREAM_LENGTH.
        llTime1 = streamToLong(buf, 5);
        llTime2  = streamToLong(buf, 13);
        llTime3  = streamToLong(buf, 21);
        llTime4  = streamToLong(buf, 29);
        llTime5  = streamToLong(buf, 37);
        llTime6  = streamToLong(buf, 45);
        llTime7  = streamToLong(buf, 53);
        llTime8  = streamToLong(buf, 61);
        llTime9  = streamToLong(buf, 69);
        llTime10  = streamToLong(buf, 77);
    }

    @Override
    protected byte[] msgToStream() {
        return null;
    }
    
    public static final int STREAM_LENGTH = 85;
    
    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }
    
    @Override
    public String toString() {
        return "MessageGetTimeReplay: ";
    }
}
