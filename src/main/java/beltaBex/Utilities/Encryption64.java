package beltaBex.Utilities;

/**
 * Password reader for a parallel database's settings. Nothing in this program encrypts those
 * passwords, and its only caller (ServiceManagement.UploadLogsToParallelDatabase) is never called,
 * so the stored text is handed back as it is.
 */
public class Encryption64 {

	public static String Decrypt(String strText, String strKey) {

		return strText;
	}
}
