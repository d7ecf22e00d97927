/*
 * Wraps employee master rows of 51 positions, built from a JDBC ResultSet or a list of rows, and
 * reads a few fields by fixed position. Each getter takes a row index and fetches that row and one
 * column through the inherited GetRow and GetColumn. It then either converts the value with
 * EsslDataFormat.GetInteger or returns its toString. Five positions have getters; the rest have
 * only their constants. XmlString returns the employee id of a given row.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataFormat;
import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_EmployeeInfo extends EsslDataStructure
{
    /**
     * Positions 0 to 50 of each employee row, with no gaps, so a row needs 51 entries to reach
     * DB_LastModifiedBy. Inserting a column in the middle means shifting every later constant.
     */
    public static final int DB_EmployeeId = 0;
    public static final int DB_EmployeeName = 1;
    public static final int DB_EmployeeCode = 2;
    public static final int DB_StringCode = 3;
    public static final int DB_NumericCode = 4;
    public static final int DB_Gender = 5;
    public static final int DB_CompanyId = 6;
    public static final int DB_DepartmentId = 7;
    public static final int DB_Designation = 8;
    public static final int DB_CategoryId = 9;
    public static final int DB_DOJ = 10;
    public static final int DB_DOR = 11;
    public static final int DB_DOC = 12;    
    /**
     * The device code sits at 13 here but at 2 in bio rows, and the employee id at 0 here but at 1
     * there, so constants from one class can't index rows of the other.
     */
    public static final int DB_EmployeeCodeInDevice = 13;
    public static final int DB_EmployeeRFIDNumber = 14;
    public static final int DB_EmployementType = 15;
    public static final int DB_Status = 16;
    public static final int DB_EmployeeDevicePassword = 17;
    public static final int DB_EmployeeDeviceGroup = 18;
    public static final int DB_FatherName = 19;
    public static final int DB_MotherName = 20;
    public static final int DB_ResidentialAddress = 21;
    public static final int DB_PermanentAddress = 22;
    public static final int DB_ContactNo = 23;
    public static final int DB_Email = 24;
    public static final int DB_DOB = 25;
    public static final int DB_PlaceOfBirth = 26;
    public static final int DB_Nomenee1 = 27;
    public static final int DB_Nomenee2 = 28;
    public static final int DB_Remarks = 29;    
    public static final int DB_RecordStatus = 30;
    public static final int DB_C1 = 31;
    public static final int DB_C2 = 32;
    public static final int DB_C3 = 33;
    public static final int DB_C4 = 34;
    public static final int DB_C5 = 35;
    public static final int DB_C6 = 36;
    public static final int DB_C7 = 37;
    public static final int DB_Location = 38;
    public static final int DB_BloodGroup = 39;
    public static final int DB_WorkPlace = 40;
    public static final int DB_ExtensionNo = 41;
    public static final int DB_LoginName = 42;
    public static final int DB_LoginPassword = 43;
    public static final int DB_Grade = 44;
    public static final int DB_Team = 45;
    public static final int DB_IsRecieveNotification = 46;
    public static final int DB_HolidayGroup = 47;
    public static final int DB_ShiftGroupId = 48;
    public static final int DB_ShiftRosterId = 49;
    /**
     * This is the highest position, so a column added after it would take 51.
     */
    public static final int DB_LastModifiedBy = 50;
    
    /**
     * Takes no rows, so only the implicit no-argument EsslDataStructure constructor runs.
     */
    public DS_EmployeeInfo()
    {

    }


    /**
     * Every getter reads by position, so the query's columns must come in the order of the DB_
     * constants above.
     */
    public DS_EmployeeInfo(ResultSet oResultSet)
    {
        super(oResultSet);
    }
    
    
    /**
     * Rows supplied as a list follow the same position order as rows from a ResultSet.
     */
    public DS_EmployeeInfo(List<Object> oRowList)
    {
    	super(oRowList);
    }
    
    
    /**
     * Reads position 0 and converts it through EsslDataFormat.GetInteger.
     */
    public int GetEmployeeId(int nRowIndex)
    {
        return EsslDataFormat.GetInteger(GetColumn(GetRow(nRowIndex),DB_EmployeeId));
    }

    /**
     * The String getters in this class all call toString on the column value. A null in
     * DB_EmployeeCodeInDevice, DB_EmployeeName, DB_EmployeeDevicePassword or DB_EmployeeRFIDNumber
     * therefore throws NullPointerException.
     */
    public String GetEmployeeCodeInDevice(int nRowIndex)
    {
        return GetColumn(GetRow(nRowIndex),DB_EmployeeCodeInDevice).toString();
    }

    public String GetEmployeeName(int nRowIndex)
    {
        return GetColumn(GetRow(nRowIndex),DB_EmployeeName).toString();
    }

    /**
     * Returns whatever is stored at position 17 as text, without any change.
     */
    public String GetEmployeeDevicePassword(int nRowIndex)
    {
        return GetColumn(GetRow(nRowIndex),DB_EmployeeDevicePassword).toString();
    }

    /**
     * Read as text rather than converted with GetInteger, so the number keeps whatever form the
     * column's toString gives it.
     */
    public String GetEmployeeRFIDNumber(int nRowIndex)
    {
        return GetColumn(GetRow(nRowIndex),DB_EmployeeRFIDNumber).toString();
    }

    
    /**
     * Keys rows by DB_EmployeeId at position 0.
     */
    public Object XmlString(List<Object> oRow)
    {
        // Returns the raw column object with no integer conversion; List.get throws
        // IndexOutOfBoundsException if the row is empty.
        return oRow.get( DB_EmployeeId);
    }

}
