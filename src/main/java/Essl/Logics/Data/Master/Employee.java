/*
 * Holds one employee master record as mutable fields, set by the Set methods and read back by the
 * Get methods, which trim string values before returning them. The Date getters fill a missing
 * date with a fixed sentinel on first read and keep it in the field. Integer ids start at -1. Most
 * string fields start empty. Identity comes only from the trimmed device code: toString, equals
 * and hashCode all derive from it, so two records with the same device code are treated as the
 * same employee whatever their other fields hold.
 */
package Essl.Logics.Data.Master;

import beltaBex.EsslDataFormat;
import beltaBex.Utilities.HashCodeUtil;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Adds no behaviour to MasterData beyond its own fields. Equality and hashing are keyed on the
 * device code alone, so changing the device code of an instance already stored in a hash-based
 * collection leaves it filed under its old hash.
 */
public class Employee extends MasterData {
	
	DateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * An id of -1 marks "not set"; the department, company, category, holiday group, shift group
	 * and shift roster ids use the same default.
	 */
	private int m_nEmployeeId = -1;
	private String m_strNumericCode = "";
	private String m_strStringCode = "";
	private String m_strEmployeeName = "";
	private String m_strEmployeeCode = "";
	private String m_strGender = "";
	private String m_strStatus = "";
	private int m_nDepartmentId = -1;
    private String m_strDepartmentSName = "";
    private String m_strCategorySName = "";
    private String m_strCompanySName = "";
    private String m_strCompanyAddress = "";
	private int m_nCompanyId = -1;
	private String m_strDesignation = "";
	private String m_strLocation = "";
	private int m_nCategoryId = -1;
	private String m_strEmployementType = "";
	private String m_strGrade = "";
	private String m_strTeam = "";
	/**
	 * The four Date fields below may stay null until read. Their getters replace null with a
	 * sentinel date instead of returning null.
	 */
	private Date m_oDOJ;
	private Date m_oDOR;
	private Date m_oDOC;
	private String m_strDeviceCode = "";
	private String m_strEmployeeRFIDNumber = "";
	private String m_strEmployeeDevicePassword = "";
	private String m_strRemarks = "";
	private String m_strFatherName = "";
	private String m_strMotherName = "";	
	private String m_strResidentialAddress = "";
	private String m_strPermanentAddress = "";
	private String m_strContactNo = "";
	private String m_strEmail = "";
	private Date m_oDOB;
	/**
	 * Unlike the other string fields this starts null. SetPlaceOfBirth must be called with a
	 * non-null value before GetPlaceOfBirth, whose trim() would otherwise throw
	 * NullPointerException.
	 */
	private String m_strPlaceOfBirth;
	private String m_strNomenee2 = "";
	private String m_strNomenee1 = "";
	private String m_strBloodGroup = "";
	private int m_nRecordStatus = -1;
	private String m_strLoginName = "";
	private String m_strPassword = "";	
	/**
	 * Raw list, null until SetEmployeeDepartmentList is called. The setter stores the caller's
	 * reference and the getter hands the same object back.
	 */
	private ArrayList m_arrEmployeeDepartmentList;
	private String m_strEmployeeWorkPlace = "";
    private String m_strEmployeeExtensionNo = "";
	/**
	 * Has no initializer, so it defaults to 0 rather than the -1 used by the other int fields.
	 */
	private int m_nIsRecieveNotification;
	private int m_nHolidayGroup = -1;
	private int m_nShiftGroupId = -1;
	private String m_strShiftGroupSName = "";
	private int m_nShiftRosterId = -1;
	private String m_strLastModifiedBy = "";
	private String m_strC1 = "";
	
	public Employee()
	{
		
	}
	
	/**
	 * Sets only the device code, which is the one field equals, hashCode and toString depend on.
	 * An instance built this way can therefore be used as a lookup key for a full record with the
	 * same code.
	 */
	public Employee(String strDeviceCode)
	{
		SetDeviceCode(strDeviceCode);
	}
	
	public void SetEmployeeId(int nEmployeeId)
	{
		m_nEmployeeId = nEmployeeId;
	}
	
	public int GetEmployeeId()
	{
		return m_nEmployeeId;
	}
	
	/**
	 * The value is stored untrimmed, and GetNumericCode trims it on read. Passing null makes the
	 * getter throw NullPointerException; every string setter in this class behaves the same way.
	 */
	public void SetNumericCode(String strNumericCode)
	{
		m_strNumericCode = strNumericCode;		
	}
	
