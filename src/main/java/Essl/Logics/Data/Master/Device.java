/*
 * Holds one device's master record as plain get/set pairs: ids, names, connection settings,
 * stamps, last log and ping dates, a created date, and counts of stored items beside their
 * capacities. Setters store values as given, and the string getters trim on read, so stored text
 * keeps any padding. The last log and last ping getters fill in a default date through
 * EsslDataFormat.GetDateTime when none is set. Identity runs through toString: equals compares
 * toString text, and both toString and hashCode derive from the trimmed serial number, so the
 * serial number alone decides hash-based lookup.
 */
package Essl.Logics.Data.Master;

import beltaBex.EsslDataFormat;
import beltaBex.Utilities.HashCodeUtil;

import java.sql.Date;

/**
 * Two devices are equal only when their trimmed serial numbers match. equals, hashCode and
 * toString ignore every other field.
 */
public class Device extends MasterData
{

    /**
     * -1 marks an id or download type not yet assigned, and all counts start at 0. String fields
     * start empty and their getters trim, so a null passed to a setter makes that getter throw.
     */
    private int m_nDeviceId = -1;
    private int m_nCompanyId = -1;
    private String m_strDeviceFName = "";
    private String m_strDeviceSName = "";
    private String m_strSerialNumber = "";
    private String m_strDeviceDirection = "";
    private String m_strConnectionType = "";
    private String m_strIpAddress = "";
    private String m_strBaudRate = "";
    private String m_strComKey = "";
    private String m_strComPort = "";
    /**
     * The last log and last ping dates start null but are filled in by their getters, whereas the
     * created date starts null and its getter returns null until SetCreatedDate runs.
     */
    private Date m_oLastLogDate;
    private String m_strTransactionStamp = "";
    private Date m_oLastPingDate;
    private String m_strDeviceType = "";
    private String m_strOPStamp = "";
    private int m_nDownLoadType = -1;
    private String m_strTimeZone = "";
    private String m_strDeviceLocation = "";
    private String m_strTimeOut = "";
    private String m_strC6 = "";
    private String m_strC7 = "";
    private Date m_oCreatedDate;
    private int m_nDUserCount = 0;
    private int m_nDFingerPrintCount = 0;
    private int m_nDFaceCount = 0;
    private int m_nDAdministratorCount = 0;
    private int m_nDPasswordCount = 0;
    private int m_nDLogCount = 0;
    private int m_nDSuperLogCount = 0;
    
    /**
     * Capacities are kept apart from the current counts above, and nothing here compares the two,
     * so a count larger than its capacity is stored without complaint.
     */
    private int m_nDCapacityUserCount = 0;
    private int m_nDCapacityLogCount = 0;
    private int m_nDCapacityFingerPrintCount = 0;
    private int m_nDCapacityFaceCount = 0;
    
    /**
     * Leaves the serial number empty, so two devices built this way both give toString "23",
     * compare equal and hash alike.
     */
    public Device()
    {

    }

    /**
     * Sets only the serial number, which is all that equals and hashCode read, so this is enough
     * for lookups.
     */
    public Device(String strSerialNumber)
    {
        // A null serial number is stored as is, and equals, hashCode and toString then throw
        // NullPointerException, because each reads GetSerialNumber, which trims.
        this.SetSerialNumber(strSerialNumber);
    }

    public void SetDeviceId(int nDeviceId)
    {
        m_nDeviceId = nDeviceId;
    }

    public int GetDeviceId()
    {
        return m_nDeviceId;
    }

    public void SetCompanyId(int nCompanyId)
    {
        m_nCompanyId = nCompanyId;
    }

    public int GetCompanyId()
    {
        return m_nCompanyId;
    }

    public void SetDeviceFName(String strDeviceFName)
    {
        m_strDeviceFName = strDeviceFName;
    }

    public String GetDeviceFName()
    {
        return m_strDeviceFName.trim();
    }

    public void SetDeviceSName(String strDeviceSName)
    {
        m_strDeviceSName = strDeviceSName;
    }

    public String GetDeviceSName()
    {
        return m_strDeviceSName.trim();
    }

    public void SetSerialNumber(String strSerialNumber)
    {
        // No trimming on write: " ABC" is stored with its space, yet reads back as "ABC", so it
        // matches a device stored as "ABC".
        m_strSerialNumber = strSerialNumber;
    }

    public String GetSerialNumber()
    {
        return m_strSerialNumber.trim();
    }

