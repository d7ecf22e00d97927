package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.Employee;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Device-log handling: monthly log table selection and creation, batch
 * insertion of punch records, and the presence check for a log entry.
 */
public class ServiceManagement extends EPushServerBL
{
    // <editor-fold defaultstate="collapsed" desc="Class Methods">
    /**
     * Save the given device logs in the DeviceLogs tables for Web (Month wise)
     *
     * @param oConnection
     * @param oQueue_Device
     * @param arrMainDeviceLogs
     * @param arrDeviceLogs
     * @param oErrorObj
     */
    private void AddDeviceLogsForWebMonthwiseFromDB(Connection oConnection, Queue<Device> oQueue_Device, LinkedList<DeviceLogs> arrMainDeviceLogs, LinkedList<DeviceLogs> arrDeviceLogs, EsslErrorObj oErrorObj) throws Exception
    {
        // Every record must have a non-null GetLogDate(), and its GetDownloadDate() must be in
        // DATE_FORMAT_FULL.
        EsslDbHelper oDbHelper = GetDbHelper();
        DeviceLogs oDeviceLogs = null;
        HashMap oHashMap_Emp = new HashMap();
        PreparedStatement oPreparedStatement = null;
        PreparedStatement oPreparedStatement_Log = null;

        try {
            HashMap oHashMap_DeviceLog = new HashMap();
            int nCurMonth = 0;
            int nCurYear = 0;
            String strTableName = "";
            String strDeviceEmpCode = "";
            String sqlCommand_Log = "";
            
            ListIterator<DeviceLogs> oListIterator = arrDeviceLogs.listIterator();
            int nBatchUpdateCounter = 0;
            while (oListIterator.hasNext()) 
            {
                oDeviceLogs = oListIterator.next();
                java.util.Date oDate = oDeviceLogs.GetLogDate();
                Calendar oCalendar = Calendar.getInstance();
                oCalendar.setTime(oDate);
                
                int nMonth = 0;
                int nYear = 0;
                // Logs are kept in one table per month: DeviceLogs_<month>_<year>
                if (nCurMonth != oCalendar.get(Calendar.MONTH) + 1 || nCurYear != oCalendar.get(Calendar.YEAR)) 
                {
                    nMonth = oCalendar.get(Calendar.MONTH) + 1;
                    nYear = oCalendar.get(Calendar.YEAR);
                 
                    // Calendar.MONTH is zero-based, so a March log gives 2 + 1 = 3 and the table
                    // name DeviceLogs_3_<year>. Months are not zero-padded, so October gives
                    // DeviceLogs_10_<year>.
                    String strRTableName = nMonth + "_" + nYear;
                    strRTableName = "DeviceLogs_" + strRTableName;
                    
                    if (!strTableName.equals(""))
                    {
                        if (!strTableName.equals(strRTableName))
                        {
                                // The pending batch must be executed before the statement
                                // reference is replaced. Otherwise the rows queued for the
                                // previous month would never be sent.
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                                strTableName = strRTableName;
                                sqlCommand_Log = " Insert into " + strTableName + " " +
                                                 " ( " +
                                                 " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                 " ) " +
                                                 " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_Log);
                                oPreparedStatement_Log.clearBatch();
                        }
                    }
                    else 
                    {
                        strTableName = strRTableName;
                        sqlCommand_Log = " Insert into " + strTableName + " " +
                                         " ( " +
                                         " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                         " ) " +
                                         " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                        oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_Log);
                        oPreparedStatement_Log.clearBatch();
                    }
                    
                    // A table that cannot be created is only logged here. The loop goes on with
                    // the same table name.
                    try 
                    {
                        if (!CheckDeviceLogTableExits(oConnection, strTableName))
                        {
                            if(!CreateDeviceLogTable(strTableName, oErrorObj)) 
                            {
                                throw new Exception("Database Table Could Not Be Created");
                            }
                        }
                    }
                    catch(Exception oException) 
                    {
                        EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwiseFromDB"
                                    + ">>Table Creation>>", oException);
                    }
                }
                // Month and year are remembered after every record, so a run of records in the
                // same month skips the table lookup. Each change of month flushes the batch and
                // prepares a new statement, so interleaved months cause repeated switches.
                nCurMonth = oCalendar.get(Calendar.MONTH) + 1;
                nCurYear = oCalendar.get(Calendar.YEAR);

