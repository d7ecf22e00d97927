/*
 * Holds one log record read from a device: log and device ids, an employee code, the log date,
 * directions, a work code, extra text fields, and display text such as device name, date text,
 * designation, department, company and employee name. Setters store values as given, and the
 * string getters trim on read. Equality, hashing and toString all rest on the trimmed employee
 * code joined with the log date in milliseconds, so those two must be set before a log is
 * compared, hashed or printed. DeviceLogsComparator orders logs by that same code, then by date.
 */
package Essl.Logics.Data.Master;

import beltaBex.Utilities.HashCodeUtil;

import java.util.Date;

public class DeviceLogs extends MasterData
{

    /**
     * No field has a default, so string fields start null. Each string getter trims, so its setter
     * must run first or the getter throws NullPointerException.
     */
    private long m_lDeviceLogId;
    private String m_strDownloadDate;
    /**
     * Ints and the long id have no initializer, so an unset device id, log id, punch direction or
     * verify mode reads as 0.
     */
    private int m_nDeviceId;
    private String m_strDeviceEmpCode;
    /**
     * Stays null until SetLogDate runs. GetLogDate then returns null, and equals, hashCode and
     * toString throw on getTime.
     */
    private Date m_oLogDate;
    private String m_strDeviceDirection;
    private String m_strAttDirection;
    private String m_strC1;
    private String m_strC2;
    private String m_strC3;
    private String m_strC4;
    private String m_strC5;
    private String m_strC6;
    private String m_strC7;
    private String m_strWorkCode;
    
    private String m_strDeviceName;
    /**
     * Kept apart from the log date field: setting either one leaves the other unchanged, so the
     * two can disagree.
     */
    private String m_strLogDateInString;
    private String m_strStaus;
    private String m_strDesignation;
    private String m_strDepartment;
    private String m_strCompany;
    private String m_strEmpName;
    
    /**
     * These public fields are the same ones the accessors below read and write, and they default
     * to 0.
     */
    public int m_nPunchDirectionId;
    public int m_nVerifyMode;
    
    public DeviceLogs()
    {

    }

    public void SetDeviceLogId(long lDeviceLogId)
    {
        m_lDeviceLogId = lDeviceLogId;
    }

    public long GetDeviceLogId()
    {
        return m_lDeviceLogId;
    }

    public void SetDownloadDate(String strDownloadDate)
    {
        m_strDownloadDate = strDownloadDate;
    }

    public String GetDownloadDate()
    {
        return m_strDownloadDate.trim();
    }

    public void SetDeviceId(int nDeviceId)
    {
        m_nDeviceId = nDeviceId;
    }

    public int GetDeviceId()
    {
        return m_nDeviceId;
    }

    public void SetDeviceEmpCode(String strDeviceEmpCode)
    {
        m_strDeviceEmpCode = strDeviceEmpCode;
    }

    public String GetDeviceEmpCode()
    {
        return m_strDeviceEmpCode.trim();
    }

    public void SetLogDate(Date oLogDate)
    {
        m_oLogDate = oLogDate;
    }

    public Date GetLogDate()
    {
        // Returns the stored Date, not a copy, and changing its time also changes this log's
        // equality and hash.
        return m_oLogDate;
    }

    public void SetDeviceDirection(String strDeviceDirection)
    {
        m_strDeviceDirection = strDeviceDirection;
    }

    public String GetDeviceDirection()
    {
        return m_strDeviceDirection.trim();
    }

    public void SetAttDirection(String strAttDirection)
    {
        m_strAttDirection = strAttDirection;
    }

    public String GetAttDirection()
    {
        return m_strAttDirection.trim();
    }

    public void SetC1(String strC1)
    {
        m_strC1 = strC1;
    }

    public String GetC1()
    {
        return m_strC1.trim();
    }

    public void SetC2(String strC2)
    {
        m_strC2 = strC2;
    }

    public String GetC2()
    {
        return m_strC2.trim();
    }

    public void SetC3(String strC3)
    {
        m_strC3 = strC3;
    }

