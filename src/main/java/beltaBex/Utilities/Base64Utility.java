/*
 * Encodes bytes as Base64; with bLineBreaks the MIME encoder breaks lines every 76 characters.
 */
package beltaBex.Utilities;

import java.util.Base64;

public class Base64Utility {

	public static String Encode(byte[] arrBytes, boolean bLineBreaks) {

		return bLineBreaks ? Base64.getMimeEncoder().encodeToString(arrBytes) : Base64.getEncoder().encodeToString(arrBytes);
	}
}
