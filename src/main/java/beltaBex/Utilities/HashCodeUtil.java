/*
 * Gives 37 * seed plus the string's hashCode; null adds 0.
 */
package beltaBex.Utilities;

public class HashCodeUtil {

	private static final int ODD_PRIME_NUMBER = 37;

	public static int hash(int nSeed, String strValue) {

		return ODD_PRIME_NUMBER * nSeed + (strValue == null ? 0 : strValue.hashCode());
	}
}
