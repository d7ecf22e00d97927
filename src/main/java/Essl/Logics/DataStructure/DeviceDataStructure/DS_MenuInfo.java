/*
 * Holds menu entries in two ways: in the base structure, filled from a result set or row list and
 * read by six named column positions, and in six private fields set only by the six-argument
 * constructor. The getters read those fields, so an instance built any other way returns the
 * defaults -1, empty text and false.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_MenuInfo extends EsslDataStructure
{

    public static final int DB_MenuGroupId = 0;
    public static final int DB_MenuGroupName = 1;
    public static final int DB_MenuId = 2;
    public static final int DB_MenuName = 3;
    public static final int DB_MenuClass = 4;
    public static final int DB_IsEnabled = 5;


    /**
     * Ids are held as double and stay at -1 until the full constructor sets them.
     */
    private double m_dMenuGroupId = -1;
    private String m_strMenuGroupName = "";
    private double m_dMenuId = -1;
    private String m_strMenuName = "";
    private String m_strMenuClass = "";
    private boolean m_bIsEnabled = false;

    public DS_MenuInfo(double dMenuGroupId, String strMenuGroupName, double dMenuId, String strMenuName, String strMenuClass, boolean bIsEnabled)
    {
        m_dMenuGroupId = dMenuGroupId;
        m_strMenuGroupName = strMenuGroupName;
        m_dMenuId = dMenuId;
        m_strMenuName = strMenuName;
        m_strMenuClass = strMenuClass;
        m_bIsEnabled = bIsEnabled;
    }


    public DS_MenuInfo()
    {

    }


    public DS_MenuInfo(ResultSet oResultSet)
    {
        super(oResultSet);
    }
    
    
    public DS_MenuInfo(List<Object> oRowList)
    {
    	super(oRowList);
    }

    
    public double GetMenuId()
    {
        return m_dMenuId;
    }


    public String GetMenuClass()
    {
        return m_strMenuClass;
    }


    public boolean GetMenuEnabled()
    {
        return m_bIsEnabled;
    }


    /**
     * Returns the menu group id at position 0, not the menu id at position 2.
     */
    public Object XmlString(List<Object> oRow)
    {
        return oRow.get(DB_MenuGroupId);
    }

}
