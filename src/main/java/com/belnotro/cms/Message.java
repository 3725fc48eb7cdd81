package com.belnotro.cms;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Implementacja bazowej klasy komunikatów
 * 
 */
public abstract class Message {
	/** Kod komunikatu */
	public static int CODE;

	/**
	 * Zwraca kod komunikatu
	 * 
	 * @return kod typu komunikatu
	 */
	protected abstract int getCode();

	/**
	 * Zwraca długośc strumienia w bajtach
	 * 
	 * @return długośc strumienia (bez kodu i rozmiaru)
	 */
	protected abstract int getStreamLength();

	/**
	 * STREAM_LENGTH - wartość przechowywująca długość strumienia
	 */
	public static int STREAM_LENGTH;

	/**
	 * Zamienia komunikat na strumień bajtów
	 * 
	 * @return strumień bajtów (kod, rozmiar i dane)
	 */
	public byte[] toStream() {
		// The 8-byte header is the code at 0 and the payload length at 4, both little-endian. For
		// example, a 1-byte payload with code 0x0F gives 9 bytes: 0F 00 00 00 01 00 00 00 followed
		// by the payload.
		byte[] stream;
		byte[] data = msgToStream();
		stream = new byte[data.length + 8];
		// getCode() is used rather than the static CODE because subclasses hide CODE with their
		// own static field, so only the virtual call reaches the subclass value.
		intToStream(stream, 0, getCode());
		intToStream(stream, 4, data.length);
		System.arraycopy(data, 0, stream, 8, data.length);
		return stream;
	}

	/**
	 * Loads the message with the values from the input data stream. 
	 *
	 * @param streamLength the length of the stream (without the type and length fields)
	 * @param stream the input stream
	 */
	public void loadStream(int streamLength, byte[] stream) {
		// streamLength is ignored here; the subclass parses the array by its own fixed offsets.
		streamToMsg(stream);
	}
	
    /**
     * Converts the message to the data stream.
     *
     * @return the array of bytes with data stream
     *
     */ 
    protected abstract byte[] msgToStream();

    /**
     * Loads the message with the values from the input data stream.
     *
     * @param stream the input stream
     *
     */
    protected abstract void streamToMsg(byte[] stream);

	/**
	 * Loads a 2-byte Short to the array at the given position.
	 * 
	 * @param stream
	 *            the stream
	 * @param position
	 *            the array position
	 * @param value
	 *            the loaded value
	 */
	protected void shortToStream(byte[] stream, int position, short value) {
		// Little-endian: the low byte is written first. For example, 0x1234 gives 34 12.
		stream[position] = (byte) ((value & 0x00FF));
		stream[position + 1] = (byte) ((value & 0xFF00) >> 8);
	}

	/**
	 * Loads a 4-byte Int to the array at the given position.
	 * 
	 * @param stream
	 *            the stream
	 * @param position
	 *            the array position
	 * @param value
	 *            the loaded value
	 */
	protected void intToStream(byte[] stream, int position, int value) {
		// Little-endian. The arithmetic right shift on the top byte is harmless because the cast
		// to byte keeps only the low 8 bits.
		stream[position] = (byte) (value & 0x000000FF);
		stream[position + 1] = (byte) ((value & 0x0000FF00) >> 8);
		stream[position + 2] = (byte) ((value & 0x00FF0000) >> 16);
		stream[position + 3] = (byte) ((value & 0xFF000000) >> 24);
	}

	/**
	 * Loads a 4-byte long value encoded on 4 bytes to the array at the given
	 * position.
	 * 
	 * @param stream
	 *            the stream
	 * @param position
	 *            the array position
	 * @param value
	 *            the loaded value
	 */
	protected void long4ToStream(byte[] stream, int position, long value) {
		// Only the low 32 bits are written, so anything above them is dropped. For example,
		// 0x1_0000_0005L is written as 05 00 00 00.
		stream[position] = (byte) (value & 0x00000000000000FF);
		stream[position + 1] = (byte) ((value & 0x000000000000FF00) >> 8);
		stream[position + 2] = (byte) ((value & 0x0000000000FF0000) >> 16);
		stream[position + 3] = (byte) ((value & 0x00000000FF000000) >> 24);
	}

	/**
	 * Loads an 8-byte value encoded on 8 bytes to the array at the given
	 * position.
	 * 
	 * @param stream
	 *            the stream
	 * @param position
	 *            the array position
	 * @param value
	 *            the loaded value
	 */
	protected void longToStream(byte[] stream, int position, long value) {
		// Little-endian, all 8 bytes. The 'l' suffix on the upper masks keeps them long constants.
		stream[position] = (byte) (value & 0x00000000000000FF);
		stream[position + 1] = (byte) ((value & 0x000000000000FF00) >> 8);
		stream[position + 2] = (byte) ((value & 0x0000000000FF0000) >> 16);
		stream[position + 3] = (byte) ((value & 0x00000000FF000000) >> 24);

		stream[position + 4] = (byte) ((value & 0x000000FF00000000l) >> 32);
		stream[position + 5] = (byte) ((value & 0x0000FF0000000000l) >> 40);
		stream[position + 6] = (byte) ((value & 0x00FF000000000000l) >> 48);
		stream[position + 7] = (byte) ((value & 0xFF00000000000000l) >> 56);

	}

