/*
 * Serializes a login request for message code 31 into a fixed 224-byte block. msgToStream lays out
 * two 96-byte UTF-16LE text fields, with the login at offset 0 and the authorization string at
 * offset 96. Eight 4-byte integers follow from offset 192: protocol, sub-protocol, five reserved
 * words and the flags. getCode and getStreamLength report that code and length to the Message base
 * class. Both strings must be set before serializing.
 */
package com.belnotro.cms;

import java.nio.charset.StandardCharsets;

/** Login message with MD5 authorization information. */
public class MessageLoginMd5 extends Message {

    public static final int     CODE                           = 31;

    /** 64 */
    public static final byte CAM32                          = 0x40;
    
    /** 8 */
    public static final byte KEY_FRAMES                     = 0x08;
    
    /** 4 */
    public static final byte AUTH_DATA                      = 0x04;
    
    /** 2 */
    public static final byte NO_FRAME_BUFFER                = 0x02;
   
    /** 1 */
    public static final byte SINGLE_DISPLAY                 = 0x01;

    /** Stream length, bytes: 96+96+(8*4). */
    public static       int  STREAM_LENGTH                  = (96 + 96 + (8*4));

    public int             dwProtocol;
    public int             dwSubProtocol;
    public int             dwReserved0;
    public int             dwReserved1;
    public int             dwReserved2;
    public int             dwReserved3;
    public int             dwReserved4;
    /**
     * Written last, at offset 220. The flag constants above are distinct single bits, so combining
     * them with OR keeps each one readable; for example 0x08 | 0x04 = 0x0C.
     */
    public int             dwFlags;
    public String          szLogin;
    public String          szAuthMd5;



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
        // UTF-16LE takes two bytes per character, so "admin" becomes 10 bytes and bytes 10 to 95
        // stay zero. Text of 48 or more characters fills the whole field and is cut at 96 bytes. A
        // null szLogin throws NullPointerException here.
        byte[] login       = szLogin.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(login, 0, resultArray, 0, Math.min(login.length, 96));

        // The same 96-byte limit applies to the authorization string, which fills bytes 96 to 191
        // right after the login field.
        byte[] authmd5 = szAuthMd5.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(authmd5, 0, resultArray, 96, Math.min(authmd5.length, 96));

        // The integer block starts at 192 = 96 + 96 and each value takes 4 bytes, so the eighth
        // one ends at 224, which equals STREAM_LENGTH.
        intToStream(resultArray, 192, dwProtocol);
        intToStream(resultArray, 196, dwSubProtocol);

        //Reserved
        intToStream(resultArray, 200, dwReserved0);
        intToStream(resultArray, 204, dwReserved1);
        intToStream(resultArray, 208, dwReserved2);
        intToStream(resultArray, 212, dwReserved3);
        intToStream(resultArray, 216, dwReserved4);

        intToStream(resultArray, 220, dwFlags);

        return resultArray;
    }



    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }



    @Override
    public String toString() {
        return "MessageLoginMd5: szLogin=" + szLogin +
            ", szAuthMd5=" + szAuthMd5;
    }

}
