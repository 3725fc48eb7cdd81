/*
 * Decodes an incoming 35-byte camera description with code 6. It holds a camera byte, an int whose
 * low bit gives bDome, and a zero-terminated name of up to 30 bytes from offset 5, decoded with
 * CMS_Settings.CHARSET_NAME.
 */
package com.belnotro.cms;

import java.io.UnsupportedEncodingException;

public class MessageConfigCam extends Message {

    static public final int CODE = 6;

    @Override
    protected int getCode() {
        return CODE;
    }
    
    public boolean bDome;
    public byte bCam;
    public String szName;
    
    @Override
    protected void streamToMsg(byte[] buf) 
    {    
        bCam = buf[0];        
        // Only bit 0 of the int at offset 1 counts, so 3 yields true and 2 yields false.
        bDome = ((streamToInt(buf, 1) & 0x01) != 0);        
        try 
        {
            int iLen = 0;            
            // The scan stops at the first zero byte and is capped at 30 bytes, so a name filling
            // all 30 bytes is taken whole.
            while (iLen < STRING_LENGTH) {                
                if (buf[5+iLen] == 0) break;                
                ++iLen;
            }            
            // If the charset is unsupported, the exception is swallowed and szName keeps its
            // earlier value, which is null on a fresh object.
            szName = new String(buf, 5, iLen, CMS_Settings.CHARSET_NAME);
        } catch(UnsupportedEncodingException e){}        
    }

    @Override
    protected byte[] msgToStream() {
        return null;
    }
    
    private static final int STRING_LENGTH = 30;
    static public int STREAM_LENGTH = 5+STRING_LENGTH;
        
    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }
    
    @Override
    public String toString() {
        return "MessageConfigCam: bCam="+bCam+", bDome="+bDome+", szName="+szName;
    }
}
