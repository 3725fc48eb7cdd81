/*
 * Decodes the fixed 8-byte message header. The caller fills stream, then calls loadStream, which
 * reads bytes 0–3 as the code and bytes 4–7 as the body length, both little-endian; the getters
 * return those decoded values.
 */
package com.belnotro.cms;

public class Header
{
    public byte []stream=new byte[8];
    private int code;
    private int length;

    public void loadStream()
    {
    	code=streamToInt(stream, 0);
    	length=streamToInt(stream, 4);
    }
    public int getCode()
    {
        return code;
    }
    public int getLength()
    {
    	return length;
    }
    
    // little-endian 32-bit value
    private int streamToInt(byte [] bytes, int offset)
    {
        // Masking with 0xFF stops sign extension, e.g. bytes 10 27 00 00 (hex) decode to 10000.
        return (bytes[offset] & 0xFF)
                | ((bytes[offset + 1] & 0xFF) << 8)
                | ((bytes[offset + 2] & 0xFF) << 16)
                | ((bytes[offset + 3] & 0xFF) << 24);
    }
}
