/*
 * Holds two double constants used as database error ids: -1.0 and 10001.0.
 */
package beltaBex;

public class EsslModuleDBErrorIds
{
    public static final double DBEI_Do_Error_For_Display = -1.0;
    public static final double DBEI_No_Error = 10001.0;
}