    public String GetC3()
    {
        return m_strC3.trim();
    }

    public void SetC4(String strC4)
    {
        m_strC4 = strC4;
    }

    public String GetC4()
    {
        return m_strC4.trim();
    }

    public void SetC5(String strC5)
    {
        m_strC5 = strC5;
    }

    public String GetC5()
    {
        return m_strC5.trim();
    }

    public void SetC6(String strC6)
    {
        m_strC6 = strC6;
    }

    public String GetC6()
    {
        return m_strC6.trim();
    }

    public void SetC7(String strC7)
    {
        m_strC7 = strC7;
    }

    public String GetC7()
    {
        return m_strC7.trim();
    }
    
    public void SetDeviceName(String strDeviceName)
    {
        m_strDeviceName = strDeviceName;
    }

    public String GetDeviceName()
    {
        return m_strDeviceName.trim();
    }
    
    public void SetLogDateInString(String strLogDateInString)
    {
        m_strLogDateInString = strLogDateInString;
    }

    public String GetLogDateInString()
    {
        return m_strLogDateInString.trim();
    }
    
    public void SetStaus(String strStaus)
    {
        m_strStaus = strStaus;
    }

    public String GetStaus()
    {
        return m_strStaus.trim();
    }
    
    public void SetDesignation(String strDesignation)
    {
        m_strDesignation = strDesignation;
    }

    public String GetDesignation()
    {
        return m_strDesignation.trim();
    }
    
    public void SetDepartment(String strDepartment)
    {
        m_strDepartment = strDepartment;
    }

    public String GetDepartment()
    {
        return m_strDepartment.trim();
    }
    
    public void SetCompany(String strCompany)
    {
        m_strCompany = strCompany;
    }

    public String GetCompany()
    {
        return m_strCompany.trim();
    }
    
    public void SetEmpName(String strEmpName)
    {
        m_strEmpName = strEmpName;
    }

    public String GetEmpName()
    {
        return m_strEmpName.trim();
    }
    
    public void SetWorkCode(String strWorkCode)
    {
        m_strWorkCode = strWorkCode;
    }

    public String GetWorkCode()
    {
        return m_strWorkCode.trim();
    }

    public void SetPunchDirectionId(int nPunchDirectionId)
    {
        m_nPunchDirectionId = nPunchDirectionId;
    }

    public int GetPunchDirectionId()
    {
        return m_nPunchDirectionId;
    }

    public void SetVerifyMode(int nVerifyMode)
    {
        m_nVerifyMode = nVerifyMode;
    }

    public int GetVerifyMode()
    {
        return m_nVerifyMode;
    }
    
    /**
     * Equal when the trimmed employee code and the log date's milliseconds match, as joined by
     * toString. Both must be set, or this throws.
     */
    @Override
    public boolean equals(Object oObject)
    {
        // instanceof is false for null, so a null argument returns false before any getter is
        // read.
        if (oObject instanceof DeviceLogs)
        {
            final DeviceLogs refDeviceLogs = (DeviceLogs)oObject;
            // Both strings start with the same "23", so equality comes down to the code and the
            // milliseconds joined as text.
            return (refDeviceLogs.toString().equals(this.toString()));
        }
        return false;
    }
    
    /**
     * Feeds the same code-plus-milliseconds text that toString builds, so equal logs hash alike.
     * Change the code or the date only while the log is outside a hash set.
     */
    @Override
    public int hashCode()
    {
        int result = 23;
        // Hashes the same text as toString without the "23" prefix: code "101" with 1000 ms hashes
        // "1011000", so equal logs always hash alike.
        result = HashCodeUtil.hash(result, this.GetDeviceEmpCode() + this.GetLogDate().getTime());
        return result;
    }
    
    /**
     * String concatenation: code "101" with a log time of 1000 ms gives "231011000".
     */
    @Override
    public String toString()
    {
        // Evaluates left to right: 23 plus a String makes a String, and the long millisecond value
        // is then appended as decimal digits.
        return 23 + this.GetDeviceEmpCode() + this.GetLogDate().getTime();
    }
   
}
