package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.Logics.Data.Master.Employee;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.Utilities.CommonFunctions;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

@SuppressWarnings({"unused","FinallyDiscardsException","CallToThreadDumpStack","UseSpecificCatch"})
public class ServiceManagement extends EPushServerBL {

    // Expects at least four fields: pin, file name, size and content. Fewer than four throws on
    // indexing, even though only an empty array is checked.
    public boolean AddUserPic(Connection oConnection, String strSerialNumber, String[] arrField , EsslErrorObj oErrorObj) throws Exception {
        boolean bValid = false;
        Employee oEmployee;
        int nGroup = 0;
        int nSize = 0;
        String strDeviceEmployeePassword = "";
        String strPrivilage = "";
        String strCardNumber = "";
        String strFace = "";
        String strBioVersion = "9";
        String strTMP = "";
        String strFID = "";
        ArrayList arrFacePrint = new ArrayList();

        try {
            if (arrField != null && arrField.length > 0) {
                oEmployee = new Essl.Logics.Data.Master.Employee();
                // Upper-casing first makes the prefix match case-insensitive, and the device code
                // is stored in upper case.
                String strDeviceCode = arrField[0].toUpperCase().replaceAll("USERPIC PIN=", "");
                strDeviceCode = strDeviceCode.replaceAll("\n", "");
                oEmployee.SetDeviceCode(strDeviceCode);

                strFID = arrField[1].toUpperCase().replaceAll("FILENAME=", "");
                // replaceAll takes a regex, so the dot matches any character. "1.JPG" becomes "1",
                // and so does "1XJPG".
                strFID = strFID.toUpperCase().replaceAll(".JPG", "");
                nSize = EsslDataFormat.GetInteger(arrField[2].toUpperCase().replaceAll("SIZE=", "").trim());
                // The bio version depends only on the declared size: SIZE=512 gives "9", while
                // SIZE=700 and above give "10".
                if (nSize < 700) {
                    strBioVersion = "9";
                } else {
                    strBioVersion = "10";
                }
                strTMP = arrField[3].toUpperCase().replaceAll("CONTENT=", "");
                strFace = strTMP;

                GetEmployeeIdByDeviceCodeForWeb(oConnection, oEmployee.GetDeviceCode(), 1, oEmployee, false, oErrorObj);
                // An empty message means success; any text counts as a failure and gets prefixed.
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
                } else {
                    SaveEmployeeBioPicForWeb(oConnection, oEmployee.GetEmployeeId(), oEmployee.GetEmployeeName().trim(), strDeviceEmployeePassword.trim(), strCardNumber.trim(), nGroup, arrFacePrint, strFace.trim(), strBioVersion.trim(), false, EsslDataFormat.GetInteger(strFID), oErrorObj);
                    if (!oErrorObj.GetMessage().equals("")) {
                        bValid = false;
                        oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
                    } else {
                        bValid = true;
                    }
                }
            }
        } catch (Exception oException) {
            bValid = false;
            // The exception is rethrown, so the prefix below is added only on the non-throwing
            // paths, including an empty or null array.
            throw oException;
        }