                // Three checks keep a record from being inserted twice: a row already in the month
                // table, a record queued earlier in this call (keyed by its toString()), and a
                // record already in arrMainDeviceLogs (matched with equals()). The table check
                // runs on its own connection, so it cannot see rows still waiting in the batch;
                // that is why the in-memory map is kept.
                if (!IsDeviceLogPresent(oDeviceLogs, strTableName, oErrorObj))
                {
                    if (!oHashMap_DeviceLog.containsKey(oDeviceLogs.toString()))
                    {
                        if(!arrMainDeviceLogs.contains(oDeviceLogs))
                        {
                            oPreparedStatement_Log.setInt(1, oDeviceLogs.GetDeviceId());
                            oPreparedStatement_Log.setTimestamp(2, new java.sql.Timestamp(oDeviceLogs.GetLogDate().getTime()));
                            SetSqlNString(oPreparedStatement_Log, 3, oDeviceLogs.GetDeviceEmpCode());
                            SetSqlNString(oPreparedStatement_Log, 4, oDeviceLogs.GetDeviceDirection());
                            // DownloadDate is held as a string and parsed back with
                            // DATE_FORMAT_FULL, so it must be in that format.
                            oPreparedStatement_Log.setTimestamp(5, new java.sql.Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetDownloadDate(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                            SetSqlNString(oPreparedStatement_Log, 6, oDeviceLogs.GetWorkCode());
                            SetSqlNString(oPreparedStatement_Log, 7, oDeviceLogs.GetC1());
                            SetSqlNString(oPreparedStatement_Log, 8, oDeviceLogs.GetC4());
                            SetSqlNString(oPreparedStatement_Log, 9, oDeviceLogs.GetC5());
                            SetSqlNString(oPreparedStatement_Log, 10, oDeviceLogs.GetC6());
                            SetSqlNString(oPreparedStatement_Log, 11, oDeviceLogs.GetC7());
                            oPreparedStatement_Log.addBatch();

                            oHashMap_DeviceLog.put(oDeviceLogs.toString(), oDeviceLogs);
                        }
                    }
                }
                //Check Employee Creation
                boolean bCheckEmployeeCreation = false;
                // Employee creation is attempted only when the code differs from the previous
                // record's code. A run of the same code makes one call; a code that reappears
                // after another code makes a new call.
                String strRDeviceEmpCode = oDeviceLogs.GetDeviceEmpCode();
                if(strDeviceEmpCode.equals("")) 
                {
                    strDeviceEmpCode 		= strRDeviceEmpCode;
                    bCheckEmployeeCreation 	= true;
                }
                else if(!strDeviceEmpCode.equals(strRDeviceEmpCode)) 
                {
                    strDeviceEmpCode 		= strRDeviceEmpCode;
                    bCheckEmployeeCreation 	= true;
                }
                if (bCheckEmployeeCreation)
                {
                    Employee oEmployee = new Employee();
                    boolean bEmployeeCreated = CreateEmployee(oConnection, oDeviceLogs, oEmployee, oErrorObj);
                    // A failed creation stops the loop. The rows queued so far are still executed
                    // after the loop.
                    if(!bEmployeeCreated) 
                    {
                        break;
                    }
                }
                
                // The counter counts every record read, including skipped duplicates, not only
                // queued rows. Starting from 0, the first flush happens on the 101st record, after
                // 100 increments. After the reset it happens every 100 records.
                if (nBatchUpdateCounter == 100)
                {
                    if (oPreparedStatement_Log != null)
                    {
                        oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                        oPreparedStatement_Log.clearBatch();
                    }
                    nBatchUpdateCounter = 0;
                }
                nBatchUpdateCounter++;
            }
            
            // Sends the rows left over after the last flush of 100. The statement stays open until
            // the finally block.
            if (oPreparedStatement_Log != null)
            {
                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
            }
        }
        catch (Exception oException) 
        {
            EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwiseFromDB"
                                    + ">>Error>>", oException);
            // This method neither commits nor rolls back; the caller owns the connection and its
            // transaction.
            throw oException;
        }
        finally 
        {
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);

            oDeviceLogs = null;
            oHashMap_Emp = null;
            oDbHelper = null;
        }
    }
    
    /**
     * Collect Logs from an input string and save it in DeviceLogTable for Web (Month wise)
     *
     * @param arrProcessDeviceStampInfo
     * @param oErrorObj
     */
    public void AddDeviceLogsForWebMonthwise(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, EsslErrorObj oErrorObj)
    {
        EsslDbHelper oDbHelper = GetDbHelper();
        DeviceLogs oDeviceLogs = null;
        String strFileName = "";
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        PreparedStatement oPreparedStatement_Log = null;

        try 
        {
            HashSet<DeviceLogs> oHashSet = new HashSet<>();
            int nCurMonth = 0;
            int nCurYear = 0;
            String strAttState = "";
            String strVerifyMode = "";
            String strPunchDirection = "";
            String strTableName = "";
            String strDeviceEmpCode = "";
            String sqlCommand_Log = "";
            
            Device oDevice = null;
            oConnection  = oDbHelper.GetSQLConnection();
            // Every insert and employee creation for all stamp infos runs in one transaction.
            // There is a single commit after the loop, and any exception reaching the outer catch
            // rolls back the whole call.
            oConnection.setAutoCommit(false);

            for(int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++)
            {
                ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
                // The flag becomes true only after every token of a stamp info with a known device
                // has been handled. An unknown serial number leaves it false.
                oProcessDeviceStampInfo.SetProcessed(false);
                
                strFileName = oProcessDeviceStampInfo.GetFileName();
                
                // The device lookup is reused while consecutive stamp infos carry the same serial
                // number.
                if(oDevice == null || !oDevice.GetSerialNumber().equals(oProcessDeviceStampInfo.GetDeviceSerialNumber()))
                {
                    oDevice = GetDeviceInfoBySerialNumber(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(), oProcessDeviceStampInfo.GetError());
                }
                if (oDevice != null && oDevice.GetDeviceId() > 0)
                {
                    String strDeviceDirection = oDevice.GetDeviceDirection();
                    
                    oProcessDeviceStampInfo.SetDeviceId(oDevice.GetDeviceId());

                    StringTokenizer arrLogData = oProcessDeviceStampInfo.GetLogData();
                    while (arrLogData.hasMoreTokens())
                    {
                        String strNextToken = arrLogData.nextElement().toString();

                        if (strNextToken != null)
                        {
                            strNextToken = strNextToken.replaceAll("\t", "\t").trim();
                        }
                        else
                        {
                            strNextToken = "";
                        }

                        Pattern oPattern1 = Pattern.compile("\t");
                        // A split limit of 0 drops trailing empty strings. A record ending in tabs
                        // therefore yields fewer fields, and the optional fields keep their "0"
                        // defaults.
                        String[] arrField = oPattern1.split(strNextToken, 0);
                        if (arrField != null && arrField.length > 0)
                        {
                            // Fields 0 to 3 are read without a length check. A record with fewer
                            // than four fields throws, reaches the outer catch and rolls back the
                            // whole call.
                            String strDEmpCode = arrField[0].trim();
                            String strDDateTime = arrField[1].trim();
                            String strDDirection = arrField[2].trim();
                            String strDVMode = arrField[3].trim();
                            String strDWMode = "0";
                            String strLatitude = "0";
                            String strLongitude = "0";
                            // Field 4 is the work code, field 5 goes to strLongitude and field 6
                            // goes to strLatitude.
                            if (arrField.length > 4)
                            {
                                strDWMode = arrField[4] != null ? arrField[4].trim() : "0";
                            }
                            if (arrField.length > 6)
                            {
                                strLatitude = arrField[6] != null ? arrField[6].trim() : "0";
                            }
                            if (arrField.length > 5)
                            {
                                strLongitude = arrField[5] != null ? arrField[5].trim() : "0";
                            }
                            
                            oDeviceLogs = new DeviceLogs();
                            oDeviceLogs.SetDeviceId(oProcessDeviceStampInfo.GetDeviceId());
                            oDeviceLogs.SetDeviceDirection("altinout");
                            
                            // Line breaks are removed from the employee code before it is stored
                            // or compared.
                            oDeviceLogs.SetDeviceEmpCode(strDEmpCode.replaceAll("\n", ""));

                            DateFormat oDateFormat = new SimpleDateFormat (EPushServerConstants.DATE_FORMAT_FULL);
                            // The date text is parsed and formatted again with DATE_FORMAT_FULL.
                            // Every later parse of GetLogDateInString() reads this normalised
                            // form.
                            String strLogDateInString = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetDateTime(strDDateTime, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

                            oDeviceLogs.SetLogDateInString(strLogDateInString);
                            
                            strPunchDirection = strDDirection;
                            oDeviceLogs.SetPunchDirectionId(EsslDataFormat.GetInteger(strPunchDirection));

                            // Only "0" maps to "in"; any other value, including an empty field,
                            // maps to "out".
                            if (strPunchDirection.equals("0"))
                            {
                                oDeviceLogs.SetDeviceDirection("in");
                            }
                            else
                            {
                                oDeviceLogs.SetDeviceDirection("out");
                            }

                            //Other Data
                            strAttState = "";
                            strVerifyMode = "";

                            try
                            {
                                strAttState = strDDirection;
                            }
                            catch(Exception oException)
                            {
                                strAttState = "";
                            }

                            try
                            {
                                strVerifyMode = strDVMode;
                            }
                            catch(Exception oException)
                            {
                                strVerifyMode = "";
                            }

                            try 
                            {
                                oDeviceLogs.SetWorkCode(strDWMode);
                            } 
                            catch(Exception oException) 
                            {
                                oDeviceLogs.SetWorkCode("0");
                            }  

                            // The download date is the server's current time, formatted the same
                            // way as the log date.
                            String strDownloadDate = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetCurrentDateTime().getTime()));
                            oDeviceLogs.SetDownloadDate(strDownloadDate);
                            
                            // The Direction column takes the device's configured direction. Only a
                            // device set to "inout" (any case) uses the per-punch in/out instead.
                            String strDirection = strDeviceDirection;
                            if (strDeviceDirection.equalsIgnoreCase("inout"))
                            {
                                strDirection = oDeviceLogs.GetDeviceDirection();
                            }

                            //<editor-fold defaultstate="collapsed" desc="Check table">
                            java.util.Date oDate = EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL);
                            Calendar oCalendar = Calendar.getInstance();
                            oCalendar.setTime(oDate);

                            int nMonth = 0;
                            int nYear = 0;
                            if (nCurMonth != oCalendar.get(Calendar.MONTH) + 1 || nCurYear != oCalendar.get(Calendar.YEAR)) 
                            {
                                nMonth = oCalendar.get(Calendar.MONTH) + 1;
                                nYear = oCalendar.get(Calendar.YEAR);

                                String strRTableName = nMonth + "_" + nYear;
                                strRTableName = "DeviceLogs_" + strRTableName;

                                if (!strTableName.equals(""))
                                {
                                    if (!strTableName.equals(strRTableName))
                                    {
                                            // The pending batch must be executed before the
                                            // statement reference is replaced, or the previous
                                            // month's rows would never be sent.
                                            oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                                            strTableName = strRTableName;
                                            sqlCommand_Log = " Insert into " + strTableName + " " +
                                                             " ( " +
                                                             " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                             " ) " +
                                                             " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                            oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_Log);
                                            oPreparedStatement_Log.clearBatch();
                                    }
                                }
                                else 
                                {
                                    strTableName = strRTableName;
                                    sqlCommand_Log = " Insert into " + strTableName + " " +
                                                     " ( " +
                                                     " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                     " ) " +
                                                     " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                    oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_Log);
                                    oPreparedStatement_Log.clearBatch();
                                }

                                try 
                                {
                                    if (!CheckDeviceLogTableExits(oConnection, strTableName))
                                    {
                                        if (!CreateDeviceLogTable(strTableName, oProcessDeviceStampInfo.GetError()))
                                        {
                                            throw new Exception("Database Table Could Not Be Created");
                                        }
                                    }
                                }
                                catch(Exception oException) 
                                {
                                    // Only the message is logged here, not the stack trace, and
                                    // processing goes on with this table name.
                                    EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwise"
                                                + ">>Table Creation>>" + oException.getLocalizedMessage());
                                }
                            }

                            nCurMonth = oCalendar.get(Calendar.MONTH) + 1;
                            nCurYear = oCalendar.get(Calendar.YEAR);

                            //</editor-fold>

                            if (!IsDeviceLogPresent(oDeviceLogs, strTableName, oErrorObj)) 
                            {
                                // This set is shared across all stamp infos in the call, so it
                                // catches repeats between files as well as within one.
                                if (!oHashSet.contains(oDeviceLogs)) 
                                {
                                    oPreparedStatement_Log.setInt(1, oDeviceLogs.GetDeviceId());
                                    oPreparedStatement_Log.setTimestamp(2, new java.sql.Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                                    SetSqlNString(oPreparedStatement_Log, 3, oDeviceLogs.GetDeviceEmpCode());
                                    SetSqlNString(oPreparedStatement_Log, 4, strDirection);
                                    oPreparedStatement_Log.setTimestamp(5, new java.sql.Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetDownloadDate(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                                    SetSqlNString(oPreparedStatement_Log, 6, oDeviceLogs.GetWorkCode());
                                    // Columns C1 to C7 hold the per-punch direction, the raw state
                                    // field, the verify mode, then latitude and longitude.
                                    SetSqlNString(oPreparedStatement_Log, 7, oDeviceLogs.GetDeviceDirection());
                                    SetSqlNString(oPreparedStatement_Log, 8, strAttState);
                                    SetSqlNString(oPreparedStatement_Log, 9, strVerifyMode);
                                    SetSqlNString(oPreparedStatement_Log, 10, strLatitude);
                                    SetSqlNString(oPreparedStatement_Log, 11, strLongitude);
                                    oPreparedStatement_Log.addBatch();

                                    oHashSet.add(oDeviceLogs);
                                }
                            }
                            //Check Employee Creation
                            boolean bCheckEmployeeCreation = false;
                            String strRDeviceEmpCode = oDeviceLogs.GetDeviceEmpCode();
                            // The last employee code carries over between stamp infos. A new file
                            // starting with the same code does not trigger another creation
                            // attempt.
                            if(strDeviceEmpCode.equals("")) 
                            {
                                strDeviceEmpCode 		= strRDeviceEmpCode;
                                bCheckEmployeeCreation 	= true;
                            }
                            else if(!strDeviceEmpCode.equals(strRDeviceEmpCode)) 
                            {
                                strDeviceEmpCode 		= strRDeviceEmpCode;
                                bCheckEmployeeCreation 	= true;
                            }
                            if (bCheckEmployeeCreation)
                            {
                                Employee oEmployee = new Employee();
                                boolean bEmployeeCreated = CreateEmployee(oConnection, oDeviceLogs, oEmployee, oProcessDeviceStampInfo.GetError());
                                if(!bEmployeeCreated) 
                                {
                                    // This break leaves only the token loop for the current stamp
                                    // info. The flag is still set to true and the next stamp info
                                    // is processed.
                                    break;
                                }
                            }
                        }
                    }
                    oProcessDeviceStampInfo.SetProcessed(true);
                }
                arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
            }
                
            if (oPreparedStatement_Log != null)
            {
                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
            }
            
            
            // A single commit covers every stamp info in the array.
            oConnection.commit();
            oConnection.setAutoCommit(true);
        } 
        catch(Exception oException) 
        {
            EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwise"
                                    + ">>Out Error<<[" + strFileName + "]>>", oException);
            
            // Nothing is rethrown; the caller learns of the failure only through oErrorObj.
            ConnectionRollBack(oException, oConnection, oErrorObj);

            String strMessage = oException.getMessage() != null ? oException.getMessage() : "";
            // Primary-key and unique-constraint violations are both reported as "PRIMARY KEY", so
            // callers see one message for either duplicate case.
            if (strMessage.toUpperCase().contains("PRIMARY KEY")) 
            {
                oErrorObj.SetMessage("PRIMARY KEY");
            }
            else if (strMessage.toUpperCase().contains("UNIQUE CONSTRAINT")) 
            {
                oErrorObj.SetMessage("PRIMARY KEY");
            }
            else
            {
                oErrorObj.SetMessage("AddDeviceLogsForWebMonthwise: " + oException.getMessage());
            }
        }
        finally 
        {
            ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            
            oDbHelper = null;
        }
    }
    
    /**
     * Returns true when the table already has a row with the same UserId and LogDate. DeviceId is
     * not part of the match, so the same user at the same time on another device counts as
     * present. Any failure is rolled back and returns false, so the record is then treated as not
     * present.
     */
    private boolean IsDeviceLogPresent(DeviceLogs oDeviceLogs, String strTableName, EsslErrorObj oError)
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();

        Connection oConnection 			= null;
        PreparedStatement oPreparedStatement    = null;
        ResultSet oResultSet                    = null;
        try
        {
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, oDeviceLogs.GetDeviceEmpCode(), GetSqlNStringParamCollection(-9)));
            paramCollection.Add(new EsslDbParameter(2, new java.sql.Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));
            
            // Each dialect fragment passes through GetSqlReplacementNamesForFunction. The text
            // written here holds the TOP 1, NOLOCK, ROWNUM and LIMIT variants together, and its
            // final form depends on that helper.
            String sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") + " DeviceLogId " +
                                " From " + strTableName + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + 
                                " Where UserId = ? And " +
                                " LogDate = ? " + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ") + GetSqlReplacementNamesForFunction("LIMIT 1 ");
            oConnection 		= oDbHelper.GetSQLConnection();
            oConnection.setAutoCommit(false);
            
            // The check reads at READ_UNCOMMITTED. The isolation is set back to REPEATABLE_READ
            // below before the connection is closed.
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

            if(oResultSet != null)
            {
                oResultSet.beforeFirst();
                if(oResultSet.next()) 
                {
                    bValid = true;                    
                }
            }
            
            // Commit only ends the read transaction opened by setAutoCommit(false); no rows are
            // written here.
            oConnection.commit();
            oConnection.setAutoCommit(true);
            
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        }
        catch (Exception oException)
        {
            ConnectionRollBack(oException, oConnection, oError);
        }
        finally
        {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);
        }
	return bValid;
    }
    // </editor-fold>
}
