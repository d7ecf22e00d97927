package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.ParallelDatabaseDetails;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.Encryption64;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ServiceManagement extends EPushServerBL {

    private void UploadLogsToParallelDatabase(DeviceLogs objDeviceLogs ,ParallelDatabaseDetails oParallelDatabaseDetails)
    {

        String InsertQuery = "";

        if (objDeviceLogs.GetDeviceEmpCode().length() == 9)
            objDeviceLogs.SetDeviceEmpCode(objDeviceLogs.GetDeviceEmpCode().substring(1));
        ParallelDatabaseDetails objParallelDatabaseDetails       = oParallelDatabaseDetails;

        String _connectionString = "";
        try
        {
        	DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
        	InsertQuery = "Insert Into "+ objParallelDatabaseDetails.GetTableName()+"(";
        	String DuplicayCheckQuery = "Select 1 from "+ objParallelDatabaseDetails.GetTableName();
            EsslErrorObj objErrorObj = new EsslErrorObj();

            if (objParallelDatabaseDetails.GetEmployeeCode() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GetEmployeeCode() + ",";
                DuplicayCheckQuery +=   " where "+objParallelDatabaseDetails.GetEmployeeCode() +"="+objDeviceLogs.GetDeviceEmpCode();

            }


            if (objParallelDatabaseDetails.GetLogDateTime() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GetLogDateTime() + ",";
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogDateTimeFormat());
                String strLogDateInString = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogDateTimeFormat()).getTime()));
                DuplicayCheckQuery +=   " and "+objParallelDatabaseDetails.GetLogDateTime() +"='"+strLogDateInString+"'";
            }

            if (objParallelDatabaseDetails.GetLogDate() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GetLogDate() + ",";
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogDateTimeFormat());
                String strLogDateInString = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogDateTimeFormat()).getTime()));
                DuplicayCheckQuery +=   " and "+objParallelDatabaseDetails.GetLogDate() +"='"+strLogDateInString+"'";

            }

            if (objParallelDatabaseDetails.GetLogTime() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GetLogTime() + ",";

                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogTimeFormat());
                String strLogTime = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogTimeFormat()).getTime()));
                DuplicayCheckQuery +=   " and "+objParallelDatabaseDetails.GetLogTime() +"='"+strLogTime+"'";

            }

            if (objParallelDatabaseDetails.GetDirection() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GetDirection() + ",";
            }

            if (objParallelDatabaseDetails.GetWorkCode() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GetWorkCode() + ",";
            }


            if (objParallelDatabaseDetails.GetIsReservedField1() == 1 && objParallelDatabaseDetails.GeReservedField1() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GeReservedField1() + ",";
            }

            if (objParallelDatabaseDetails.GetIsReservedField2() ==1 && objParallelDatabaseDetails.GetReservedField2() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GetReservedField2() + ",";
            }

            InsertQuery = InsertQuery.substring(0,InsertQuery.lastIndexOf(","));

            InsertQuery += ") ";
            InsertQuery += "Values(";

            if (objParallelDatabaseDetails.GetEmployeeCode() != "")
            {
                InsertQuery += objDeviceLogs.GetDeviceEmpCode() + ",";
            }

            if (objParallelDatabaseDetails.GetLogDateTime() != "")
            {
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogTimeFormat());
                String strLogDateTime = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogDateTimeFormat()).getTime()));
                InsertQuery += "'" + strLogDateTime + "',";
            }
            if (objParallelDatabaseDetails.GetLogDate() != "")
            {
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogDateFormat());
                String strLogDateTime = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogDateFormat()).getTime()));
                InsertQuery += "'" + strLogDateTime + "',";
            }

            if (objParallelDatabaseDetails.GetLogTime() != "")
            {
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogTimeFormat());
                String strLogDateTime = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogTimeFormat()).getTime()));
                InsertQuery += "'" + strLogDateTime + "',";
            }
            if (objParallelDatabaseDetails.GetDirection() != "")
            {
                String strDirection = "";
                if (objDeviceLogs.GetDeviceDirection() == "in")
                    strDirection = objParallelDatabaseDetails.GetInValue();
                else
                    strDirection = objParallelDatabaseDetails.GetOutValue();

                InsertQuery += "'" + strDirection + "',";
            }

            if (objParallelDatabaseDetails.GetWorkCode() != "")
            {
                InsertQuery += objDeviceLogs.GetWorkCode() + ",";
            }
            if (objParallelDatabaseDetails.GetIsReservedField1() ==1 && objParallelDatabaseDetails.GeReservedField1() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GetReservedField1Value() + ",";
            }
            if (objParallelDatabaseDetails.GetIsReservedField2() ==1 && objParallelDatabaseDetails.GetReservedField2() != "")
            {
                InsertQuery += objParallelDatabaseDetails.GetReservedField2Value() + ",";
            }
            InsertQuery = InsertQuery.substring(0,InsertQuery.lastIndexOf(","));
            InsertQuery += ") ";

            String Provider = "";
            String DBPassword = Encryption64.Decrypt(objParallelDatabaseDetails.GetDatabasePassword(), "YOUR_ENCRYPTION_KEY");
            
            if (objParallelDatabaseDetails.GetDatabaseType() == "Oracle")
            {
                Provider = "OraOLEDB.Oracle";
                String DataSourceName = "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST="+ objParallelDatabaseDetails.GetServerName() +")(PORT="+objParallelDatabaseDetails.GetPort()+")))(CONNECT_DATA=(SERVICE_NAME="+objParallelDatabaseDetails.GetService()+")))";
                _connectionString = "Provider=" + Provider + ";User ID= " + objParallelDatabaseDetails.GetDatabaseUserName() + ";password= " + DBPassword + ";Data Source= "+DataSourceName;
            }
            else if (objParallelDatabaseDetails.GetDatabaseType() == "MS SQL Server")
            {

                String Authentication = "";
                if (objParallelDatabaseDetails.GetDatabaseUserName() == "")
                    Authentication = "Windows Authentication";
                else
                    Authentication = "SQL Server Authentication";


                if (Authentication != "Windows Authentication")
                {
                    Provider = "sqloledb";
                    _connectionString = "Provider=" + Provider + ";Server=" + objParallelDatabaseDetails.GetServerName() + ";database=" + objParallelDatabaseDetails.GetDatabaseName() + ";uid=" + objParallelDatabaseDetails.GetDatabaseUserName() + ";password=" + DBPassword ;
                }
                else
                {
                    Provider = "sqloledb";
                    _connectionString = "Provider=" + Provider + ";Server=" + objParallelDatabaseDetails.GetServerName() + ";database=" + objParallelDatabaseDetails.GetDatabaseName() + ";Integrated Security  = true" + ";Integrated Security  = sspi";
                }
            }
            else if (objParallelDatabaseDetails.GetDatabaseType() == "My Sql")
            {
                _connectionString = "DRIVER={MySQL ODBC 5.1 Driver};" + "SERVER=" + objParallelDatabaseDetails.GetServerName() + ";" + "Port=" + objParallelDatabaseDetails.GetPort() + ";" + "DATABASE=" + objParallelDatabaseDetails.GetDatabaseName() + ";" + "UID=" + objParallelDatabaseDetails.GetDatabaseUserName() + ";" + "PASSWORD=" + DBPassword + ";";
            }

            objErrorObj.SetMessage("");
        }
        catch (Exception oException)
        {
            // failures are ignored
        }
    }
    
	public void GetDeviceCommandsBySerialNumber(String strSerialNumber, ArrayList arrDeviceCommands, EsslErrorObj oError)
	{
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		String sqlCommand = "";
		try
		{

			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add( new EsslDbParameter(1,strSerialNumber,GetSqlNStringParamCollection(Types.NVARCHAR)));
			paramCollection.Add( new EsslDbParameter(2,"PENDING",GetSqlNStringParamCollection(Types.NVARCHAR)));

			sqlCommand += " SELECT * ";
			sqlCommand += " FROM DeviceCommands ";
			sqlCommand += " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)");
			sqlCommand += " WHERE SerialNumber=? And ";
			sqlCommand += " Status=? ";
			sqlCommand += " ORDER BY DeviceCommandId Asc";

			oConnection = GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);

			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			if (oResultSet!=null)
			{
				oResultSet.beforeFirst();
				while(oResultSet.next())
				{
					DeviceCommand objDeviceCommand = new DeviceCommand();
					objDeviceCommand.SetDeviceCommandId(oResultSet.getInt("DeviceCommandId"));
					objDeviceCommand.SetSerialNumber(GetSqlNString(oResultSet,"SerialNumber"));
					objDeviceCommand.SetType(GetSqlNString(oResultSet,"Type"));
					objDeviceCommand.SetStatus(GetSqlNString(oResultSet,"Status"));
					objDeviceCommand.SetTitle(GetSqlNString(oResultSet,"Title"));
					objDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,"DeviceCommand"));
					arrDeviceCommands.add(objDeviceCommand);
				}
			}
			oConnection.commit();
			oConnection.setAutoCommit(true);
		}
		catch (Exception oException)
		{
			ConnectionRollBack(oException, oConnection, oError);
		}
		finally
		{
			CloseResultSet(oResultSet,oError);
			ClosePreparedStatement(oPreparedStatement	,oError);
			CloseConnection(oConnection,oError);
			oDbHelper = null;
		}
	}
		

        /// <summary>
        /// Gets the pending DeviceCommands of all the devices
        /// </summary>
        /// <param name="arrDeviceCommands">Receives the pending DeviceCommands</param>
        /// <param name="oError">Receives error details</param>
        public void SetDeviceCommandsForAllDevices(ArrayList arrDeviceCommands, EsslErrorObj oError)
        {
            EsslDbHelper oDbHelper = GetDbHelper();
            Connection oConnection = null;
            PreparedStatement oPreparedStatement = null;
            ResultSet oResultSet = null;
            String sqlCommand = "";
            try
            {
                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add( new EsslDbParameter(1,"PENDING",GetSqlNStringParamCollection(Types.NVARCHAR)));

                sqlCommand += " SELECT * ";
                sqlCommand += " FROM DeviceCommands ";
                sqlCommand += " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)");
                sqlCommand += " WHERE Status=? ";
                sqlCommand += " ORDER BY SerialNumber, DeviceCommandId Desc ";

                oConnection = oDbHelper.GetSQLConnection();
                oConnection.setAutoCommit(false);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);

                oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
                if (oResultSet!=null)
                {
                    oResultSet.beforeFirst();
                    while(oResultSet.next())
                    {
                        DeviceCommand objDeviceCommand = new DeviceCommand();
                        objDeviceCommand.SetDeviceCommandId(oResultSet.getLong("DeviceCommandId"));
                        objDeviceCommand.SetSerialNumber(GetSqlNString(oResultSet,"SerialNumber"));
                        objDeviceCommand.SetType(GetSqlNString(oResultSet,"Type"));
                        objDeviceCommand.SetStatus(GetSqlNString(oResultSet,"Status"));
                        objDeviceCommand.SetTitle(GetSqlNString(oResultSet,"Title"));
                        objDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,"DeviceCommand"));
                        arrDeviceCommands.add(objDeviceCommand);
                    }
                }
                oConnection.commit();
                oConnection.setAutoCommit(true);
            }
            catch (Exception oException)
            {
                EsslLogger.WriteLog("Essl.DbAccess.ServiceManagment<<>>SetDeviceCommandsForAllDevices>>", oException);
                ConnectionRollBack(oException, oConnection, oError);
            }
            finally
            {
            	CloseResultSet(oResultSet,oError);
    			ClosePreparedStatement(oPreparedStatement	,oError);
    			CloseConnection(oConnection,oError);
        		oDbHelper = null;
            	
            }
        }
        
        /// <summary>
        /// Updates the DeviceCommands status
        /// </summary>
        /// <param name="lDeviceCommandId">DeviceCommandId of the command that is to be updated</param>
        /// <param name="strStatus">The status of the Device Command</param>
        /// <param name="strExecutionDate">The time of command execution</param>
        /// <param name="oError">Receives error details</param>
        public void UpdateDeviceCommandStatus(long lDeviceCommandId, String strStatus, String strExecutionDate, EsslErrorObj oError)
        {
            EsslDbHelper oDbHelper = GetDbHelper();
            Connection oConnection = null;
            PreparedStatement oPreparedStatement = null;
            String sqlCommand = "";
            try
            {
                
                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add( new EsslDbParameter(1,strStatus,GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add( new EsslDbParameter(2,new Timestamp(EsslDataFormat.GetDateTime(strExecutionDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()),Types.TIMESTAMP));
                paramCollection.Add( new EsslDbParameter(3,Long.valueOf(lDeviceCommandId),Types.BIGINT));

                sqlCommand += " Update DeviceCommands ";
                sqlCommand += " Set Status = ? ,  ExecutionDate = ? ";
                sqlCommand += " Where DeviceCommandId = ? ";

                oConnection = oDbHelper.GetSQLConnection();
                oConnection.setAutoCommit(false);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);

                ExecutePreparedUpdate(oPreparedStatement, paramCollection);

                oConnection.commit();
                oConnection.setAutoCommit(true);
            }
            catch (Exception oException)
            {
            	ConnectionRollBack(oException, oConnection, oError);
            }
            finally
            {
    			ClosePreparedStatement(oPreparedStatement	,oError);
    			CloseConnection(oConnection,oError);
        		oDbHelper = null;
            }
        }
        
         
        /// <summary>
        /// Loads the command with the DeviceCommandId of oDeviceCommand into oDeviceCommand
        /// </summary>
        /// <param name="oDeviceCommand">Holds the DeviceCommandId and receives the command</param>
        /// <param name="oError">Receives error details</param>
        public void GetDeviceCommandById(DeviceCommand oDeviceCommand, EsslErrorObj oError)
        {
            EsslDbHelper oDbHelper = GetDbHelper();
            Connection oConnection = null;
            PreparedStatement oPreparedStatement = null;
            ResultSet oResultSet = null;
            String sqlCommand = "";
            try
            {
                
                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add( new EsslDbParameter(1,Long.valueOf(oDeviceCommand.GetDeviceCommandId()),Types.INTEGER));

                sqlCommand += " SELECT " + GetSqlReplacementNamesForFunction("TOP 1 ") + " * ";
                sqlCommand += " FROM DeviceCommands " + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)");
                sqlCommand += " WHERE DeviceCommandId = ? " + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ") + GetSqlReplacementNamesForFunction("LIMIT 1 ");

                oConnection = GetDbHelper().GetSQLConnection();
                oConnection.setAutoCommit(false);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);

                oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
                if (oResultSet!=null)
                {
                	ResultSetMetaData oResultSetMetaData = oResultSet.getMetaData();
        	    	oResultSetMetaData.getColumnCount();
                	oResultSet.beforeFirst();
                    while(oResultSet.next())
                    {
                        oDeviceCommand.SetDeviceCommandId(oResultSet.getInt("DeviceCommandId"));
                        oDeviceCommand.SetType(GetSqlNString(oResultSet,"Type"));
                        oDeviceCommand.SetTitle(GetSqlNString(oResultSet,"Title"));
                        oDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,"DeviceCommand"));
                    }
                }
                oConnection.commit();
                oConnection.setAutoCommit(true);
            }
            catch (Exception oException)
            {
            	ConnectionRollBack(oException, oConnection, oError);
            }
            finally
            {
            	CloseResultSet(oResultSet,oError);
    			ClosePreparedStatement(oPreparedStatement	,oError);
    			CloseConnection(oConnection,oError);
        		oDbHelper = null;
            }
        }
}
