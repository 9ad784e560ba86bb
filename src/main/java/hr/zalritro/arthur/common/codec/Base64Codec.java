/*
 * Encodes Base64 on one line and decodes it, reporting bad input as a checked exception.
 */
package hr.zalritro.arthur.common.codec;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public final class Base64Codec {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws Base64DecodeException {
		try {
			// DEFAULT decoding also accepts text that contains line breaks.
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// The unchecked error becomes Base64DecodeException, so callers must handle bad input.
			throw new Base64DecodeException(e.getMessage());
		}
	}
}
