package beltaBex;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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

	// a login password as Users.LoginPassword stores it: "PBKDF2$<iterations>$<salt>$<hash>", PBKDF2 with
	// HMAC-SHA256 over a random salt of its own, salt and hash in Base64
	public static String ToPasswordHash(String strPassword) {

		byte[] arrSalt = new byte[16];
		new SecureRandom().nextBytes(arrSalt);
		return "PBKDF2$600000$" + Base64.getEncoder().encodeToString(arrSalt) + "$" + Base64.getEncoder().encodeToString(ToPbkdf2(strPassword, arrSalt, 600000));
	}

	// true when the stored value is the PBKDF2 form
	public static boolean IsPasswordHash(String strStored) {

		return strStored != null && strStored.startsWith("PBKDF2$");
	}

	// true when the password gives the stored value; a value that is not the PBKDF2 form is the plain MD5
	// that earlier installations stored
	public static boolean IsPasswordMatch(String strPassword, String strStored) {

		if (strStored == null) {
			return false;
		}
		if (!IsPasswordHash(strStored)) {
			return MessageDigest.isEqual(ToMd5(strPassword).getBytes(StandardCharsets.UTF_8), strStored.toLowerCase().getBytes(StandardCharsets.UTF_8));
		}
		String[] arrParts = strStored.split("\\$");
		byte[] arrHash = Base64.getDecoder().decode(arrParts[3]);
		return MessageDigest.isEqual(arrHash, ToPbkdf2(strPassword, Base64.getDecoder().decode(arrParts[2]), Integer.parseInt(arrParts[1])));
	}

	private static byte[] ToPbkdf2(String strPassword, byte[] arrSalt, int nIterations) {

		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(strPassword.toCharArray(), arrSalt, nIterations, 256)).getEncoded();
		} catch (GeneralSecurityException oException) {
			throw new IllegalStateException(oException);
		}
	}
}
