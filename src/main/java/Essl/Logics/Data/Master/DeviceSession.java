/*
 * Holds the state kept for one device, keyed by its serial number: a numeric device id plus stamp
 * and time-zone strings, all readable and replaceable through setters. Serializable lets a session
 * be written out and read back.
 */
package Essl.Logics.Data.Master;

import java.io.Serializable;

public class DeviceSession extends MasterData implements Serializable
{
    /**
     * Stays 0 until SetDeviceId is called.
     */
    private int m_nDeviceId = 0;
    private String m_strSerialNumber = "";
    private String m_strStamp = "";
    private String m_strOpStamp = ""; 
    private String m_strTimeZone = "";
    private String m_strPhotoStamp = "";
    
    /**
     * Only the serial number is set here; every stamp and the time zone start as empty strings.
     */
    public DeviceSession(String strSerialNumber)
    {
        m_strSerialNumber = strSerialNumber;
    }

    public void SetDeviceId(int nDeviceId)
    {
        m_nDeviceId = nDeviceId;
    }

    public int GetDeviceId()
    {
        return m_nDeviceId;
    }

    public void SetSerialNumber(String strSerialNumber)
    {
        m_strSerialNumber = strSerialNumber;
    }

    public String GetSerialNumber()
    {
        // Returned as stored, untrimmed, unlike the stamp and time-zone getters.
        return m_strSerialNumber;
    }

    
    public void SetStamp(String strStamp)
    {
        m_strStamp = strStamp;
    }

    public String GetStamp()
    {
        return m_strStamp.trim();
    }

    public void SetOpStamp(String strOpStamp)
    {
        m_strOpStamp = strOpStamp;
    }

    public String GetOpStamp()
    {
        return m_strOpStamp.trim();
    }

    public void SetPhotoStamp(String strPhotoStamp)
    {
        m_strPhotoStamp = strPhotoStamp;
    }

    public String GetPhotoStamp()
    {
        return m_strPhotoStamp.trim();
    }

    public void SetTimeZone(String strTimeZone)
    {
        m_strTimeZone = strTimeZone;
    }

    public String GetTimeZone()
    {
        return m_strTimeZone.trim();
    }
}
