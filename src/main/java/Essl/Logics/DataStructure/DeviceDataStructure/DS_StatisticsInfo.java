/*
 * Holds rows of four counts, built from a ResultSet or a list of rows, at the positions below.
 * With no typed getters, callers read columns by position through the inherited methods. XmlString
 * returns the raw value at position 0.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_StatisticsInfo extends EsslDataStructure
{
    /**
     * Positions 0 to 3 of each counts row.
     */
    public static final int DB_EmployeeCount = 0;
    public static final int DB_DeviceCount = 1;
    public static final int DB_LogCount_Month = 2;
    public static final int DB_LogCount_Day = 3;
            
    
    public DS_StatisticsInfo()
    {

    }


    public DS_StatisticsInfo(ResultSet oResultSet)
    {
        super(oResultSet);
    }
    
    
    public DS_StatisticsInfo(List<Object> oRowList)
    {
    	super(oRowList);
    }

    
    public Object XmlString(List<Object> oRow)
    {
        return oRow.get(DB_EmployeeCount);
    }

}
