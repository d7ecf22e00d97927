package beltaBex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EsslDataSecurity {

	// lower-case 32-digit hex, as SQL MD5() gives it
	public static String ToMd5(String strValue) {

		try {
			byte[] arrDigest = MessageDigest.getInstance("MD5").digest(strValue.getBytes(StandardCharsets.UTF_8));
			StringBuilder strHex = new StringBuilder();
			for (byte bValue : arrDigest) {
				strHex.append(String.format("%02x", bValue));
			}
			return strHex.toString();
		} catch (NoSuchAlgorithmException oException) {
			throw new IllegalStateException(oException);
		}
	}
}
