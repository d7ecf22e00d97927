package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataFormat;
import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_DeviceInfo extends EsslDataStructure
{
    /**
     * Positions 0 to 26 of each device row, with no gaps, so inserting a column means renumbering
     * every later constant.
     */
    public static final int DB_DeviceId = 0;
    public static final int DB_DeviceFName = 1;
    public static final int DB_DeviceSName = 2;
    public static final int DB_DeviceDirection = 3;
    public static final int DB_SerialNumber = 4;
    public static final int DB_ConnectionType = 5;
    public static final int DB_IpAddress = 6;
    public static final int DB_BaudRate = 7;
    public static final int DB_ComKey = 8;
    public static final int DB_ComPort = 9;
    public static final int DB_LastDownloadedDate = 10;
    public static final int DB_C1 = 11;
    public static final int DB_C2 = 12;
    public static final int DB_C3 = 13;
    public static final int DB_C4 = 14;
    public static final int DB_C5 = 15;
    public static final int DB_C6 = 16;
    public static final int DB_C7 = 17;    
    public static final int DB_TransactionStamp = 18;
    public static final int DB_LastPingDate = 19;
    public static final int DB_Status = 20;
    public static final int DB_DeviceType = 21;
    public static final int DB_OPStamp = 22;
    public static final int DB_DownLoadType = 23;
    public static final int DB_TimeZone = 24;
    public static final int DB_DeviceLocation = 25;
    public static final int DB_TimeOut = 26;
           
    
    public DS_DeviceInfo()
    {

    }


    public DS_DeviceInfo(ResultSet oResultSet)
    {
        super(oResultSet);
    }
    
    
    public DS_DeviceInfo(List<Object> oRowList)
    {
    	super(oRowList);
    }
    
    
    /**
     * The row is picked by nRowIndex through GetRow; the id is converted by
     * EsslDataFormat.GetInteger and then cast to int.
     */
    public int GetDeviceId(int nRowIndex)
    {
        return (int) EsslDataFormat.GetInteger(GetColumn(GetRow(nRowIndex),DB_DeviceId));
    }


    /**
     * Calls toString on the raw column value, so a null serial number throws NullPointerException
     * instead of returning empty text.
     */
    public String GetSerialNumber(int nRowIndex)
    {
        return GetColumn(GetRow(nRowIndex),DB_SerialNumber).toString();
    }


    /**
     * Keys rows by DB_DeviceId at position 0.
     */
    public Object XmlString(List<Object> oRow)
    {
        return oRow.get(DB_DeviceId);
    }

}