	/**
	 * Saves a double-precision number to the array at the given position.
	 * 
	 * @param stream
	 *            the stream
	 * @param position
	 *            the array position
	 * @param value
	 *            the loaded value
	 */
	protected void doubleToStream(byte[] stream, int position, double value) {
		// Writes the raw IEEE 754 bit pattern in the same little-endian order as longToStream.
		long out = Double.doubleToLongBits(value);
		stream[position] = (byte) (0x00000000000000FF & out);
		stream[position + 1] = (byte) ((0x000000000000FF00 & out) >> 8);
		stream[position + 2] = (byte) ((0x0000000000FF0000 & out) >> 16);
		stream[position + 3] = (byte) ((0x00000000FF000000 & out) >> 24);
		stream[position + 4] = (byte) ((0x000000FF00000000l & out) >> 32);
		stream[position + 5] = (byte) ((0x0000FF0000000000l & out) >> 40);
		stream[position + 6] = (byte) ((0x00FF000000000000l & out) >> 48);
		stream[position + 7] = (byte) ((0xFF00000000000000l & out) >> 56);
	}

	/**
	 * Read 2 bytes from the array as a Short.
	 * 
	 * @param stream
	 *            the stream
	 * @param position
	 *            the position to read.
	 * @return short value
	 */
	protected short streamToShort(byte[] stream, int position) {
		// Masking with 0xFF stops sign extension of the byte. Without it, a byte 0x80 would turn
		// the result's upper bits into ones.
		short result = (short) (stream[position] & 0x00FF);
		result |= (short) ((stream[position + 1] & 0x00FF) << 8);
		return result;
	}

	/**
	 * Read 4 bytes from the array as a 32-bit Int.
	 * 
	 * @param stream
	 *            the stream
	 * @param position
	 *            the position to read
	 * @return int value
	 */
	protected int streamToInt(byte[] stream, int position) {
		// Each byte is masked before shifting so negative bytes do not spread ones into the higher
		// bits. The result can still be negative when the last byte has its top bit set.
		int result = (stream[position] & 0x000000FF);
		result |= ((stream[position + 1] & 0x000000FF) << 8);
		result |= ((stream[position + 2] & 0x000000FF) << 16);
		result |= ((stream[position + 3] & 0x000000FF) << 24);
		return result;
	}

	/**
	 * Read 4 bytes from the array as a 4-byte long value.
	 * 
	 * @param stream
	 *            the stream
	 * @param position
	 *            the position to read
	 * @return unsigned 32-bit value as long
	 */
	protected long streamToLong4(byte[] stream, int position) {
		// Masking with a long constant keeps the value unsigned, in the range 0 to 4294967295. For
		// example, FF FF FF FF reads as 4294967295, not -1.
		long result = stream[position] & 0x0FFl;
		result |= (stream[position + 1] & 0x00FFl) << 8;
		result |= (stream[position + 2] & 0x00FFl) << 16;
		result |= (stream[position + 3] & 0x00FFl) << 24;
		return result;
	}
	
	/**
	 * Read 8 bytes from the array as a 8-byte long value.
	 * 
	 * @param stream
	 *            the stream
	 * @param position
	 *            the position to read
	 * @return long value
	 */
	protected long streamToLong(byte[] stream, int position) {
		// Each byte is widened to long before shifting, because an int shift by 32 or more would
		// wrap.
		long result = stream[position] & 0x0FFl;
		result |= (stream[position + 1] & 0x00FFl) << 8;
		result |= (stream[position + 2] & 0x00FFl) << 16;
		result |= (stream[position + 3] & 0x00FFl) << 24;
		result |= (stream[position + 4] & 0x00FFl) << 32;
		result |= (stream[position + 5] & 0x00FFl) << 40;
		result |= (stream[position + 6] & 0x00FFl) << 48;
		result |= (stream[position + 7] & 0x00FFl) << 56;
		return result;
	}


	/**
	 * MD5 - wyliczanie skrotu hasha
	 * 
	 * @param text
	 *            -String do przeliczenia
	 * @return - surowe bajty przetwarzane na Stringa
	 */
	public static String md5(String text) {
		// The string is hashed as its UTF-8 bytes.
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * MD5 - wyliczanie skrotu hasha wersja surowa
	 * 
	 * @param utf8Bytes
	 *            -array bajtów do przetworzenia zwykle pochodzacych z UTF8 stringa
	 * @return - surowe bajty przetwarzane na Stringa
	 */
	public static String md5(final byte[] utf8Bytes) {

		// Returns null if the MD5 algorithm is not available.
		String digest = null;
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");

			byte[] byteHash = algorithm.digest(utf8Bytes);

			StringBuilder hexString = new StringBuilder(byteHash.length * 2);
			for (byte b : byteHash) {
				// Two lowercase hex digits per byte, so a 16-byte digest gives a 32-character
				// string.
				hexString.append(String.format("%02x", b & 0xFF));
			}
			digest = hexString.toString();

		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		return digest;
	}
	
}
