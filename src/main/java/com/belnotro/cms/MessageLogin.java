/*
 * Converts a 61-byte login message with code 3 both ways: a 30-byte login, a 30-byte password and
 * a flags byte at offset 60. Both strings are fixed-width fields, padded with zero bytes when
 * shorter and cut when longer.
 */
package com.belnotro.cms;

import java.io.UnsupportedEncodingException;

public class MessageLogin extends Message {

    static public final int CODE = 3;

    @Override
    protected int getCode() {
        return CODE;
    }

    /**
     * These bit flags are combined into bFlags. AUTH_DATA | KEY_FRAMES, for example, gives 12.
     */
    static public final byte SINGLE_DISPLAY = 1;
    static public final byte NO_FRAME_BUFFER = 2;
    static public final byte AUTH_DATA = 4;
    static public final byte KEY_FRAMES = 8;
    static public final byte CAM32 = 64;

    public String szLogin;
    public String szPassword;
    public byte bFlags;

    @Override
    protected void streamToMsg(byte[] buf) {
        try {
            szLogin = new String(buf, 0, STRING_LENGTH, CMS_Settings.CHARSET_NAME);
            // The password is decoded with the platform default charset, while the login uses
            // CMS_Settings.CHARSET_NAME. Both keep all 30 bytes, including trailing zeros.
            szPassword = new String(buf, STRING_LENGTH, STRING_LENGTH);
            bFlags = buf[60];
        } catch (UnsupportedEncodingException e) {}

    }

    @Override
    protected byte[] msgToStream() {
        byte[] buf = new byte[STREAM_LENGTH];
        if (szLogin != null) {
            // getBytes uses the platform default charset. Anything past 30 bytes is dropped, and a
            // null field stays as 30 zero bytes.
            byte[] b = szLogin.getBytes();
            System.arraycopy(b, 0, buf, 0, Math.min(b.length, STRING_LENGTH));
        }

        if (szPassword != null) {
            byte[] b = szPassword.getBytes();
            System.arraycopy(b, 0, buf, STRING_LENGTH, Math.min(b.length, STRING_LENGTH));
        }
        // The flags byte sits after the two 30-byte fields, at offset 60.
        buf[60] = bFlags;
        return buf;
    }

    static public int STREAM_LENGTH = 61;
    static private final int STRING_LENGTH = 30;

    @Override
    protected int getStreamLength() {
        return STREAM_LENGTH;
    }

    @Override
    public String toString() {
        return "MessageLogin: szLogin=" + szLogin + ", szPassword=" + szPassword + ", bFlags=" + bFlags;
    }
}
