/*
 * Maps the seven zero-based columns of a device operation log row, led by its id and type name,
 * then the execution time and device details, and hands a result set or row list to the base
 * structure.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_DeviceOPLogs extends EsslDataStructure
{

    public static final int DB_DeviceOperationLogId = 0;
    public static final int DB_OperationLogTypeName = 1;
    public static final int DB_DeviceOperationLogExecutedOn = 2;
    public static final int DB_DeviceId = 3;
    public static final int DB_SerialNumber = 4;
    public static final int DB_DeviceSName = 5;
    public static final int DB_DeviceLocation = 6;
    
  
    public DS_DeviceOPLogs()
    {

    }


    public DS_DeviceOPLogs(ResultSet oResultSet)
    {
        super(oResultSet);
    }
    
    
    public DS_DeviceOPLogs(List<Object> oRowList)
    {
    	super(oRowList);
    }
    
    
    /**
     * Returns the operation log id, entry 0 of the row.
     */
    public Object XmlString(List<Object> oRow)
    {
        return oRow.get(DB_DeviceOperationLogId);
    }

}
