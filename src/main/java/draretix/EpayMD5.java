package draretix;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 signatures for the bank's payment gateway. */
public class EpayMD5 {

	/** Lowercase hex MD5 of text + key in charset (empty: UTF-8, the charset the requests declare). */
	public static String sign(String text, String key, String charset) {
		try {
			byte[] data = (text + key).getBytes(charset == null || charset.equals("") ? "UTF-8" : charset);
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("unknown charset " + charset, e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
