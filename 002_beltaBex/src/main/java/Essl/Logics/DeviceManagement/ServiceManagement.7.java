package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.Employee;
import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.CommonFunctions;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;

public class ServiceManagement extends EPushServerBL
{
    /**
     * Opens its own connection and transaction, finds or creates the employee for the log's device
     * code, and commits.
     */
    public boolean CreateEmployee(Connection oConnection, DeviceLogs oDeviceLogs, Employee oEmployee , EsslErrorObj oError ) throws Exception
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        Connection oConnection01 = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        try
        {
            oConnection01 = oDbHelper.GetSQLConnection();
            oConnection01.setAutoCommit(false);
            // Read-uncommitted matches the NOLOCK hint in the lookup, so the lookup may see rows
            // that other transactions have not yet committed.
            SetTransactionIsolation(oConnection01, Connection.TRANSACTION_READ_UNCOMMITTED);
            // The lookup and insert run on the connection opened above, not on the one passed in.
            bValid = CreateEmployeeByCode(oConnection01, oDeviceLogs.GetDeviceEmpCode(), oEmployee, oError );
            // Commit runs before auto-commit is turned back on, and isolation is then reset to
            // repeatable read before the connection is closed.
            oConnection01.commit();
            oConnection01.setAutoCommit(true);
            SetTransactionIsolation(oConnection01, Connection.TRANSACTION_REPEATABLE_READ);
        }
        catch (Exception oException) {
            bValid = false;
            // On failure the work is rolled back and the exception is rethrown, so callers never
            // see a false return from this path.
            ConnectionRollBack(oException, oConnection01, oError);
            throw oException;
        }
        finally{
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection01, oError);
            oDbHelper = null;
        }
        return bValid;
    }
    
    
    // Looks up the employee by its device code; when none exists, a default employee record is inserted.
    public boolean CreateEmployeeByCode(Connection oConnection, String strDeviceEmpCode, Employee oEmployee , EsslErrorObj oError ) throws Exception
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslDbParameterCollection paramCollection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        
        StringBuilder strStringCode = null, strNumericCode = null;
        
        StringBuilder sqlCommand = null;
        try {
            paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, strDeviceEmpCode, GetSqlNStringParamCollection(Types.NVARCHAR)));
            sqlCommand = new StringBuilder();
            // The row-limit and lock hints are written in SQL Server, Oracle and MySQL forms, each
            // passed through GetSqlReplacementNamesForFunction. Its output decides which of them
            // reach the database.
            sqlCommand.append(" Select ").append(GetSqlReplacementNamesForFunction("TOP 1")).append("  EmployeeId ");
            sqlCommand.append(" From Employees ").append(GetSqlReplacementNamesForFunction("WITH (NOLOCK)"));
            sqlCommand.append(" Where EmployeeCodeInDevice = ? ").append(GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 "));
            sqlCommand.append(GetSqlReplacementNamesForFunction("LIMIT 1 "));
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand.toString());
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
            
            // A null result set leaves bValid false and inserts nothing.
            if(oResultSet!=null)
            {
                // beforeFirst needs a scrollable result set. On a forward-only set JDBC throws
                // SQLException.
                oResultSet.beforeFirst();
                if(oResultSet.next()==false)
                {
                    oEmployee = new Employee();
                    oEmployee.SetEmployeeCode(strDeviceEmpCode);
                    oEmployee.SetEmployeeName(strDeviceEmpCode);
                    oEmployee.SetDeviceCode(strDeviceEmpCode);
                    
                    // The builders start from the new Employee's own string and numeric codes
                    // before the split fills them.
                    strStringCode = new StringBuilder();
                    strStringCode.append(oEmployee.GetStringCode());

                    strNumericCode = new StringBuilder();
                    strNumericCode.append(oEmployee.GetNumericCode());

                    CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(),  strStringCode, strNumericCode);

                    // A blank string or numeric part is stored as "0". Example: with no digits in
                    // the code, NumericCode becomes "0" and is written as the integer 0.
                    if(strStringCode.toString().trim().equals("")) {
                        oEmployee.SetStringCode("0");
                    }
                    else {
                        oEmployee.SetStringCode(strStringCode.toString());
                    }

                    if(strNumericCode.toString().trim().equals("")) {
                        oEmployee.SetNumericCode("0");
                    }
                    else {
                        oEmployee.SetNumericCode(strNumericCode.toString());
                    }
                    
                    // New employees go to company, department and category 1, all named "Default",
                    // with holiday group -1 and shift group 0.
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
                    
                    new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_SHORT);

                    paramCollection = new EsslDbParameterCollection();
                    paramCollection.Add(new EsslDbParameter(1, oEmployee.GetEmployeeName(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(2, oEmployee.GetEmployeeCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(3, oEmployee.GetGender(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(4, oEmployee.GetCompanyId(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(5, oEmployee.GetDepartmentId(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(6, oEmployee.GetDesignation(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(7, oEmployee.GetCategoryId(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(8, oEmployee.GetEmployementType(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(9, oEmployee.GetStatus(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    // DOJ, DOR and DOC come from the fresh Employee's defaults and must be
                    // non-null, because getTime() on null throws.
                    paramCollection.Add(new EsslDbParameter(10, new Timestamp(oEmployee.GetDOJ().getTime()), Types.TIMESTAMP));
                    paramCollection.Add(new EsslDbParameter(11, new Timestamp(oEmployee.GetDOR().getTime()), Types.TIMESTAMP));
                    paramCollection.Add(new EsslDbParameter(12, new Timestamp(oEmployee.GetDOC().getTime()), Types.TIMESTAMP));
                    paramCollection.Add(new EsslDbParameter(13, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(14, oEmployee.GetStringCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    // NumericCode is stored as text on Employee but written as an integer column.
                    paramCollection.Add(new EsslDbParameter(15, EsslDataFormat.GetInteger(oEmployee.GetNumericCode()), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(16, oEmployee.GetLocation(), GetSqlNStringParamCollection(Types.NVARCHAR)));

                    paramCollection.Add(new EsslDbParameter(17, oEmployee.GetGrade(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(18, oEmployee.GetTeam(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(19, oEmployee.GetHolidayGroup(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(20, oEmployee.GetShiftGroupId(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(21, oEmployee.GetShiftRosterId(), Types.INTEGER ));
                    // RecordStatus is always 1 for a created employee.
                    paramCollection.Add(new EsslDbParameter(22, 1, Types.INTEGER ));

                    sqlCommand = new StringBuilder(" Insert into Employees ");
                    sqlCommand.append(" (  EmployeeName, EmployeeCode, Gender, CompanyId, DepartmentId, "); 
                    sqlCommand.append(" Designation, CategoryId, EmployementType, Status, DOJ, DOR, DOC, "); 
                    sqlCommand.append(" EmployeeCodeInDevice, StringCode, NumericCode, Location, Grade, "); 
                    sqlCommand.append(" Team, HolidayGroup, ShiftGroupId, ShiftRosterId, RecordStatus ");
                    // There are 22 placeholders (7 + 11 + 4), in the same order as the column list
                    // and parameters 1 to 22.
                    sqlCommand.append(" )  Values (?, ?, ?, ?, ?, ?, ?, "); 
                    sqlCommand.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"); 
                    sqlCommand.append(" ?, ?, ?, ?) ");

                    oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand.toString());
                    ExecutePreparedUpdate(oPreparedStatement, paramCollection);
                    
                    bValid = true;
                }
                else{
                    // Only when the code already exists does the passed-in Employee receive the
                    // EmployeeId.
                    oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeId"));
                    bValid = true;
                }
            }        
        }
        catch (Exception oException) {
            bValid = false;
            throw oException;
        }
        finally {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }

        return bValid;
    }

    
    /**
     * Updates name, codes, device password and card number of the row with the employee's
     * EmployeeId, on the caller's connection. A blank code or name falls back to the device code.
     */
    public boolean UpdateEmployee(Connection oConnection, Employee oEmployee , EsslErrorObj oError ) throws Exception
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslDbParameterCollection paramCollection = null;
        PreparedStatement oPreparedStatement = null;

        String strEmployeeName , strEmployeeCode , strCode;
        
        int nUpdateEmployeeName , nUpdateEmployeeCode , nUpdateStringCode , nUpdateNumericCode;

        StringBuilder strStringCode = null, strNumericCode = null;
        StringBuilder sqlCommand = null;
        try {
            
            paramCollection = new EsslDbParameterCollection();
            strCode = oEmployee.GetDeviceCode();
            nUpdateEmployeeCode = 0; nUpdateStringCode = 0; nUpdateNumericCode = 0;
            
            strEmployeeCode = oEmployee.GetEmployeeCode().trim();
            strEmployeeName = oEmployee.GetEmployeeName().trim();
            
            // Fall back to the device code when code or name is blank
            if(strEmployeeCode.equals(""))
                strEmployeeCode = strCode;

            if(strEmployeeName.equals(""))
                strEmployeeName = strCode;

            strStringCode = new StringBuilder();
            strStringCode.append(oEmployee.GetStringCode());

            strNumericCode = new StringBuilder();
            strNumericCode.append(oEmployee.GetNumericCode());

            // The split works on the employee code exactly as given, untrimmed, not on the
            // device-code fallback chosen above.
            CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(),  strStringCode, strNumericCode);

            if(strStringCode.toString().trim().equals("")) {
                oEmployee.SetStringCode("0");
            }
            else {
                oEmployee.SetStringCode(strStringCode.toString());
            }

            if(strNumericCode.toString().trim().equals("")) {
                oEmployee.SetNumericCode("0");
            }
            else {
                oEmployee.SetNumericCode(strNumericCode.toString());
            }
            
            // After the fallback, the code is empty only when the device code is empty too. Only
            // then do all three code columns keep their stored values.
            if(strEmployeeCode.equals("")==false){
                nUpdateEmployeeCode = 1; nUpdateStringCode = 1; nUpdateNumericCode = 1;
            }
                
            nUpdateEmployeeName = 0;
            if(strEmployeeName.equals("")==false)
                nUpdateEmployeeName = 1;

            String strPassword = oEmployee.GetEmployeeDevicePassword();
            // Both "" and "0" are stored as an empty password.
            if((strPassword.equals(""))|| (strPassword.equals("0"))){
                strPassword = "";
            }
            
            String strCardNumber = oEmployee.GetEmployeeRFIDNumber();
            // "", "0" and "[0000000000]" all mean no card and are stored as empty.
            if((strCardNumber.equals(""))|| (strCardNumber.equals("0"))|| (strCardNumber.equals("[0000000000]"))){
                strCardNumber = "";
            }
            
            paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, nUpdateEmployeeName , Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(2, strEmployeeName, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(3, nUpdateEmployeeCode , Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(4, strEmployeeCode, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(5, nUpdateStringCode, Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(6, oEmployee.GetStringCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(7, nUpdateNumericCode, Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(8, EsslDataFormat.GetInteger(oEmployee.GetNumericCode()), Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(9, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(10, strCardNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(11, oEmployee.GetEmployeeId(), Types.INTEGER ));

            sqlCommand = new StringBuilder(" Update Employees ");
            // Parameters go in pairs, flag then value. A flag of 0 keeps the stored column
            // unchanged, and for EmployeeName the inner Case also yields the stored value. The
            // order must match the placeholders: name, code, string code, numeric code, then
            // password, card and id.
            sqlCommand.append(" Set EmployeeName = Case When ? = 1 Then ? Else Case When EmployeeName is not null then EmployeeName End End, ");
            sqlCommand.append(" EmployeeCode = Case When ? = 1 Then ? Else EmployeeCode End, ");
            sqlCommand.append(" StringCode = Case When ? = 1 Then ? Else StringCode End, ");
            sqlCommand.append(" NumericCode = Case When ? = 1 Then ? Else NumericCode End, ");
            // Password and card number carry no flag, so they are always written. An empty value
            // clears what is stored.
            sqlCommand.append(" EmployeeDevicePassword = ?, ");
            sqlCommand.append(" EmployeeRFIDNumber = ? ");
            sqlCommand.append(" Where Employees.EmployeeId = ?");

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand.toString());
            ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            
            bValid = true;
        }
        catch (Exception oException) {
            bValid = false;
            throw oException;
        }
        finally {
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }

        return bValid;
    }


    /**
     * Creates the device-log table, with a sequence and trigger on Oracle, in the dialect chosen
     * by GetDBConnect. Returns true on success.
     */
    protected boolean CreateDeviceLogTable(String strTableName, EsslErrorObj oErrorObj) throws SQLException
    {
            boolean bValid = false;
            EsslDbHelper oDbHelper = GetDbHelper();
            PreparedStatement oPreparedStatement = null;
            String sqlCommand = "";
            Connection oConnection = null;
            Statement oStatement = null;
            try {
                    oConnection = GetDbHelper().GetSQLConnection();
                    // Oracle and MySQL commit each DDL statement implicitly, so turning
                    // auto-commit off does not make these steps atomic there. If a later step
                    // fails after CREATE SEQUENCE, the sequence stays, and calling again fails on
                    // the existing name.
                    oConnection.setAutoCommit(false);

                    // Oracle: sequence, table and insert trigger for the identity column
                    if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect())==3){
                        // The sequence name is upper-cased and then quoted, which fixes its exact
                        // case. The trigger names it unquoted, and Oracle folds unquoted names to
                        // upper case, so the two match. Example: "DeviceLogs_7" gives
                        // "DEVICELOGS_7_SEQUENCE".
                        String strSEQUENCE = strTableName.toUpperCase() + "_SEQUENCE";
                        // CACHE 10000 lets DeviceLogId skip values when cached numbers are lost,
                        // so ids are increasing but not gap-free.
                        sqlCommand = "CREATE SEQUENCE  \"" + strSEQUENCE + "\"  MINVALUE 1 MAXVALUE " +
                        "9999999999999999999999999999 INCREMENT BY 1 START WITH 1 CACHE 10000 ORDER "+ " NOCYCLE" ;
                        oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                        ExecutePreparedUpdate(oPreparedStatement, null);

                        // The key is (UserId, LogDate), so a second log for the same user at the
                        // same LogDate is rejected. Oracle DATE keeps whole seconds, so two
                        // punches by one user within the same second collide.
                        sqlCommand = "CREATE TABLE " + strTableName + " (" +
                                "DeviceLogId NUMBER(10,0) NOT NULL ENABLE, " +
                                "DownloadDate  TIMESTAMP (6), " +
                                "DeviceId NUMBER(10,0), " +                            
                                "UserId NVARCHAR2(50) NOT NULL ENABLE," +
                                "LogDate DATE NOT NULL ENABLE," +
                                "Direction   NVARCHAR2(100)," + 
                                "AttDirection   NVARCHAR2(255)," +
                                "C1   NVARCHAR2(255)," +
                                "C2   NVARCHAR2(255)," +
                                "C3   NVARCHAR2(255)," +
                                "C4   NVARCHAR2(255)," +
                                "C5   NVARCHAR2(255)," +
                                "C6   NVARCHAR2(255)," +
                                "C7   NVARCHAR2(255)," +
                                "WorkCode NVARCHAR2(100),"+
                                "hrapp_syncstatus NUMBER(1,0), "+
                                "Constraint " + strTableName + "_PK PRIMARY KEY (UserId, LogDate)" +
                                ")";

                        oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);	
                          ExecutePreparedUpdate(oPreparedStatement, null);

                        sqlCommand = "CREATE OR REPLACE TRIGGER " + strTableName.toUpperCase()+"_TRIGGER"   +
                                        " BEFORE INSERT ON " + strTableName.toUpperCase() +
                                        " FOR EACH ROW " +
                                        " BEGIN " +
                                        " SELECT " + strSEQUENCE + ".nextval" +
                                        " INTO :new.DeviceLogId  FROM dual;" +
                                        " END;";

                        oStatement = oDbHelper.GetStatement(oConnection);
                      oStatement.execute(sqlCommand);

                        sqlCommand = "ALTER TRIGGER  "+strTableName.toUpperCase()+"_TRIGGER ENABLE; " ;

                        oStatement = oDbHelper.GetStatement(oConnection);
                      oStatement.execute(sqlCommand);
                    }
                    // SQL Server
                    else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect())==1){
                            // The clustered key orders rows by UserId, then newest LogDate first.
                            // IGNORE_DUP_KEY = OFF makes a duplicate (UserId, LogDate) insert fail
                            // instead of being skipped.
                            sqlCommand = "CREATE TABLE " + strTableName + " (" +
                                    "DeviceLogId int IDENTITY(1,1) NOT NULL, " +
                                    "DownloadDate  datetime NULL, " +
                                    "DeviceId int NULL, " + 
                                    "UserId nvarchar(50) NOT NULL," +
                                    "LogDate datetime NOT NULL," +
                                    "Direction   nvarchar(100)," +
                                    "AttDirection   nvarchar(255)," +
                                    "C1   nvarchar(255)," +
                                    "C2   nvarchar(255)," +
                                    "C3   nvarchar(255)," +
                                    "C4   nvarchar(255)," +
                                    "C5   nvarchar(255)," +
                                    "C6   nvarchar(255)," +
                                    "C7   nvarchar(255)," +
                                    "WorkCode nvarchar(100),"+
                                    "hrapp_syncstatus tinyint NULL, " +
                                    "CONSTRAINT [PK_" + strTableName + "_1] PRIMARY KEY CLUSTERED " +
                                    "(" +
                                            "[UserId] ASC," +
                                            "[LogDate] DESC" +
                                    ")WITH (PAD_INDEX  = OFF, IGNORE_DUP_KEY = OFF) ON [PRIMARY]" +
                                    ") ON [PRIMARY] ";
                            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);	
                          ExecutePreparedUpdate(oPreparedStatement, null);
                    }
                    // MySQL
                    else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect())==2){
                            // DeviceLogId sits in the primary key because MySQL requires an
                            // AUTO_INCREMENT column to be indexed. The unique key on (LogDate,
                            // UserId) keeps the same one-row-per-user-per-instant rule as the
                            // other dialects. TIMESTAMP has no fractional seconds here.
                            sqlCommand = "CREATE TABLE " + strTableName + " ("+
                                    " DeviceLogId bigint(20) NOT NULL AUTO_INCREMENT, "+
                                    " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "+
                                    " DeviceId bigint(20) NOT NULL, "+
                                    " UserId varchar(50) NOT NULL, "+
                                    " LogDate TIMESTAMP NOT NULL, "+
                                    " Direction varchar(255) DEFAULT NULL, "+
                                    " AttDirection varchar(255) DEFAULT NULL, "+
                                    " C1 varchar(255) DEFAULT NULL, "+
                                    " C2 varchar(255) DEFAULT NULL, "+
                                    " C3 varchar(255) DEFAULT NULL, "+
                                    " C4 varchar(255) DEFAULT NULL, "+
                                    " C5 varchar(255) DEFAULT NULL, "+
                                    " C6 varchar(255) DEFAULT NULL, "+
                                    " C7 varchar(255) DEFAULT NULL, "+
                                    " WorkCode varchar(255) DEFAULT NULL, "+
                                    " hrapp_syncstatus tinyint DEFAULT NULL, "+
                                    " Primary Key (DeviceLogId, LogDate, UserId), "+
                                    " UNIQUE KEY PK_" + strTableName + "_01 (LogDate DESC, UserId ASC))";
                            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);	
                          ExecutePreparedUpdate(oPreparedStatement, null);
                    }
                    
                    // When GetDBConnect is not 1, 2 or 3, no statement runs and the method still
                    // commits and returns true.
                    oConnection.commit();
                    oConnection.setAutoCommit(true);

                    bValid = true;
            }
            catch (Exception oException) {
                    bValid = false;
                    EsslLogger.WriteLog("Essl.ServiceManagement>>CreateDeviceLogTable>>Error> [" + strTableName + "]>", oException);
                    // Unlike the employee methods, a failure here is logged and rolled back, and
                    // the method reports false instead of throwing.
                    ConnectionRollBack(oException, oConnection, oErrorObj);
            }
            finally {
                    CloseStatement(oStatement, oErrorObj);
                    ClosePreparedStatement(oPreparedStatement, oErrorObj);
                    CloseConnection(oConnection, oErrorObj);
                    oDbHelper = null;
            }
            return bValid;
    }
}
