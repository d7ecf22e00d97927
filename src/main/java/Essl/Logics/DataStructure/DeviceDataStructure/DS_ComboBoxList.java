/*
 * Names the six zero-based column positions of a combo-box row and passes a JDBC result set or a
 * row list to the base structure.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_ComboBoxList extends EsslDataStructure
{

    public static final int DB_Index = 0;
    public static final int DB_Value = 1;
    public static final int DB_OrderId = 2;
    public static final int DB_Other01 = 3;
    public static final int DB_Other02 = 4;
    public static final int DB_Other03 = 5;
 

    public DS_ComboBoxList()
    {

    }


    public DS_ComboBoxList(ResultSet oResultSet)
    {
        super(oResultSet);
    }
    
    
    public DS_ComboBoxList(List<Object> oRowList)
    {
    	super(oRowList);
    }
    
    

    /**
     * Returns the raw entry at position 0 of the given row, not any formatted text.
     */
    public Object XmlString(List<Object> oRow)
    {
        return oRow.get(DB_Index);
    }

}
