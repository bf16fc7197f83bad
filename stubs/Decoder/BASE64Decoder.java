package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Stand-in for the BASE64Decoder library class, which no registry serves: hands on to
 * java.util.Base64's MIME decoder, which like the original skips characters outside the alphabet.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
