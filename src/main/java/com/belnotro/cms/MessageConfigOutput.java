/*
 * Decodes an incoming 31-byte message with code 9: an output number byte and a name of up to 30
 * bytes from offset 1, decoded with CMS_Settings.CHARSET_NAME. msgToStream returns null, so this
 * message is not sent.
 */
package com.belnotro.cms;

import java.io.UnsupportedEncodingException;

public class MessageConfigOutput extends Message{

    static public final int CODE = 9;
    
    @Override
    protected int getCode() {
        return CODE;
    }
    
    public byte bOutput;
    public String szName;
            
    @Override
    protected void streamToMsg(byte[] buf) 
    {
        bOutput = buf[0];        
        try 
        {
            // The name's length is counted up to the first zero byte, capped at 30, so a fully
            // used field has no terminator.
            int iLen = 0;            
            while (iLen < STRING_LENGTH) {                
                if (buf[1+iLen] == 0) break;                
                ++iLen;
            }            
            // If the charset name is unsupported, the exception is swallowed and szName keeps its
            // previous value.
            szName = new String(buf, 1, iLen, CMS_Settings.CHARSET_NAME);
        } catch(UnsupportedEncodingException e){} 
    }
    
    private static final int STRING_LENGTH = 30;
    static public final int STREAM_LENGTH = 1+STRING_LENGTH;
        
    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }

    @Override
    protected byte[] msgToStream() {
        return null;
    }
    
    @Override
    public String toString() {
        return "MessageConfigOutput: bOutput="+bOutput+", szName="+szName;
    }
}