	public String GetNumericCode()
	{
		return m_strNumericCode.trim();
	}
	
	public void SetStringCode(String strStringCode)
	{
		m_strStringCode = strStringCode;		
	}

	public String GetStringCode()
	{
		return m_strStringCode.trim();
	}    
	
	public void SetEmployeeName(String strEmployeeName)
	{
		m_strEmployeeName = strEmployeeName;		
	}
	

	public String GetEmployeeName()
	{
		return m_strEmployeeName.trim();
	}
	

	public void SetEmployeeCode(String strEmployeeCode)
	{
		m_strEmployeeCode = strEmployeeCode;		
	}
	
	public String GetEmployeeCode()
	{
		return m_strEmployeeCode.trim();
	}
	
	public void SetGender(String strGender)
	{
		m_strGender = strGender;		
	}	
	
	public String GetGender()
	{
		return m_strGender.trim();
	}
	
    
	public void SetStatus(String strStatus)
	{
		m_strStatus = strStatus;		
	}	
	
	public String GetStatus()
	{
		return m_strStatus.trim();
	}
	
    public void SetDepartmentId(int nDepartmentId)
	{
		m_nDepartmentId = nDepartmentId;		
	}	
	
	public int GetDepartmentId()
	{
		return m_nDepartmentId;
	}
	
    public void SetDepartmentSName(String strDepartmentSName)
	{
		m_strDepartmentSName = strDepartmentSName;		
	}	
	
	public String GetDepartmentSName()
	{
		return m_strDepartmentSName.trim();
	}
    
    public void SetCategorySName(String strCategorySName)
	{
		m_strCategorySName = strCategorySName;		
	}	
	
	public String GetCategorySName()
	{
		return m_strCategorySName.trim();
	}
    
    public void SetCompanySName(String strCompanySName)
	{
		m_strCompanySName = strCompanySName;		
	}	
	
	public String GetCompanySName()
	{
		return m_strCompanySName.trim();
	}
    
    public void SetCompanyAddress(String strCompanyAddress)
	{
		m_strCompanyAddress = strCompanyAddress;		
	}	
	
	public String GetCompanyAddress()
	{
		return m_strCompanyAddress.trim();
	}
	
	public void SetCompanyId(int nCompanyId)
	{
		m_nCompanyId = nCompanyId;		
	}	
	
	public int GetCompanyId()
	{
		return m_nCompanyId;
	}
	
	public void SetDesignation(String strDesignation)
	{
		m_strDesignation = strDesignation;		
	}	
	
	public String GetDesignation()
	{
		return m_strDesignation.trim();
	}
    
    public void SetLocation(String strLocation)
	{
		m_strLocation = strLocation;		
	}	
	
	public String GetLocation()
	{
		return m_strLocation.trim();
	}
    
    public void SetCategoryId(int nCategoryId)
	{
		m_nCategoryId = nCategoryId;		
	}	
	
	public int GetCategoryId()
	{
		return m_nCategoryId;
	}
	
	public void SetEmployementType(String strEmployementType)
	{
		m_strEmployementType = strEmployementType;		
	}	
	
	public String GetEmployementType()
	{
		return m_strEmployementType.trim();
	}
	
	public void SetGrade(String strGrade)
	{
		m_strGrade = strGrade;		
	}	
	
	public String GetGrade()
	{
		return m_strGrade.trim();
	}
    
    public void SetTeam(String strTeam)
	{
		m_strTeam = strTeam;		
	}	
	
	public String GetTeam()
	{
		return m_strTeam.trim();
	}
	
	public void SetDOJ(Date oDOJ)
	{
		m_oDOJ = oDOJ;		
	}	
	
	/**
	 * Returns 1900-01-01 when no joining date was set. It writes that sentinel into m_oDOJ, so
	 * later reads return the stored sentinel instead of null, and callers cannot tell an unset
	 * date from a real 1900-01-01.
	 */
	public Date GetDOJ()
	{
		if(m_oDOJ == null)
        {
            java.util.Date oDate = EsslDataFormat.GetDateTime("1900-01-01", "yyyy-MM-dd");
            m_oDOJ = new Date(oDate.getTime());
        }
        
        return m_oDOJ;
	}
    
    public void SetDOR(Date oDOR)
	{
		m_oDOR = oDOR;		
	}	
	
