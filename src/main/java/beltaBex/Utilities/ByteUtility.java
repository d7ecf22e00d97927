package beltaBex.Utilities;

import java.nio.charset.StandardCharsets;

public class ByteUtility {

	// binary columns hold text (templates, photos sent as Base64), so the bytes are given back as that text
	public static String byteArrayToString(byte[] arrBytes) {

		return new String(arrBytes, StandardCharsets.UTF_8);
	}
}
