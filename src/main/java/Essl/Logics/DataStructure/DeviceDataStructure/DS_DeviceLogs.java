/*
 * Maps the eleven zero-based columns of a device log row, covering the device, the employee code
 * and name, log and download dates, verify method and coordinates, and hands a result set or row
 * list to the base structure.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_DeviceLogs extends EsslDataStructure
{
    public static final int DB_DeviceLogId = 0;
    public static final int DB_DeviceSName = 1;
    public static final int DB_SerialNumber = 2;
    public static final int DB_DeviceLocation = 3;
    public static final int DB_EmployeeCodeInDevice = 4;
    public static final int DB_EmployeeName = 5;
    public static final int DB_LogDate = 6;
    public static final int DB_DownloadDate = 7;
    public static final int DB_VerifyMethodName = 8;  
    /**
     * Latitude and longitude sit at positions 9 and 10, the last two entries of an eleven-column
     * row.
     */
    public static final int DB_Latitude = 9; 
    public static final int DB_Longitude = 10; 
    
   
    public DS_DeviceLogs()
    {

    }


    public DS_DeviceLogs(ResultSet oResultSet)
    {
        super(oResultSet);
    }
    
    
    public DS_DeviceLogs(List<Object> oRowList)
    {
    	super(oRowList);
    }
    
    
    public Object XmlString(List<Object> oRow)
    {
        return oRow.get(DB_DeviceLogId);
    }

}
