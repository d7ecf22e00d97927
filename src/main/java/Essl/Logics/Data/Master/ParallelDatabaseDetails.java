/*
 * Stores a set of text settings and three int switches for other code to read back, and no method
 * here connects to anything, parses a value or checks one. Each setter only replaces its own
 * field, so the fields never affect each other and all state comes from setter calls in any order.
 * Strings keep whatever the setter was given, padding included, and lose the padding only on read.
 */
package Essl.Logics.Data.Master;

/**
 * Plain holder of string settings and int flags. No string field has a default, so each getter
 * throws NullPointerException until its setter has been called.
 */
public class ParallelDatabaseDetails extends MasterData {
	
	private String m_strDatabaseType;
	private String m_strService;
	private String m_strPort;
	private String m_strServerName;
	private String m_strDatabaseName;
	private String m_strDatabaseUserName;
	/**
	 * Holds the exact String passed to SetDatabasePassword, untrimmed, for as long as the object
	 * lives.
	 */
	private String m_strDatabasePassword;
    private String m_strTableName;
    private String m_strEmployeeCode;
	private String m_strLogDate;
	private String m_strDirection;
	private String m_strWorkCode;
	private String m_strReservedField1;
	/**
	 * Paired by name with m_strReservedField1, but the two are set and read separately and nothing
	 * here ties either to m_nIsReservedField1.
	 */
	private String m_strReservedField1Value;
	private String m_strReservedField2;
	private String m_strReservedField2Value;
	/**
	 * The int flags have no explicit default and start at 0.
	 */
	private int m_nIsReservedField2;
	private int m_nIsReservedField1;
	/**
	 * Any int is accepted, and no code here limits this flag to 0 or 1.
	 */
	private int m_nIsParallelDatabaseDowload;
	private String m_strLogTime;
	private String m_strLogDateTime;
	/**
	 * These format strings are only stored, never applied to a date or time in this class, so a
	 * wrong pattern shows up only where another part of the program uses it.
	 */
	private String m_strLogTimeFormat;
	private String m_strLogDateTimeFormat;
	private String m_strLogDateFormat;
	/**
	 * In and out values are two separate strings, and nothing checks that they differ.
	 */
	private String m_strInValue;
	private String m_strOutValue;
	
    
	public void SetDatabaseType(String strDatabaseType)
	{
		// A null is accepted here without error, and the failure appears only later when the
		// getter calls trim on it.
		m_strDatabaseType = strDatabaseType;
	}
	
	/**
	 * Every string getter trims, so leading and trailing spaces given to a setter never reach
	 * callers.
	 */
	public String GetDatabaseType()
	{
		// For example, after SetDatabaseType("  x ") this returns "x", and a value made only of
		// spaces comes back as an empty string.
		return m_strDatabaseType.trim();
	}
	
	public void SetService(String strService)
	{
		m_strService = strService;
	}
	
	public String GetService()
	{
		return m_strService.trim();
	}
	
	public void SetPort(String strPort)
	{
		m_strPort = strPort;
	}
	
	public String GetPort()
	{
		// The port is kept as text. No numeric check or range check is made here.
		return m_strPort.trim();
	}
	
	public void SetServerName(String strServerName)
	{
		m_strServerName = strServerName;
	}
	
	public String GetServerName()
	{
		return m_strServerName.trim();
	}
	
	public void SetDatabaseName(String strDatabaseName)
	{
		m_strDatabaseName = strDatabaseName;
	}
	
	public String GetDatabaseName()
	{
		return m_strDatabaseName.trim();
	}
	
	public void SetDatabaseUserName(String strDatabaseUserName)
	{
		m_strDatabaseUserName = strDatabaseUserName;
	}
	
	public String GetDatabaseUserName()
	{
		return m_strDatabaseUserName.trim();
	}
	
	public void SetDatabasePassword(String strDatabasePassword)
	{
		m_strDatabasePassword = strDatabasePassword;
	}
	
	/**
	 * Trimmed like the other fields, so spaces at either end of a password are dropped on read.
	 */
	public String GetDatabasePassword()
	{
		return m_strDatabasePassword.trim();
	}
	
	public void SetTableName(String strTableName)
	{
		m_strTableName = strTableName;
	}
	
	public String GetTableName()
	{
		return m_strTableName.trim();
	}

    public void SetEmployeeCode(String strEmployeeCode)
	{
		m_strEmployeeCode = strEmployeeCode;
	}
	
