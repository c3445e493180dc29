/*
 * Converts bytes to and from standard Base64 text with '=' padding. The static initializer builds
 * a 64-character alphabet and a 128-entry reverse table once. The string helpers go through UTF-8:
 * encodeString encodes a string's UTF-8 bytes, and decodeString decodes characters back to bytes
 * and reads them as UTF-8.
 */
package galmevel.out;

import java.io.UnsupportedEncodingException;

public final class Base64 {
	/**
	 * Maps each 6-bit value 0..63 to A-Z, a-z, 0-9, '+' and '/' in that order.
	 */
	private static char[] alphabet;
	/**
	 * Inverse of alphabet, indexed by character code below 0x80; -1 marks any character outside
	 * the alphabet, '=' included.
	 */
	private static byte[] localDecodeTable;

	static {
		Base64.alphabet = new char[64];
		int c = 'A';
		int i = 0;
		while(c <= 'Z') {
			Base64.alphabet[i] = (char)c;
			++c;
			++i;
		}
		c = 'a';
		while(c <= 'z') {
			Base64.alphabet[i] = (char)c;
			++c;
			++i;
		}
		c = '0';
		while(c <= '9') {
			Base64.alphabet[i] = (char)c;
			++c;
			++i;
		}
		// After the three loops i is 62, so these fill the last two slots.
		Base64.alphabet[i] = '+';
		Base64.alphabet[i + 1] = '/';
		Base64.localDecodeTable = new byte[0x80];
		int j = 0;
		while(j < Base64.localDecodeTable.length) {
		    Base64.localDecodeTable[j] = (byte)-1;
		    ++j;
		}
		int i2 = 0;
		while(i2 < 64) {
			Base64.localDecodeTable[Base64.alphabet[i2]] = (byte)i2;
			++i2;
		}
	}

	public static String encodeString(final String text) throws UnsupportedEncodingException {
		return new String(encode(text.getBytes("UTF-8")));
	}

	public static char[] encode(final byte[] data) {
		final int length = data.length;
		// Number of significant output characters before padding; for 4 input bytes it is (16+2)/3
		// = 6, while the array holds (4+2)/3*4 = 8, so the last two become '='.
		int dataLength = (length * 4 + 2) / 3;
		final char[] out = new char[(length + 2) / 3 * 4];
		int inPos = 0;
		final int inEnd = length;
		int outPos = 0;
		while(inPos < inEnd) {
			final int next = inPos + 1;
			final int byte0 = data[inPos] & 0xFF;
			int byte1;
			int afterByte1;
			// Missing trailing bytes count as zero so the sextets still compute; positions past
			// dataLength are then written as '=' instead.
			if(next < inEnd) {
				byte1 = (data[next] & 0xFF);
				afterByte1 = next + 1;
			}else {
				byte1 = 0;
				afterByte1 = next;
			}
			int byte2 = 0;
		    int afterByte2;
			if(afterByte1 < inEnd) {
				byte2 = (data[afterByte1] & 0xFF);
				afterByte2 = afterByte1 + 1;
			}else {
				afterByte2 = afterByte1;
			}
			final int sextet0 = byte0 >>> 2;
			final int sextet1 = (byte0 & 0x3) << 4 | byte1 >>> 4;
			final int sextet2 = (byte1 & 0xF) << 2 | byte2 >>> 6;
			final int sextet3 = byte2 & 0x3F;
			final int pos1 = outPos + 1;
			out[outPos] = Base64.alphabet[sextet0];
			final int pos2 = pos1 + 1;
			out[pos1] = Base64.alphabet[sextet1];
			out[pos2] = ((pos2 < dataLength) ? Base64.alphabet[sextet2] : '=');
			out[pos2 + 1] = ((pos2 + 1 < dataLength) ? Base64.alphabet[sextet3] : '=');
			outPos = pos2 + 2;
			inPos = afterByte2;
		}
		return out;
	}

	public static String decodeString(final String s) throws UnsupportedEncodingException {
		final char[] chars = new char[s.length()];
		s.getChars(0, chars.length, chars, 0);
		return new String(decode(chars, chars.length),"UTF-8");
	}

	/**
	 * Input length must be a multiple of 4. Every trailing '=' is dropped, and the output holds
	 * length*3/4 bytes: for "QQ==" the length becomes 2 and out has 1 byte.
	 */
	private static byte[] decode(final char[] chars, int length) {
		if (length % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		while(length > 0 && chars[length - 1] == '=') {
			--length;
		}
		final byte[] out = new byte[length * 3 / 4];
		final int inEnd = length;
		int inPos = 0;
		int outPos = 0;
		while(inPos < inEnd) {
			final int next = inPos + 1;
			final char c = chars[inPos];
			int pos = next + 1;
			final char c2 = chars[next];
			final char c3;
			// Absent third and fourth characters read as 'A' (value 0); e.g. "QQ" gives byte0 =
			// 16<<2 | 16>>>4 = 65.
			if(pos < inEnd) {
				c3 = chars[pos];
				pos++;
			}else {
				c3 = 'A';
			}
			final char c4;
			if(pos < inEnd) {
				c4 = chars[pos];
				pos++;
			}else {
				c4 = 'A';
			}
            inPos = pos;
			// Checked before indexing because localDecodeTable has only 128 entries.
			if(c <= '\u007f' && c2 <= '\u007f' && c3 <= '\u007f' && c4 <= '\u007f') {
				final byte b = Base64.localDecodeTable[c];
				final byte b2 = Base64.localDecodeTable[c2];
				final byte b3 = Base64.localDecodeTable[c3];
				final byte b4 = Base64.localDecodeTable[c4];
				if (b < 0 || b2 < 0 || b3 < 0 || b4 < 0) {
					throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
				}
				final int byte0 = b << 2 | b2 >>> 4;
				final int byte1 = (b2 & 0xF) << 4 | b3 >>> 2;
				final int byte2 = (b3 & 0x3) << 6 | b4;
				final int afterFirst = outPos + 1;
				out[outPos] = (byte)byte0;
				// Bounding writes by out.length makes a padded final group store only one or two
				// bytes.
				if(afterFirst < out.length) {
					out[afterFirst] = (byte)byte1;
					int outPosNew = afterFirst + 1;
					if(outPosNew < out.length) {
						out[outPosNew] = (byte)byte2;
						outPosNew = outPosNew + 1;
					}
					outPos = outPosNew;
				}else {
					outPos = afterFirst;
				}
			}else {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
		}
		return out;
	}
}
