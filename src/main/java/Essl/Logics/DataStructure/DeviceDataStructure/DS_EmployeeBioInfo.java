/*
 * Wraps rows of employee biometric records, built from a JDBC ResultSet or a list of rows, and
 * reads typed values from them by fixed position. Each getter takes a row index, fetches that row
 * and one column through the inherited GetRow and GetColumn, then converts the value: ids go
 * through EsslDataFormat.GetInteger and text through toString. XmlString returns the value that
 * identifies one row.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import beltaBex.EsslDataFormat;
import beltaBex.EsslDataStructure;

import java.sql.ResultSet;
import java.util.List;

public class DS_EmployeeBioInfo extends EsslDataStructure
{
	public static final String CON_BIOTYPE_FINGERPRINT = "Fingerprint";
	public static final String CON_BIOTYPE_FACE = "Face";
	public static final String CON_BIOTYPE_USERPIC = "UserPic";
			
    /**
     * Positions 0 to 6 of each bio row; DB_Bio is last, at 6.
     */
    public static final int DB_EmployeeBioId = 0;
    public static final int DB_EmployeeId = 1;
    public static final int DB_EmployeeCodeInDevice = 2;
    public static final int DB_BioType = 3;
    public static final int DB_BioVersion = 4;
    public static final int DB_BioId = 5;
    public static final int DB_Bio = 6;
    
   
    /**
     * Takes no rows, so only the implicit no-argument EsslDataStructure constructor runs.
     */
    public DS_EmployeeBioInfo()
    {

    }


    public DS_EmployeeBioInfo(ResultSet oResultSet)
    {
        super(oResultSet);
    }
    
    
    public DS_EmployeeBioInfo(List<Object> oRowList)
    {
    	super(oRowList);
    }
    
    
    public int GetEmployeeId(int nRowIndex)
    {
        return EsslDataFormat.GetInteger(GetColumn(GetRow(nRowIndex),DB_EmployeeId));
    }

    public String GetEmployeeCodeInDevice(int nRowIndex)
    {
        // Read as text, so a code stored as a number comes back as its digits.
        return GetColumn(GetRow(nRowIndex),DB_EmployeeCodeInDevice).toString();
    }

    /**
     * Position 5 holds the bio entry's own id, distinct from the record id at position 0 that
     * XmlString returns.
     */
    public int GetBioId(int nRowIndex)
    {
        return EsslDataFormat.GetInteger(GetColumn(GetRow(nRowIndex),DB_BioId));
    }

    /**
     * Returns DB_Bio through toString, so a null column value throws NullPointerException.
     */
    public String GetBio(int nRowIndex)
    {
        return GetColumn(GetRow(nRowIndex),DB_Bio).toString();
    }
    
    /**
     * Keys rows by the bio record id at position 0, not by DB_EmployeeId at position 1.
     */
    public Object XmlString(List<Object> oRow)
    {
        return oRow.get( DB_EmployeeBioId);
    }

}
