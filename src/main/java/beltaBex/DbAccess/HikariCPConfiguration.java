/*
 * Holds the two HikariCP pool settings as process-wide static strings that EsslDBConnection reads
 * when it builds its pool. Setters store raw values and getters trim them. Both start empty, and
 * they are read only at construction, so they must be set before an EsslDBConnection is created.
 */
package beltaBex.DbAccess;

import beltaBex.EsslObject;

public class HikariCPConfiguration extends EsslObject 
{
    //HikariCP configuration keys
    static public final String HIKARICP_MAXPOOLSIZE = "HIKARICP_MAXPOOLSIZE";
    static public final String HIKARICP_CONNECTIONTIMEOUT = "HIKARICP_CONNECTIONTIMEOUT";

    private static String m_strHikariCP_MaxPoolSize = "";
    private static String m_strHikariCP_ConnectionTimeout = "";

    public static void SetHikariCP_MaxPoolSize(String strHikariCP_MaxPoolSize)
    {
        // Passing null here makes the getter throw NullPointerException on trim.
        m_strHikariCP_MaxPoolSize = strHikariCP_MaxPoolSize;
    }

    public static String GetHikariCP_MaxPoolSize()
    {
        return m_strHikariCP_MaxPoolSize.trim();
    }

    public static void SetHikariCP_ConnectionTimeout(String strHikariCP_ConnectionTimeout)
    {
        m_strHikariCP_ConnectionTimeout = strHikariCP_ConnectionTimeout;
    }

    public static String GetHikariCP_ConnectionTimeout()
    {
        return m_strHikariCP_ConnectionTimeout.trim();
    }
}
