/*
 * Decodes a map/chunk reply with three parts: a fixed 56-byte header of four longs and six ints,
 * then iDataSize raw bytes copied into bufor, then an optional table of iBookmarkSize longs. Each
 * field is read little-endian through the Message helpers while a running offset moves forward.
 * The bookmark table is found by skipping two bytes per chunk entry from the end of the header.
 * Encoding is not done here, since msgToStream yields null.
 */
package com.belnotro.cms;

/**
 * Check order of data by data size
 * 
 *
 */
public class MessageArchMapChunk extends Message {

	public static final int CODE = 0x00000011;
	public static int STREAM_LENGTH =56;
	

	public long llTime1;
	public long llTime2;
	public long llChunk1;
	public long llChunk2;
	
	public int iChunk1Size;
	public int iChunk2Size;
    public int iChunk3Size;
    public int iDataSize;
    public int iMapSize;
    public int iBookmarkSize;
    public byte[] bufor;
    public long[] bookmarkTable;
 
    
    

	@Override
	protected void streamToMsg(byte[] stream) {
		int offset=0 ;
		
		llTime1 = streamToLong(stream, offset);
		offset=offset+8;
		llTime2 = streamToLong(stream, offset);
		offset=offset+8;
		
		llChunk1 = streamToLong(stream, offset);
		offset=offset+8;
		llChunk2 = streamToLong(stream, offset);
		offset=offset+8;
		
		//chunk counts
		iChunk1Size = streamToInt(stream, offset);
		offset=offset+4;
		iChunk2Size = streamToInt(stream, offset);
		offset=offset+4;
		iChunk3Size = streamToInt(stream, offset);
		offset=offset+4;
		
		iDataSize = streamToInt(stream, offset);
		offset=offset+4;
		iMapSize = streamToInt(stream, offset);
		//bookmark table size 
		offset=offset+4;
		iBookmarkSize = streamToInt(stream, offset);
		offset=offset+4;
		
		// Rejects a negative size, or one that would run past the array, before bufor is allocated
		// and copied into. A bad header therefore ends in IndexOutOfBoundsException.
		if (iDataSize < 0 || iDataSize > stream.length - offset) {
			throw new IndexOutOfBoundsException("iDataSize=" + iDataSize);
		}
		
		 bufor = new byte[iDataSize];
		
		//data copy
		System.arraycopy(stream, offset, bufor, 0, iDataSize);
		
		//jump offset shift to read Bookmark table (header + chunk entries)
		long bookmarkOffset = (long) offset + 2L * iChunk1Size + 2L * iChunk2Size + 2L * iChunk3Size;
		offset=offset+iChunk1Size*2 +iChunk2Size*2 + iChunk3Size*2;
		
		
		if (iBookmarkSize>0)
		{
			if (bookmarkOffset < 0 || bookmarkOffset + 8L * iBookmarkSize > stream.length) {
				throw new IndexOutOfBoundsException("iBookmarkSize=" + iBookmarkSize);
			}
			bookmarkTable = new long[iBookmarkSize];
			for( int i = 0; i< iBookmarkSize;i++)
			{
				bookmarkTable[i]=streamToLong(stream, offset);
				offset=offset+8;
				
			}
		}
		
	}
	
	@Override
	public void loadStream(int streamLength, byte[] stream) {
		streamToMsg(stream);
	}

	@Override
	protected byte[] msgToStream() {

		return null;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageArchMapChunk");
		return (buf.toString());
	}
	
	@Override
    protected int getCode() {
        return CODE;
    }
	
    /**
     * Zwraca długość strumienia mapy
     */
	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}

}
