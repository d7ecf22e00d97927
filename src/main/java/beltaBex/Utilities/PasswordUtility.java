/*
 * Builds a random string by drawing each character independently, with repetition, from the given
 * set using SecureRandom.
 */
package beltaBex.Utilities;

import java.security.SecureRandom;

public class PasswordUtility 
{
    public static String GeneratePassword(int nPasswordLength, String strCharactersToBeUsed) throws Exception
    {
        char[] arrPassword = new char[nPasswordLength];
        char[] arrPossibleCharacters = strCharactersToBeUsed.toCharArray();
        SecureRandom oSecureRandom = new SecureRandom();

        for(int i = 0; i < nPasswordLength; i++) 
        {
            // Each index is uniform in 0..length-1; an empty character set makes nextInt throw,
            // and a length of zero gives "".
            arrPassword[i] = arrPossibleCharacters[oSecureRandom.nextInt(arrPossibleCharacters.length)];
        }
        return new String(arrPassword);
    }
}