	/**
	 * Defaults to 3000-01-01 rather than 1900-01-01, a date later than any realistic one. Like the
	 * other date getters, it keeps the sentinel in the field after the first call.
	 */
	public Date GetDOR()
	{
		if(m_oDOR == null)
        {
            java.util.Date oDate = EsslDataFormat.GetDateTime("3000-01-01", "yyyy-MM-dd");
            m_oDOR = new Date(oDate.getTime());
        }
        
        return m_oDOR;
	}
    
    public void SetDOC(Date oDOC)
	{
		m_oDOC = oDOC;		
	}	
	
	/**
	 * Uses the same lazy 1900-01-01 default as GetDOJ. After the first call m_oDOC is never null
	 * unless SetDOC(null) is called again.
	 */
	public Date GetDOC()
	{
		if(m_oDOC == null)
        {
            java.util.Date oDate = EsslDataFormat.GetDateTime("1900-01-01", "yyyy-MM-dd");
            m_oDOC = new Date(oDate.getTime());
        }
        
        return m_oDOC;
	}
	
	public void SetDeviceCode(String strDeviceCode)
	{
		m_strDeviceCode = strDeviceCode;		
	}	
	
	/**
	 * The trimmed value is what hashCode, toString and equals use. For example, " 101" and "101 "
	 * give the same identity.
	 */
	public String GetDeviceCode()
	{
		return m_strDeviceCode.trim();
	}
	
	public void SetEmployeeRFIDNumber(String strEmployeeRFIDNumber)
	{
		m_strEmployeeRFIDNumber = strEmployeeRFIDNumber;		
	}	
	
	public String GetEmployeeRFIDNumber()
	{
		return m_strEmployeeRFIDNumber.trim();
	}
	
	public void SetEmployeeDevicePassword(String strEmployeeDevicePassword)
	{
		m_strEmployeeDevicePassword = strEmployeeDevicePassword;
	}

	public String GetEmployeeDevicePassword()
	{
		return m_strEmployeeDevicePassword.trim();
	}
	
	public void SetRemarks(String strRemarks)
	{
		m_strRemarks = strRemarks;		
	}	
	
	public String GetRemarks()
	{
		return m_strRemarks.trim();
	}
	
	public void SetFatherName(String strFatherName)
	{
		m_strFatherName = strFatherName;		
	}	
	
	public String GetFatherName()
	{
		return m_strFatherName.trim();
	}
	
    public void SetMotherName(String strMotherName)
	{
		m_strMotherName = strMotherName;		
	}	
	
	public String GetMotherName()
	{
		return m_strMotherName.trim();
	}
    
    public void SetResidentialAddress(String strResidentialAddress)
	{
		m_strResidentialAddress = strResidentialAddress;		
	}	
	
	public String GetResidentialAddress()
	{
		return m_strResidentialAddress.trim();
	}
    
    public void SetPermanentAddress(String strPermanentAddress)
	{
		m_strPermanentAddress = strPermanentAddress;		
	}	
	
	public String GetPermanentAddress()
	{
		return m_strPermanentAddress.trim();
	}
	
	public void SetContactNo(String strContactNo)
	{
		m_strContactNo = strContactNo;		
	}	
	
	public String GetContactNo()
	{
		return m_strContactNo.trim();
	}
    
    public void SetEmail(String strEmail)
	{
		m_strEmail = strEmail;		
	}	
	
	public String GetEmail()
	{
		return m_strEmail.trim();
	}
	
	public void SetDOB(Date oDOB)
	{
		m_oDOB = oDOB;		
	}	
	
	/**
	 * Uses the same lazy 1900-01-01 default as GetDOJ and GetDOC.
	 */
	public Date GetDOB()
	{
		if(m_oDOB == null)
        {
            java.util.Date oDate = EsslDataFormat.GetDateTime("1900-01-01", "yyyy-MM-dd");
            m_oDOB = new Date(oDate.getTime());
        }
        
        return m_oDOB;
	}
	
    public void SetPlaceOfBirth(String strPlaceOfBirth)
	{
		m_strPlaceOfBirth = strPlaceOfBirth;		
	}	
	
	public String GetPlaceOfBirth()
	{
		return m_strPlaceOfBirth.trim();
	}
    
    public void SetNomenee2(String strNomenee2)
	{
		m_strNomenee2 = strNomenee2;		
	}	
	
	public String GetNomenee2()
	{
		return m_strNomenee2.trim();
	}
	
	public void SetNomenee1(String strNomenee1)
	{
		m_strNomenee1 = strNomenee1;		
	}	
	