    public void SetDeviceDirection(String strDeviceDirection)
    {
        m_strDeviceDirection = strDeviceDirection;
    }

    public String GetDeviceDirection()
    {
        return m_strDeviceDirection.trim();
    }

    public void SetConnectionType(String strConnectionType)
    {
        m_strConnectionType = strConnectionType;
    }

    public String GetConnectionType()
    {
        return m_strConnectionType.trim();
    }

    public void SetDeviceType(String strDeviceType)
    {
        m_strDeviceType = strDeviceType;
    }

    public String GetDeviceType()
    {
        return m_strDeviceType.trim();
    }

    public void SetIpAddress(String strIpAddress)
    {
        m_strIpAddress = strIpAddress;
    }

    public String GetIpAddress()
    {
        return m_strIpAddress.trim();
    }

    public void SetBaudRate(String strBaudRate)
    {
        m_strBaudRate = strBaudRate;
    }

    public String GetBaudRate()
    {
        return m_strBaudRate.trim();
    }

    public void SetComPort(String strComPort)
    {
        m_strComPort = strComPort;
    }

    public String GetComPort()
    {
        return m_strComPort.trim();
    }

    public void SetComKey(String strComKey)
    {
        m_strComKey = strComKey;
    }

    public String GetComKey()
    {
        return m_strComKey.trim();
    }

    public void SetLastLogDate(Date oLastLogDate)
    {
        m_oLastLogDate = oLastLogDate;
    }

    public Date GetLastLogDate()
    {
        // A missing date is replaced by 1900-01-01 and stored. This getter therefore never returns
        // null and changes the object on its first call.
        if (m_oLastLogDate == null)
        {
            // Each device parses its own default and holds its own Date object, so devices share
            // no default instance.
            final java.util.Date oDate = EsslDataFormat.GetDateTime("1900-01-01", "yyyy-MM-dd");
            // Keeps the same millisecond value while turning the parsed java.util.Date into the
            // java.sql.Date this field holds.
            m_oLastLogDate = new Date(oDate.getTime());
        }
        // Returns the stored object, not a copy, so calling setTime on the result changes this
        // device's date.
        return m_oLastLogDate;
    }

    public void SetLastPingDate(Date oLastPingDate)
    {
        m_oLastPingDate = oLastPingDate;
    }

    public Date GetLastPingDate()
    {
        // Uses the same 1900-01-01 default, stored on first read, as GetLastLogDate.
        if (m_oLastPingDate == null)
        {
            final java.util.Date oDate = EsslDataFormat.GetDateTime("1900-01-01", "yyyy-MM-dd");
            m_oLastPingDate = new Date(oDate.getTime());
        }
        // Returns the stored object, as GetLastLogDate does.
        return m_oLastPingDate;
    }

    // licence value of the device: MD5 of its serial number, "_" and EPushServerConstants.CON_ValidDevice
    public void SetC6(String strC6)
    {
        m_strC6 = strC6;
    }

    public String GetC6()
    {
        return m_strC6.trim();
    }

    // photo stamp
    public void SetC7(String strC7)
    {
        m_strC7 = strC7;
    }

    public String GetC7()
    {
        return m_strC7.trim();
    }

    // when this entry was loaded from Devices
    public void SetCreatedDate(Date oCreatedDate)
    {
        m_oCreatedDate = oCreatedDate;
    }

    public Date GetCreatedDate()
    {
        // Has no default, unlike the two date getters above, so callers must handle null.
        return m_oCreatedDate;
    }

    public void SetDownLoadType(int nDownLoadType)
    {
        // Any int is accepted, so -1 can be set again to mark the download type as unassigned.
        m_nDownLoadType = nDownLoadType;
    }

    public int GetDownLoadType()
    {
        return m_nDownLoadType;
    }

    public void SetTimeZone(String strTimeZone)
    {
        m_strTimeZone = strTimeZone;
    }

    public String GetTimeZone()
    {
        return m_strTimeZone.trim();
    }

    public void SetTimeOut(String strTimeOut)
    {
        m_strTimeOut = strTimeOut;
    }

    public String GetTimeOut()
    {
        return m_strTimeOut.trim();
    }

    public void SetDeviceLocation(String strDeviceLocation)
    {
        m_strDeviceLocation = strDeviceLocation;
    }

    public String GetDeviceLocation()
    {
        return m_strDeviceLocation.trim();
    }

