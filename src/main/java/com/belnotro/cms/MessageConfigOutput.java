package com.belnotro.cms;

import java.io.UnsupportedEncodingException;

public class MessageConfigOutput extends Message{

    static public final int CODE = 9;
    
    @Override
    protected int getCode() {
        return CODE;
    }
    
    public byte dwOutputNr;
    public String dwOutputName;
            
    @Override
    protected void streamToMsg(byte[] buf) 
    {
        dwOutputNr = buf[0];        
        try 
        {
            int iLen = 0;            
            while (iLen < STRING_LENGTH) {                
                if (buf[1+iLen] == 0) break;                
                ++iLen;
            }            
            dwOutputName = new String(buf, 1, iLen, CMS_Settings.CHARSET_NAME);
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
        return new String("MessageConfigOutput: dwOutputNr="+dwOutputNr+", dwOutputName="+dwOutputName);
    }
}
