/*
 * Maps the zero-based column positions of a device-command row, from its id through device name,
 * serial number, location, title, dates and status, and hands a result set or row list to the base
 * structure.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_DeviceCommands extends EsslDataStructure
{
    public static final int DB_DeviceCommandId = 0;
    public static final int DB_DeviceSName = 1;
    public static final int DB_SerialNumber = 2;
    public static final int DB_DeviceLocation = 3;
    public static final int DB_Title = 4;
    public static final int DB_CreationDate = 5;
    public static final int DB_ExecutionDate = 6;
    public static final int DB_Status = 7;
    
   
    public DS_DeviceCommands()
    {

    }


    public DS_DeviceCommands(ResultSet oResultSet)
    {
        super(oResultSet);
    }
    
    
    public DS_DeviceCommands(List<Object> oRowList)
    {
    	super(oRowList);
    }
    
    
    /**
     * Returns the command id entry at position 0 of the given row unchanged.
     */
    public Object XmlString(List<Object> oRow)
    {
        return oRow.get(DB_DeviceCommandId);
    }

}