	public String GetEmployeeCode()
	{
		return m_strEmployeeCode.trim();
	}
	
	public void SetLogDate(String strLogDate)
	{
		m_strLogDate = strLogDate;
	}
	
	public String GetLogDate()
	{
		return m_strLogDate.trim();
	}

	public void SetDirection(String strDirection)
	{
		m_strDirection = strDirection;
	}
	
	public String GetDirection()
	{
		return m_strDirection.trim();
	}
	
	public void SetWorkCode(String strWorkCode)
	{
		m_strWorkCode = strWorkCode;
	}
	
	public String GetWorkCode()
	{
		return m_strWorkCode.trim();
	}

	public void SetReservedField1(String strReservedField1)
	{
		m_strReservedField1 = strReservedField1;
	}
	
	/**
	 * Reads the value stored by SetReservedField1. Callers must use this exact name.
	 */
	public String GeReservedField1()
	{
		// The stored field keeps its padding, so every call trims again and returns a new string
		// when spaces are present.
		return m_strReservedField1.trim();
	}

	public void SetReservedField1Value(String strReservedField1Value)
	{
		m_strReservedField1Value = strReservedField1Value;
	}
	
	public String GetReservedField1Value()
	{
		return m_strReservedField1Value.trim();
	}
	
    public void SetReservedField2(String strReservedField2)
	{
		m_strReservedField2 = strReservedField2;
	}
	
	public String GetReservedField2()
	{
		return m_strReservedField2.trim();
	}
	
	public void SetReservedField2Value(String strReservedField2Value)
	{
		m_strReservedField2Value = strReservedField2Value;
	}
	
	public String GetReservedField2Value()
	{
		return m_strReservedField2Value.trim();
	}

    public void SetIsReservedField2(int nIsReservedField2)
    {
        // Stores the int as given, so negative or large values pass through unchanged.
        m_nIsReservedField2 = nIsReservedField2;
    }

    public int GetIsReservedField2()
    {
        return m_nIsReservedField2;
    }

    public void SetIsReservedField1(int nIsReservedField1)
    {
        m_nIsReservedField1 = nIsReservedField1;
    }

    public int GetIsReservedField1()
    {
        return m_nIsReservedField1;
    }
    
    public void SetIsParallelDatabaseDowload(int nIsParallelDatabaseDowload)
    {
        m_nIsParallelDatabaseDowload = nIsParallelDatabaseDowload;
    }

    public int GetIsParallelDatabaseDowload()
    {
        // Returns 0 on a new object until SetIsParallelDatabaseDowload has been called.
        return m_nIsParallelDatabaseDowload;
    }

	public void SetLogTime(String strLogTime)
	{
		m_strLogTime = strLogTime;
	}
	
	public String GetLogTime()
	{
		return m_strLogTime.trim();
	}
	
	public void SetLogDateTime(String strLogDateTime)
	{
		m_strLogDateTime = strLogDateTime;
	}
	
	public String GetLogDateTime()
	{
		// Trimmed on read like the separate date and time parts, with no check that it agrees with
		// GetLogDate and GetLogTime.
		return m_strLogDateTime.trim();
	}

	public void SetLogTimeFormat(String strLogTimeFormat)
	{
		m_strLogTimeFormat = strLogTimeFormat;
	}
	
	public String GetLogTimeFormat()
	{
		return m_strLogTimeFormat.trim();
	}
	
	public void SetLogDateTimeFormat(String strLogDateTimeFormat)
	{
		m_strLogDateTimeFormat = strLogDateTimeFormat;
	}
	
	public String GetLogDateTimeFormat()
	{
		return m_strLogDateTimeFormat.trim();
	}
	
	public void SetLogDateFormat(String strLogDateFormat)
	{
		m_strLogDateFormat = strLogDateFormat;
	}
	
	public String GetLogDateFormat()
	{
		return m_strLogDateFormat.trim();
	}
	
    public void SetInValue(String strInValue)
	{
		m_strInValue = strInValue;
	}
	
	public String GetInValue()
	{
		return m_strInValue.trim();
	}
	
	public void SetOutValue(String strOutValue)
	{
		m_strOutValue = strOutValue;
	}
	
	public String GetOutValue()
	{
		// An empty string set here comes back empty, since no getter in this class substitutes a
		// default.
		return m_strOutValue.trim();
	}

}
