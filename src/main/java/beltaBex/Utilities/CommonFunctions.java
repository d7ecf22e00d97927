/*
 * Static string helpers: capturing a stack trace as text, stripping leading spaces, regex checks
 * for email and dotted IPv4 addresses, splitting a code into its text and its trailing digits, and
 * converting bytes to characters. The methods share no state.
 */
package beltaBex.Utilities;

import beltaBex.EsslDataFormat;
import beltaBex.EsslObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunctions extends EsslObject
{
    public static String GetStackTrace(Exception oException)
    {
        String strStackTrace = "";
        ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
        PrintStream oPrintStream = new PrintStream(oByteArrayOutputStream);
        // The trace is printed into an in-memory buffer; if the UTF8 decoding below throws, an
        // empty string is returned.
        oException.printStackTrace(oPrintStream);
        try
        {
            strStackTrace = oByteArrayOutputStream.toString("UTF8");
        }
        catch (UnsupportedEncodingException ex)
        {
        }
        oPrintStream.close();
        try
        {
            oByteArrayOutputStream.close();
        }
        catch (IOException ex)
        {
        }
        return strStackTrace.trim();
    }

    public static String RemoveStringPrecedingBlanks(String strInString)
    {
        String strOutString = "";

        // Only the space character counts as a blank, not tabs: "  ab" gives "ab", while an empty
        // or all-space input gives "".
        for (int i = 0; i < strInString.length(); i++)
        {
            if (!strInString.substring(i, i + 1).equals(" "))
            {
                strOutString = strInString.substring(i, strInString.length());
                break;
            }
        }

        return strOutString;
    }

    public static boolean IsValidEMailAddress(String strEmailAddress)
    {
        Pattern oPattern = Pattern.compile("^([\\w-]+\\.)*?[\\w-]+@[\\w-]+\\.([\\w-]+\\.)*?[\\w]+$");
        Matcher oMatcher = oPattern.matcher(strEmailAddress);

        return oMatcher.matches();
    }
    
    public static boolean IsValidIPAddress(String strIPAddress)
    {
        Pattern oPattern = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|25[0-5]|2[0-4]\\d)$");
        Matcher oMatcher = oPattern.matcher(strIPAddress);

        return oMatcher.matches();
    }
    
    public static boolean ThumbnailCallback()
    {
        return false;
    }
   
    public static void BreakStringIntoStringandNumber(String strOriginalCode, StringBuilder strStringCode,StringBuilder strNumericCode)
    {
        // Collect trailing digits from the end until a non-numeric character is hit
        int OriginalCodeIndex = strOriginalCode.length();
        // The catch is the only exit. A non-digit ends it through GetInteger, and an all-digit
        // code reaches substring(-1, 0) at index 0, which throws.
        while(OriginalCodeIndex >= 0)
        {
            try
            {
               strNumericCode.append(EsslDataFormat.GetInteger(strOriginalCode.substring(OriginalCodeIndex - 1, OriginalCodeIndex)));
               OriginalCodeIndex--;
            }
            catch(Exception oException)
            {
               // Digits were appended last-first, so reversing restores their order: "AB12"
               // collects "21" and becomes "12".
               strNumericCode.reverse();
               // replaceAll removes every occurrence of the digit run, not just the trailing one:
               // "12AB12" gives text "AB" and number "12".
               if (!strNumericCode.toString().trim().equals(""))
                   {strStringCode.setLength(0); strStringCode.append(strOriginalCode.replaceAll(strNumericCode.toString(), ""));}
               else
                   {strStringCode.setLength(0);strStringCode.append(strOriginalCode);}
               // An empty part becomes "0": "1234" gives text "0", and "AB" gives number "0".
               if (strStringCode.toString().trim().equals(""))
                   {strStringCode.setLength(0);strStringCode.append("0");}
               if (strNumericCode.toString().trim().equals(""))
                   {strNumericCode.setLength(0);strNumericCode.append("0");}
               return;
            }
        }
    }
    public static String AsciiBytesToString(byte[] arrBytes)
    {
        // arrBytes is an array of ascii bytes
        if(arrBytes == null || arrBytes.length == 0)
            return ""; 
        // Only bytes 0–127 map to the same character; higher bytes sign-extend, so 0x80 becomes
        // U+FF80.
        char[] result = new char[arrBytes.length];
        for(int i = 0; i<arrBytes.length; i++)
            result[i] = (char)arrBytes[i];  // cast each byte to a char

        return new String(result);
    }
}