    public void SetTransactionStamp(String strTransactionStamp)
    {
        m_strTransactionStamp = strTransactionStamp;
    }

    public String GetTransactionStamp()
    {
        return m_strTransactionStamp.trim();
    }

    public void SetOPStamp(String strOPStamp)
    {
        m_strOPStamp = strOPStamp;
    }

    public String GetOPStamp()
    {
        return m_strOPStamp.trim();
    }

    public void SetDFingerPrintCount(int nDFingerPrintCount)
    {
        // The count setters check no range, so negative values are stored and returned unchanged.
        this.m_nDFingerPrintCount = nDFingerPrintCount;
    }

    public int GetDFingerPrintCount()
    {
        return this.m_nDFingerPrintCount;
    }

    public void SetDUserCount(int nDUserCount)
    {
        this.m_nDUserCount = nDUserCount;
    }

    public int GetDUserCount()
    {
        return this.m_nDUserCount;
    }

    public void SetDFaceCount(int nDFaceCount)
    {
        this.m_nDFaceCount = nDFaceCount;
    }

    public int GetDFaceCount()
    {
        return this.m_nDFaceCount;
    }

    public void SetDAdministratorCount(int nDAdministratorCount)
    {
        this.m_nDAdministratorCount = nDAdministratorCount;
    }

    public int GetDAdministratorCount()
    {
        return this.m_nDAdministratorCount;
    }

    public void SetDPasswordCount(int nDPasswordCount)
    {
        this.m_nDPasswordCount = nDPasswordCount;
    }

    public int GetDPasswordCount()
    {
        return this.m_nDPasswordCount;
    }

    public void SetDLogCount(int nDLogCount)
    {
        this.m_nDLogCount = nDLogCount;
    }

    public int GetDLogCount()
    {
        return this.m_nDLogCount;
    }

    public void SetDSuperLogCount(int nDSuperLogCount)
    {
        this.m_nDSuperLogCount = nDSuperLogCount;
    }

    public int GetDSuperLogCount()
    {
        return this.m_nDSuperLogCount;
    }

    public void SetDCapacityUserCount(int nDCapacityUserCount)
    {
        this.m_nDCapacityUserCount = nDCapacityUserCount;
    }

    public int GetDCapacityUserCount()
    {
        return this.m_nDCapacityUserCount;
    }

    public void SetDCapacityLogCount(int nDCapacityLogCount)
    {
        this.m_nDCapacityLogCount = nDCapacityLogCount;
    }

    public int GetDCapacityLogCount()
    {
        return this.m_nDCapacityLogCount;
    }

    public void SetDCapacityFingerPrintCount(int nDCapacityFingerPrintCount)
    {
        this.m_nDCapacityFingerPrintCount = nDCapacityFingerPrintCount;
    }

    public int GetDCapacityFingerPrintCount()
    {
        return this.m_nDCapacityFingerPrintCount;
    }

    public void SetDCapacityFaceCount(int nDCapacityFaceCount)
    {
        this.m_nDCapacityFaceCount = nDCapacityFaceCount;
    }

    public int GetDCapacityFaceCount()
    {
        return this.m_nDCapacityFaceCount;
    }

    /**
     * Compares toString text, so serial numbers "ABC" and " ABC " are equal once trimmed.
     */
    @Override
    public boolean equals(Object oObject)
    {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (oObject instanceof Device)
        {
            final Device refDevice = (Device) oObject;
            // Both sides carry the same "23" prefix, so this reduces to comparing trimmed serial
            // numbers: "23ABC" equals "23ABC" for " ABC" and "ABC".
            return (refDevice.toString().equals(this.toString()));
        }
        return false;
    }

    /**
     * Hashes only the trimmed serial number, which keeps it consistent with equals. Changing the
     * serial number while the object is a hash key strands it.
     */
    @Override
    public int hashCode()
    {
        // The seed is fixed, so the result depends only on the serial number passed to
        // HashCodeUtil.hash below.
        int result = 23;
        // Uses the trimmed getter, not the raw field, so the hash matches equals: hashing the
        // field would give " ABC" and "ABC" different hashes although they are equal.
        result = HashCodeUtil.hash(result, this.GetSerialNumber());
        return result;
    }

    @Override
    public String toString()
    {
        // 23 + serial is string concatenation: serial "ABC" gives "23ABC".
        return 23 + this.GetSerialNumber();
    }
}
