/*
 * Reads typed values from user rows held by the base structure, each getter fetching a row by
 * index and then one column by its named position. Numbers pass through EsslDataFormat.GetInteger,
 * the last login date is parsed with the full date format, and text columns are turned into
 * strings.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

public class DS_UserInfo extends EsslDataStructure
{
    public static final int DB_UserId = 0;
    public static final int DB_UserName = 1;
    public static final int DB_UserTypeId = 2;
    public static final int DB_UserType = 3;
    public static final int DB_LastLoginDate = 4;
    public static final int DB_LanguageId = 5;
    public static final int DB_LanguageCode = 6;
    public static final int DB_AccessTypeId = 7;
    public static final int DB_AccessType = 8;
   
    
    public DS_UserInfo()
    {

    }


    public DS_UserInfo(ResultSet oResultSet)
    {
        super(oResultSet);
    }


    public DS_UserInfo(List<Object> oRowList)
    {
        super(oRowList);
    }


    /**
     * GetUserId(n) reads position 0 of row n through the base class lookups.
     */
    public int GetUserId(int nRowIndex)
    {
        return EsslDataFormat.GetInteger(GetColumn(GetRow(nRowIndex), DB_UserId));
    }


    public String GetUserName(int nRowIndex)
    {
        // Calling toString on the column throws NullPointerException if the stored value is null.
        return GetColumn(GetRow(nRowIndex), DB_UserName).toString();
    }


    public int GetUserTypeId(int nRowIndex)
    {
        return EsslDataFormat.GetInteger(GetColumn(GetRow(nRowIndex), DB_UserTypeId));
    }


    public String GetUserType(int nRowIndex)
    {
        return GetColumn(GetRow(nRowIndex), DB_UserType).toString();
    }


    public Date GetLastLoginDate(int nRowIndex, int nLanguageId)
    {
    	// The stored value is turned to text first, so GetDateTime must find it in the
    	// EsslConstants.DATE_FORMAT_FULL layout.
    	String oDateTime = GetColumn(GetRow(nRowIndex), DB_LastLoginDate).toString();
        return EsslDataFormat.GetDateTime(oDateTime, EsslConstants.DATE_FORMAT_FULL);
    }


    public int GetLanguageId(int nRowIndex)
    {
        return EsslDataFormat.GetInteger(GetColumn(GetRow(nRowIndex), DB_LanguageId));
    }


    public String GetLanguageCode(int nRowIndex)
    {
        return GetColumn(GetRow(nRowIndex), DB_LanguageCode).toString();
    }


    public Object XmlString(List<Object> oRow)
    {
        return oRow.get(DB_UserId);
    }

}
