/*
 * Handles the delete-employees screen. On the init request it fills the employee list and the
 * device-name list for the client. On the delete request it queues one pending DELETE USER command
 * for each chosen employee on each chosen device. ProcessRequest chooses the action from the menu
 * process id. DeleteEmployeesToDevices opens one connection with auto-commit off and passes it to
 * GetEmployeeInfoList and GetDeviceInfoList, so the lookups and the batched inserts into
 * DeviceCommands run in one transaction, and both lookups split their id lists into UNION ALL
 * chunks bounded by CON_IN_MAX_VALUE_ORACLE.
 */
package Essl.Logics.DeviceManagement.DeleteEmployees;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DeleteEmployeesBL extends EPushServerBL
{
    //XML - Tag Names.
    public final String XMLTAG_CDeleteEmployeesInit = "CDeleteEmployeesInit";
    public final String XMLTAG_CDeleteEmployeesDelete = "CDeleteEmployeesDelete";
    public final String XMLTAG_SEmployeeList = "SEmployeeList";
    public final String XMLTAG_SDeviceFNameList = "SDeviceFNameList";
    
    //XML - UserId Tags.
    public final int CDeleteEmployeesInit_UserId = 0;
    /**
     * These are positions in the delete request string once it is split on DATA_SEPERATOR: the
     * user id is at 0, the nested user list at 1 and the nested device list at 2.
     */
    public final int CDeleteEmployeesDelete_UserId = 0;    
    public final int CDeleteEmployeesDelete_DeleteedUsers = 1;
    public final int CDeleteEmployeesDelete_DeleteedDevices = 2;
    
    //Constructor.
    public DeleteEmployeesBL()
    {
        
    }
    
    @Override
    public void ProcessRequest() throws Exception
    {
        // GetMenuProcessId selects the action, and any other process id leaves the request
        // untouched.
        if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DELETEEMPLOYEESUI_InitModule)
        {
            List<Object> oList = GetListByTagName(XMLTAG_CDeleteEmployeesInit);
            if(oList != null && oList.size() > 0)
            {
                // Only the first element under the init tag is read. The lists below are filled
                // only when that tag is present and not empty.
                String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
                int iUserId = EsslDataFormat.GetInteger(arrProcessData[CDeleteEmployeesInit_UserId]);                
                SetEmployeeList(XMLTAG_SEmployeeList, -1.0);
                SetDeviceFNameList(XMLTAG_SDeviceFNameList, -1.0);
            }
        }
        else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DELETEEMPLOYEESUI_Delete)
        {
            DeleteEmployeesToDevices();
        }
    }
    
    public void DeleteEmployeesToDevices() throws JSONException
    {
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();        
        // When the delete tag is missing or empty, no connection is opened and no commands are
        // written.
        List<Object> oList = GetListByTagName(XMLTAG_CDeleteEmployeesDelete);
        if(oList != null && oList.size() > 0)
        {
            String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
            int iUserId = EsslDataFormat.GetInteger(arrProcessData[CDeleteEmployeesDelete_UserId]); 
            // Fields 1 and 2 hold nested lists that GetArrayFromLevel1 expands into id strings. A
            // request with fewer than three fields throws ArrayIndexOutOfBoundsException at these
            // lines, which sit outside the try, so no rollback or logging takes place.
            String[] arrDeleteedUsers = GetArrayFromLevel1(arrProcessData[CDeleteEmployeesDelete_DeleteedUsers]);
            String[] arrDeleteedDevices = GetArrayFromLevel1(arrProcessData[CDeleteEmployeesDelete_DeleteedDevices]);
            int nDeleteedUsersLength = arrDeleteedUsers.length;
            int nDeleteedDevicesLength = arrDeleteedDevices.length;
            
            Connection oConnection = null;
            PreparedStatement oPreparedStatement = null;
            ResultSet oResultSet = null;
            
            try
            {
                oConnection = oDbHelper.GetSQLConnection();
                // Auto-commit is off so that every queued command commits or rolls back together.
                // The two lookups below run on this same connection rather than opening their own.
                oConnection.setAutoCommit(false);
                
                // The raw ids are first turned into database rows. The commands then use each
                // employee's EmployeeCodeInDevice and each device's SerialNumber, so an id with no
                // matching row simply adds no commands.
                DS_EmployeeInfo oDS_EmployeeInfo = GetEmployeeInfoList(oConnection, arrDeleteedUsers);
                DS_DeviceInfo oDS_DeviceInfo = GetDeviceInfoList(oConnection, arrDeleteedDevices);
                
                String sqlCommand = " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
                                    + " Values (?, ?, ?, ?, ?, ?) ";
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
                // Computed once before the loops, so every row queued in this request gets the
                // same CreationDate.
                String strCreatedDate = oDateFormat.format(new Date());
                
                int nDeviceIndex = 0, nUserIndex = 0;
                String strSerialNumber = "", strEmployeeCodeInDevice = "";
                String strAddUser = "", strAddUser_Command = "";
                // Each device-employee pair adds one row. For example, 2 devices and 3 employees
                // give 6 batched rows, grouped by device in SerialNumber order and, within each
                // device, by employee in EmployeeCode order. If either lookup returns no rows,
                // nothing is added.
                for(nDeviceIndex = 0; nDeviceIndex < oDS_DeviceInfo.GetRowCount(); nDeviceIndex++)
                {
                    strSerialNumber = oDS_DeviceInfo.GetSerialNumber(nDeviceIndex);
                    for(nUserIndex = 0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex++)
                    {
                        strEmployeeCodeInDevice = oDS_EmployeeInfo.GetEmployeeCodeInDevice(nUserIndex);
                        strAddUser = "DELETE USER " + strEmployeeCodeInDevice;
                        // The Title column gets the readable text, and DeviceCommand builds the
                        // payload stored in the DeviceCommand column.
                        strAddUser_Command = DeviceCommand.GetDeviceCommand_Delete_User(strEmployeeCodeInDevice);
                        
                        SetSqlNString(oPreparedStatement, 1, strAddUser);
                        SetSqlNString(oPreparedStatement, 2, strAddUser_Command);
                        SetSqlNString(oPreparedStatement, 3, strSerialNumber);
                        SetSqlNString(oPreparedStatement, 4, "PENDING");
                        SetSqlNString(oPreparedStatement, 5, "DELETE USER");
                        oPreparedStatement.setTimestamp(6, new Timestamp((EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL)).getTime()));                
                        oPreparedStatement.addBatch();
                    }
                }
                // The whole batch goes out in one call, and the commit below runs only if that
                // call returned without throwing.
                if(oPreparedStatement != null)
                    oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);                
                //Commit the work.
                oConnection.commit();
                // On success, auto-commit is restored before CloseConnection hands the connection
                // back.
                oConnection.setAutoCommit(true);
            }
            catch(Exception oException)
            {
                EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeleteEmployees" + ">>" + "DeleteEmployeesBL" + ">>DeleteEmployeesToDevices>>" + oException);
                // Any failure, including one in the batch, rolls back every queued command. The
                // exception is logged and not rethrown, so the caller sees no error.
                ConnectionRollBack(oException, oConnection, oError);
            }
            finally
            {
                // The connection opened here is closed on every path. The lookup helpers close
                // only their own statements.
                CloseConnection(oConnection, oError);
                oDbHelper = null;
            }            
        }
    }
    
    /**
     * Loads the Employees rows for the given ids on the caller's connection. A null or empty array
     * runs no query and returns an empty DS_EmployeeInfo. A failure is logged and returns whatever
     * was loaded so far, so the caller may carry on with no employees.
     */
    private DS_EmployeeInfo GetEmployeeInfoList(Connection oConnection, String[] arrDeleteedUsers) throws JSONException
    {
        DS_EmployeeInfo oDS_EmployeeInfo = new DS_EmployeeInfo();
        
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();
        
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        
        try
        {    
            StringBuilder strFilterSQL = new StringBuilder();
            // A chunk closes on the id at which the counter reaches this limit. For example, with
            // a limit of 2 and ids 5,6,7,8: counters 0, 1 and 2 take 5, 6 and 7, and the third of
            // these closes the chunk as IN (5,6,7) followed by Union All. The counter then
            // restarts at 0 for 8, and the remainder becomes IN (8).
            int nOracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
            int nBatchUpdateCounter = 0;
            boolean bLastIndex = false;
            if(arrDeleteedUsers != null && arrDeleteedUsers.length > 0)
            {
                int nLength = arrDeleteedUsers.length;
                for(int nIndex = 0; nIndex < nLength; nIndex++)
                {
                    bLastIndex = (nIndex == nLength - 1);
                    // Each id passes through GetInteger, so the IN list holds only the parsed
                    // integer text. The last id, and the id that closes a chunk, get no trailing comma.
                    strFilterSQL.append(EsslDataFormat.GetInteger(arrDeleteedUsers[nIndex]) + ((!bLastIndex && nBatchUpdateCounter != nOracleCounter) ? "," : ""));
                    
                    // Closing a chunk sets the counter to -1 so that the increment below brings it
                    // to 0 for the next id. Union All is added only when more ids follow, so if
                    // the last id closes a chunk the builder is left empty and no trailing select
                    // is added.
                    if(nBatchUpdateCounter == nOracleCounter)
                    {
                        sqlCommand += " Select EmployeeId, "
                                        + " EmployeeName, EmployeeCode,  StringCode, NumericCode, Gender, CompanyId, " 
                                        + " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, "  
                                        + " EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, " 
                                        + " FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, " 
                                        + " DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7, " 
                                        + " Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team, " 
                                        + " IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy " 
                                        + " From Employees "
                                        + " Where Employees.EmployeeId In (" + strFilterSQL.toString() + ") " 
                                        + (!bLastIndex ? " Union All " : "");
                        nBatchUpdateCounter = -1;
                        strFilterSQL = new StringBuilder();
                    }
                    nBatchUpdateCounter++;
                }
                // Emits the final partial chunk, if any ids remain after the last full chunk.
                if(!strFilterSQL.toString().equals(""))
                {
                    String strIds = strFilterSQL.toString().trim();
                    // Strips a trailing comma, if there is one, so the IN list stays valid SQL.
                    int endIndex = strIds.lastIndexOf(",");
                    if (endIndex != -1 && endIndex == strIds.length() - 1)
                        strIds = strIds.substring(0, endIndex);
                     sqlCommand += " Select EmployeeId, "
                                + " EmployeeName, EmployeeCode,  StringCode, NumericCode, Gender, CompanyId, " 
                                + " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, "  
                                + " EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, " 
                                + " FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, " 
                                + " DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7, " 
                                + " Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team, " 
                                + " IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy " 
                                + " From Employees "
                                + " Where Employees.EmployeeId In (" + strIds + ") ";
                }
               
                // This ORDER BY applies to the whole UNION ALL result, not to each chunk.
                sqlCommand += " Order By EmployeeCode, EmployeeName ";
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                // The ids are inlined as parsed integers, so nothing is bound. The result rows are
                // read into oDS_EmployeeInfo.
                ExecuteDataTable(oPreparedStatement, null, oDS_EmployeeInfo, oError);
            }
        }
        catch(Exception oException)
        {
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeleteEmployees" + ">>" + "DeleteEmployeesBL" + ">>" + "GetEmployeeInfoList"  + ">>" + oException);
        }
        finally 
        {
             // Only the statement is closed here, because the connection belongs to
             // DeleteEmployeesToDevices.
             ClosePreparedStatement(oPreparedStatement, oError);
             oDbHelper = null;            
        }

        return oDS_EmployeeInfo;
    }
    
    /**
     * Uses the same chunked IN-list scheme as GetEmployeeInfoList, but on Devices by DeviceId.
     * Null or empty input gives an empty DS_DeviceInfo, and a failure is logged and returns
     * whatever rows were loaded.
     */
    private DS_DeviceInfo GetDeviceInfoList(Connection oConnection, String[] arrDeletedDevices) throws JSONException
    {
        DS_DeviceInfo oDS_DeviceInfo = new DS_DeviceInfo();
        
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();
        
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        try
        {    
            StringBuilder strFilterSQL = new StringBuilder();
            int nOracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
            int nBatchUpdateCounter = 0;
            boolean bLastIndex = false;
            if(arrDeletedDevices != null && arrDeletedDevices.length > 0)
            {
                int nLength = arrDeletedDevices.length;
                for(int nIndex = 0; nIndex < nLength; nIndex++)
                {
                    bLastIndex = (nIndex == nLength - 1);
                    strFilterSQL.append(EsslDataFormat.GetInteger(arrDeletedDevices[nIndex]) + ((!bLastIndex && nBatchUpdateCounter != nOracleCounter) ? "," : ""));
                    
                    if(nBatchUpdateCounter == nOracleCounter)
                    {
                       // The names for ISNULL, the N prefix, date-time formatting and MD5 come
                       // from the GetSqlReplacementNames helpers rather than being written inline.
                       // C6 is returned as '0' when the stored C6, with null read as an empty
                       // string, equals the MD5 expression over SerialNumber and the
                       // CON_ValidDevice suffix, and as '1' otherwise.
                       sqlCommand += " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, " 
                                + " SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "   
                                + GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate") + " As LastLogDownloadDate, "  
                                + " C1, C2, C3, C4, C5, "
                                + " Case When " + GetSqlReplacementNamesForFunction("ISNULL") + "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') = " 
                                                    + GetSqlReplacementNamesForFunctionForMD5("SerialNumber", "_" + EPushServerConstants.CON_ValidDevice) + " Then '0' Else '1' End As C6, "
                                + " C7, TransactionStamp, "
                                + GetSqlReplacementNamesForFunctionForDateTime("LastPing") + " As LastPing, " 
                                + " DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut "
                                + " From Devices " 
                                + " Where Devices.DeviceId In (" + strFilterSQL.toString() + ") " 
                                + (!bLastIndex ? " Union All " : "");
                        nBatchUpdateCounter = -1;
                        strFilterSQL = new StringBuilder();
                    }
                    nBatchUpdateCounter++;
                }
                if(!strFilterSQL.toString().equals(""))
                {
                    String strIds = strFilterSQL.toString().trim();
                    int endIndex = strIds.lastIndexOf(",");
                    if (endIndex != -1 && endIndex == strIds.length() - 1)
                        strIds = strIds.substring(0, endIndex);
                     sqlCommand += " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, " 
                                + " SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "   
                                + GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate") + " As LastLogDownloadDate, "  
                                + " C1, C2, C3, C4, C5, "
                                + " Case When " + GetSqlReplacementNamesForFunction("ISNULL") + "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') = " 
                                                    + GetSqlReplacementNamesForFunctionForMD5("SerialNumber", "_" + EPushServerConstants.CON_ValidDevice) + " Then '0' Else '1' End As C6, "
                                + " C7, TransactionStamp, "
                                + GetSqlReplacementNamesForFunctionForDateTime("LastPing") + " As LastPing, " 
                                + " DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut "
                                + " From Devices " 
                                + " Where Devices.DeviceId In (" + strIds + ") ";
                }
               
                // Sorting by SerialNumber sets the device order in which the caller queues the
                // delete commands.
                sqlCommand += " Order By SerialNumber Asc ";
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                ExecuteDataTable(oPreparedStatement, null, oDS_DeviceInfo, oError);
            }
        }
        catch(Exception oException)
        {
            // Unlike the employee lookup, this log entry records the generated SQL text along with
            // the exception.
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeleteEmployees" + ">>" + "DeleteEmployeesBL" + ">>" + "GetDeviceInfoList"  + ">>" + sqlCommand, oException);
        }
        finally 
        {
             ClosePreparedStatement(oPreparedStatement, oError);
             oDbHelper = null;             
        }

        return oDS_DeviceInfo;
    }
}