	public String GetNomenee1()
	{
		return m_strNomenee1.trim();
	}
	
    public void SetBloodGroup(String strBloodGroup)
	{
		m_strBloodGroup = strBloodGroup;		
	}	
	
	public String GetBloodGroup()
	{
		return m_strBloodGroup.trim();
	}
    
    public void SetRecordStatus(int nRecordStatus)
	{
		m_nRecordStatus = nRecordStatus;		
	}	
	
	public int GetRecordStatus()
	{
		return m_nRecordStatus;
	}
    
    public void SetLoginName(String strLoginName)
	{
		m_strLoginName = strLoginName;		
	}	
	
	public String GetLoginName()
	{
		return m_strLoginName.trim();
	}

	public void SetPassword(String strPassword)
	{
		m_strPassword = strPassword;		
	}	
	
	public String GetPassword()
	{
		return m_strPassword.trim();
	}
	
	public void SetEmployeeDepartmentList(ArrayList arrEmployeeDepartmentList)
	{
		m_arrEmployeeDepartmentList = arrEmployeeDepartmentList;		
	}	
	
	public ArrayList GetEmployeeDepartmentList()
	{
		return m_arrEmployeeDepartmentList;
	}

	public void SetEmployeeWorkPlace(String strEmployeeWorkPlace)
	{
		m_strEmployeeWorkPlace = strEmployeeWorkPlace;		
	}	
	
	public String GetEmployeeWorkPlace()
	{
		return m_strEmployeeWorkPlace.trim();
	}

	public void SetEmployeeExtensionNo(String strEmployeeExtensionNo)
	{
		m_strEmployeeExtensionNo = strEmployeeExtensionNo;		
	}	
	
	public String GetEmployeeExtensionNo()
	{
		return m_strEmployeeExtensionNo.trim();
	}

    public void SetIsRecieveNotification(int nIsRecieveNotification)
	{
		m_nIsRecieveNotification = nIsRecieveNotification;		
	}	
	
	public int GetIsRecieveNotification()
	{
		return m_nIsRecieveNotification;
	}
	
	public void SetHolidayGroup(int nHolidayGroup)
	{
		m_nHolidayGroup = nHolidayGroup;		
	}	
	
	public int GetHolidayGroup()
	{
		return m_nHolidayGroup;
	}
	
	public void SetShiftGroupId(int nShiftGroupId)
	{
		m_nShiftGroupId = nShiftGroupId;		
	}	
	
	public int GetShiftGroupId()
	{
		return m_nShiftGroupId;
	}
    
    public void SetShiftGroupSName(String strShiftGroupSName)
	{
		m_strShiftGroupSName = strShiftGroupSName;		
	}	
	
	public String GetShiftGroupSName()
	{
		return m_strShiftGroupSName.trim();
	}
	
	public void SetShiftRosterId(int nShiftRosterId)
	{
		m_nShiftRosterId = nShiftRosterId;		
	}	
	
	public int GetShiftRosterId()
	{
		return m_nShiftRosterId;
	}
	
	public void SetLastModifiedBy(String strLastModifiedBy)
	{
		m_strLastModifiedBy = strLastModifiedBy;		
	}	
	
	public String GetLastModifiedBy()
	{
		return m_strLastModifiedBy.trim();
	}
	
	public void SetC1(String strC1)
	{
		m_strC1 = strC1;		
	}	
	
	public String GetC1()
	{
		return m_strC1.trim();
	}

    /**
     * Seeds the hash with 23 and combines only the trimmed device code. It matches equals, because
     * equal records have equal trimmed device codes.
     */
    public int hashCode() 
    {
        int result = 23;
        result = HashCodeUtil.hash( result, GetDeviceCode() );        
        return result;
    }
    
    /**
     * Int plus String concatenation, not arithmetic. A device code " 101 " trims to "101" and
     * yields "23101". equals relies on this exact text.
     */
    public String toString()
    {
       return 
       23 + GetDeviceCode();
    } 

	/**
	 * Compares the toString forms, so two Employees are equal exactly when their trimmed device
	 * codes match. Any non-Employee argument, including null (instanceof is false for null),
	 * returns false. A subclass instance can compare equal to a plain Employee.
	 */
	public boolean equals(Object oObject)
    {
        if(oObject instanceof Employee)
        {
            Employee refEmployee = (Employee)oObject;
            return refEmployee.toString().equals(toString());
        }else
        {
        	return false;
        }
    } 	
}