        if (bValid != true) {
            oErrorObj.SetMessage("AddUserPic: " + oErrorObj.GetMessage());
        }
        return bValid;
    }

    // Expects at least five fields. Field 3 is skipped and the template is read from field 4.
    public boolean AddUserFace(Connection oConnection, String strSerialNumber, String[] arrField, EsslErrorObj oErrorObj) throws Exception {
        boolean bValid = false;
        Employee oEmployee;
        int nGroup = 0;
        int nSize = 0;
        String strDeviceEmployeePassword = "";
        String strPrivilage = "";
        String strCardNumber = "";
        String strFace = "";
        String strBioVersion = "9";
        String strTMP = "";
        String strFID = "";
        ArrayList arrFacePrint = new ArrayList();

        try {
            if (arrField != null && arrField.length > 0) {
                oEmployee = new Essl.Logics.Data.Master.Employee();
                String strDeviceCode = arrField[0].toUpperCase().replaceAll("FACE PIN=", "");
                strDeviceCode = strDeviceCode.replaceAll("\n", "");
                oEmployee.SetDeviceCode(strDeviceCode);
                strFID = arrField[1].toUpperCase().replaceAll("FID=", "");
                // Uses the same 700 cut-off as AddUserPic: below it the version is "9", otherwise
                // "10".
                nSize = EsslDataFormat.GetInteger(arrField[2].toUpperCase().replaceAll("SIZE=", "").trim());
                if (nSize < 700) {
                    strBioVersion = "9";
                } else {
                    strBioVersion = "10";
                }
                strTMP = arrField[4].toUpperCase().replaceAll("TMP=", "");
                strFace = strTMP;

                GetEmployeeIdByDeviceCodeForWeb(oConnection, oEmployee.GetDeviceCode(), 1, oEmployee, false, oErrorObj);
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
                } else {
                    SaveEmployeeBioForWeb(oConnection, oEmployee.GetEmployeeId(), oEmployee.GetEmployeeName().trim(), strDeviceEmployeePassword.trim(), strCardNumber.trim(), nGroup, arrFacePrint, strFace.trim(), strBioVersion.trim(), false, EsslDataFormat.GetInteger(strFID), oErrorObj);
                    if (!oErrorObj.GetMessage().equals("")) {
                        bValid = false;
                        oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
                    } else {
                        bValid = true;
                    }
                }
            }
        } catch (Exception oException) {
            bValid = false;
            throw oException;
        }

        if (bValid != true) {
            oErrorObj.SetMessage("AddUserFace: " + oErrorObj.GetMessage());
        }
        return bValid;
    }
    
    public boolean DeleteUsersByUserPin(Connection oConnection, String strSerialNumber, String[] arrField, EsslErrorObj oErrorObj) throws Exception
    {
        boolean bValid = false;
         try
        {
            if (arrField != null && arrField.length > 0)
            {
                Employee oEmployee = new Essl.Logics.Data.Master.Employee();
                
                // A blank pin skips the lookup and returns false with the prefixed message.
                String strUserPin = arrField[0].trim();
                
                if (!strUserPin.equals(""))
                {
                    // The lookup inserts a default employee when none is active for this pin.
                    GetEmployeeIdByDeviceCodeForWeb(oConnection, strUserPin, 1, oEmployee, false, oErrorObj);
                    if (!oErrorObj.GetMessage().equals("")) {
                        bValid = false;
                        oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
                    } else 
                    {
                            bValid = true;
                    }
                }
            }
        }
        catch (Exception oException)
        {
            bValid = false;
            throw oException;
        }
        
        if (bValid != true)
            oErrorObj.SetMessage("DeleteUsersByUserPin: " + oErrorObj.GetMessage());
        
        return bValid;
    }

     public boolean DeleteAllUsers(Connection oConnection, String strSerialNumber,String[] arrField, EsslErrorObj oError) throws Exception
     {
           return true;
     }
    
   
    public void GetEmployeeIdByDeviceCodeForWeb(Connection oConnection, String strDeviceCode, int nLoginUserId, Employee oEmployee, boolean bUpdateName, EsslErrorObj oError) throws Exception {
        EsslDbHelper oDbHelper = GetDbHelper();
        // The caller's Employee starts at id 0, so a lookup that finds no row leaves it at 0.
        oEmployee.SetEmployeeId(0);
        // The parameter is rebound to a fresh object, so messages set in this method, including
        // any from the closes in finally, stay local. The caller's object keeps whatever message
        // it had before the call.
        oError = new EsslErrorObj();
        oError.SetMessage("");
        // The caller's name is captured before the lookup so that a created record uses the name
        // passed in, not the one rewritten at 208 or 211.
        String strEmployeeName = oEmployee.GetEmployeeName();
        String sqlCommand = "";

         PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;

        try {

            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

            paramCollection.Add(new EsslDbParameter(1, strDeviceCode, GetSqlNStringParamCollection(-9)));
            // The three one-row caps (TOP 1, ROWNUM, LIMIT) are each routed through
            // GetSqlReplacementNamesForFunction instead of being written literally, as is the
            // NOLOCK hint.
            sqlCommand = " Select "+GetSqlReplacementNamesForFunction("TOP 1")+" EmployeeId, CompanyId, EmployeeCodeInDevice, EmployeeName " + " From Employees "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+" Where EmployeeCodeInDevice = ? And " + " RecordStatus = 1 "+GetSqlReplacementNamesForFunction(" AND ROWNUM <= 1 ")+GetSqlReplacementNamesForFunction("LIMIT 1 ");

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
            if (oResultSet != null) {
                // beforeFirst needs a scrollable result set; a forward-only one would throw here.
                oResultSet.beforeFirst();
                if (oResultSet.next()) {
                    oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeId"));
                    oEmployee.SetCompanyId(oResultSet.getInt("CompanyId"));
                    String strEmployeeCodeInDevice_Old = oResultSet.getString("EmployeeCodeInDevice");
                    String strEmployeeName_Old = oResultSet.getString("EmployeeName");

                    if (bUpdateName) {
                        if (!oEmployee.GetEmployeeName().trim().equals("")) {
                            // Names are compared ignoring case; on a match the stored spelling
                            // wins.
                            if (strEmployeeName_Old.equalsIgnoreCase(oEmployee.GetEmployeeName())) {
                                oEmployee.SetEmployeeName(strEmployeeName_Old);
                            }
                        } else {
                            // A blank incoming name takes the stored device code as the name.
                            oEmployee.SetEmployeeName(strEmployeeCodeInDevice_Old);
                        }
                    }
                }
            }
            // No active employee with this device code: create one with default values
            if (oEmployee.GetEmployeeId() == 0) {
                oEmployee = new Employee();
                oEmployee.SetEmployeeCode(strDeviceCode.trim());
                if (strEmployeeName.trim().equals("")) {
                    oEmployee.SetEmployeeName(strDeviceCode.trim());
                } else {
                    oEmployee.SetEmployeeName(strEmployeeName);
                }
                oEmployee.SetDeviceCode(strDeviceCode.trim());
                StringBuilder strStringCode = new StringBuilder();
                strStringCode.append(oEmployee.GetStringCode());
                StringBuilder strNumericCode = new StringBuilder();
                strNumericCode.append(oEmployee.GetNumericCode());
                // The builders are seeded with the current string and numeric parts and then
                // filled from the employee code.
                CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(), strStringCode, strNumericCode);
                oEmployee.SetStringCode(strStringCode.toString());
                oEmployee.SetNumericCode(strNumericCode.toString());
                oEmployee.SetCompanySName("Default");
                oEmployee.SetCompanyId(1);
                oEmployee.SetDepartmentSName("Default");
                oEmployee.SetDepartmentId(1);
                oEmployee.SetCategorySName("Default");
                oEmployee.SetCategoryId(1);
                oEmployee.SetEmployementType("Permanent");
                oEmployee.SetGender("Male");
                oEmployee.SetStatus("Working");
                oEmployee.SetDesignation("");
                oEmployee.SetHolidayGroup(-1);
                oEmployee.SetGrade("");
                oEmployee.SetShiftGroupId(0);
                oEmployee.SetTeam("");

                paramCollection = new EsslDbParameterCollection();

                paramCollection.Add(new EsslDbParameter(1, oEmployee.GetEmployeeName(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(2, oEmployee.GetEmployeeCode(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(3, oEmployee.GetGender(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(4, oEmployee.GetCompanyId(), Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(5, oEmployee.GetDepartmentId(), Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(6, oEmployee.GetDesignation(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(7, oEmployee.GetCategoryId(), Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(8, oEmployee.GetEmployementType(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(9, oEmployee.GetStatus(), GetSqlNStringParamCollection(-9)));
                // DOJ, DOR and DOC must be non-null on a new Employee, or getTime throws before
                // the insert.
                paramCollection.Add(new EsslDbParameter(10, new java.sql.Timestamp(oEmployee.GetDOJ().getTime()), Types.TIMESTAMP));
                paramCollection.Add(new EsslDbParameter(11, new java.sql.Timestamp(oEmployee.GetDOR().getTime()), Types.TIMESTAMP));
                paramCollection.Add(new EsslDbParameter(12, new java.sql.Timestamp(oEmployee.GetDOC().getTime()), Types.TIMESTAMP));
                paramCollection.Add(new EsslDbParameter(13, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(14, oEmployee.GetStringCode(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(15, oEmployee.GetNumericCode(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(16, oEmployee.GetLocation(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(17, oEmployee.GetGrade(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(18, oEmployee.GetTeam(), GetSqlNStringParamCollection(-9)));
                paramCollection.Add(new EsslDbParameter(19, oEmployee.GetHolidayGroup(), Types.INTEGER));//HolidayGroup
                paramCollection.Add(new EsslDbParameter(20, oEmployee.GetShiftGroupId(), Types.INTEGER)); //ShiftGroupId
                paramCollection.Add(new EsslDbParameter(21, oEmployee.GetShiftRosterId(), Types.INTEGER)); //ShiftRosterId
                paramCollection.Add(new EsslDbParameter(22, 1, Types.INTEGER));//RecordStatus

                // The column order must match parameter indexes 1 to 22 above; RecordStatus 1
                // makes the row visible to the lookup at 192.
                sqlCommand = " Insert into Employees  (  EmployeeName, EmployeeCode, Gender, CompanyId, DepartmentId, Designation,  CategoryId, EmployementType, Status, DOJ, DOR, DOC, EmployeeCodeInDevice,  StringCode, NumericCode, Location, Grade, Team, HolidayGroup, ShiftGroupId,  ShiftRosterId, RecordStatus  )  Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

                ExecutePreparedUpdate(oPreparedStatement, paramCollection);

                paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(-9)));
                // The new id is read back as the highest active id with this device code. With two
                // active rows for one code, the larger id is returned.
                sqlCommand = " Select MAX(EmployeeId) As EmployeeIdLastCount " + " From Employees "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+" Where EmployeeCodeInDevice = ? And " + " RecordStatus = 1 ";
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

                oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

                if (oResultSet != null) {
                    oResultSet.beforeFirst();
                    if (oResultSet.next()) {
                        oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeIdLastCount"));
                    }
                }
            }
        } catch (Exception oException) {
            throw oException;
        } finally {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }
    }
}
