/*
 * Decodes a 1040-byte access block: four int counts, then eight arrays of MASK_SIZE ints read one
 * after another in a fixed order, every value little-endian. With MASK_SIZE at 32 this is 16 + 8 ×
 * 32 × 4 = 16 + 1024 = 1040 bytes, which matches STREAM_LENGTH. Each load allocates fresh arrays,
 * so references taken earlier keep the old values. msgToStream returns null.
 */
package com.belnotro.cms;

public class MessageAuthData extends Message {
	public static final int CODE = 0x0000003E;
	public static int STREAM_LENGTH = 1040;
	/**
	 * MASK_SIZE is a non-final static that drives all eight loops. Changing it changes how many
	 * bytes are read, while STREAM_LENGTH stays at 1040.
	 */
	public static int MASK_SIZE = 32;

	public int dwLiveCamCount;
	public int dwArchCamCount;
	public int dwLiveSoundCount;
	public int dwArchSoundCount;
	
	public int[] dwLiveCamAccess;
	public int[] dwArchCamAccess;
	public int[] dwLiveSoundAccess;
	public int[] dwArchSoundAccess;
	
	public int[] dwReserved0;
	public int[] dwReserved1;
	public int[] dwReserved2;
	public int[] dwReserved3;

	@Override
	protected void streamToMsg(byte[] stream) {

		int offset = 0;
		int i = 0;
		dwLiveCamCount = streamToInt(stream, offset);
		offset += 4;

		dwArchCamCount = streamToInt(stream, offset);
		offset += 4;

		dwLiveSoundCount = streamToInt(stream, offset);
		offset += 4;

		dwArchSoundCount = streamToInt(stream, offset);
		offset += 4;
		
		// The counts read above do not limit these reads. Every array gets all MASK_SIZE entries,
		// whatever dwLiveCamCount and the other counts say.
		dwLiveCamAccess = new int[MASK_SIZE];
		
		for (i = 0; i < MASK_SIZE; i++) {
			dwLiveCamAccess[i] = streamToInt(stream, offset);
			offset += 4;
		}

		
		dwArchCamAccess = new int[MASK_SIZE];

		for (i = 0; i < MASK_SIZE; i++) {
			dwArchCamAccess[i] = streamToInt(stream, offset);
			offset += 4;
		}
		
		
		dwLiveSoundAccess = new int[MASK_SIZE];
		
		for (i = 0; i < MASK_SIZE; i++) {
			dwLiveSoundAccess[i] = streamToInt(stream, offset);
			offset += 4;
		}
		
		dwArchSoundAccess = new int[MASK_SIZE];
		
		for (i = 0; i < MASK_SIZE; i++) {
			dwArchSoundAccess[i] = streamToInt(stream, offset);
			offset += 4;
		}
		
		
		dwReserved0 = new int[MASK_SIZE];
		
		for (i = 0; i < MASK_SIZE; i++) {
			dwReserved0[i] = streamToInt(stream, offset);
			offset += 4;
		}
		
		dwReserved1 = new int[MASK_SIZE];
		
		for (i = 0; i < MASK_SIZE; i++) {
			dwReserved1[i] = streamToInt(stream, offset);
			offset += 4;
		}
		
		dwReserved2 = new int[MASK_SIZE];
		
		for (i = 0; i < MASK_SIZE; i++) {
			dwReserved2[i] = streamToInt(stream, offset);
			offset += 4;
		}
		
		dwReserved3 = new int[MASK_SIZE];
		
		for (i = 0; i < MASK_SIZE; i++) {
			dwReserved3[i] = streamToInt(stream, offset);
			offset += 4;
		}


	}

	@Override
	protected byte[] msgToStream() {

		return null;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("MessageAuthData: dwLiveCamCount=" + dwLiveCamCount);
		return (buf.toString());
	}

	@Override
	protected int getCode() {
		return CODE;
	}

	@Override
	protected int getStreamLength() {
		return STREAM_LENGTH;
	}

}
