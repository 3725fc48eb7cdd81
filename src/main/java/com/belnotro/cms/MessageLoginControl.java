/*
 * Converts a 60-byte control login message with code 20: a 30-byte login field followed by a
 * 30-byte password field. Decoding keeps all 30 bytes of each field, including zero padding, so
 * strings read back may end in zero chars.
 */
package com.belnotro.cms;

import java.io.UnsupportedEncodingException;

public class MessageLoginControl extends Message {

    static public final int CODE = 20;

    @Override
    protected int getCode() {
        return CODE;
    }
    
    public String szLogin;
    public String szPassword;
    
    @Override
    protected void streamToMsg(byte[] buf) {
        try 
        {
            szLogin = new String(buf, 0, STRING_LENGTH, CMS_Settings.CHARSET_NAME);
            // Unlike the login, the password is decoded with the platform default charset rather
            // than CMS_Settings.CHARSET_NAME.
            szPassword = new String(buf, STRING_LENGTH, STRING_LENGTH);
        } catch(UnsupportedEncodingException e){}
        
    }
    
    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        if (szLogin != null) {
            // The default-charset bytes are cut at 30. A 35-byte login keeps only its first 30
            // bytes, and a null login leaves the field all zeros.
            byte[] b = szLogin.getBytes();
            System.arraycopy(b, 0, buf, 0, Math.min(b.length, STRING_LENGTH));
        }
        
        if (szPassword != null) {
            byte[] b = szPassword.getBytes();
            System.arraycopy(b, 0, buf, STRING_LENGTH, Math.min(b.length, STRING_LENGTH));
        }
        return buf;
    }
    
    static private final int STRING_LENGTH = 30;
    static public int STREAM_LENGTH = 2*STRING_LENGTH;
    
    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }
    
    @Override
    public String toString() {
        return "MessageLoginControl: szLogin="+szLogin+", szPassword="+szPassword;
    }
}
