package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ServiceManagement extends EPushServerBL {

	/**
	 * Opens its own connection for the lookup. Returns null when no device has this serial number
	 * or when any error occurs.
	 */
	public Device GetDeviceInfoBySerialNumber(String strSerialNumber, EsslErrorObj oError) {
		Device oDevice = null;

		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		try {
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			// Reads run at READ_UNCOMMITTED; after the commit the connection is set back to
			// REPEATABLE_READ, so the next user of this connection gets that level.
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oDevice = GetDeviceInfoBySerialNumber(oConnection, strSerialNumber, oError);

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);

		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>GetDeviceInfoBySerialNumber>>SQLException>>", oException);			
			ConnectionRollBack(oException, oConnection, oError);
			return oDevice;
		} finally {
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return oDevice;
	}

	/**
	 * Runs on the caller's connection and neither commits nor closes it; only the statement and
	 * result set are closed here.
	 */
	public Device GetDeviceInfoBySerialNumber(Connection oConnection, String strSerialNumber, EsslErrorObj oError) {
		Device oDevice = null;

		EsslDbHelper oDbHelper = GetDbHelper();

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		String sqlCommand = "";

		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			paramCollection.Add(new EsslDbParameter(1, strSerialNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));

			// C6 defaults to an empty string and C7, TransactionStamp and OpStamp to '0', so these
			// columns never come back null. CreatedDate is the database's current time, not a
			// stored column.
			sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "
					+ GetSqlReplacementNamesForFunctionToDateTime("LastLogDownloadDate")
					+ " As LastLogDownloadDate, "
					+ " C1, C2, C3, C4, C5, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (C6, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'') As C6, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (C7, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As C7, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (TransactionStamp, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As TransactionStamp, "
					+ GetSqlReplacementNamesForFunctionToDateTime("LastPing")
					+ " As LastPing, "
					+ " DeviceType, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (OpStamp, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As OpStamp, "
					+ " DownLoadType, Timezone, DeviceLocation, TimeOut, "
					+ GetSqlReplacementNamesForFunction("GETDATE()")
					+ " As CreatedDate "
					+ " From Devices "
					+ " "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " Where SerialNumber = ? "
					+ GetSqlReplacementNamesForFunction(" AND ROWNUM <= 1 ")
					+ GetSqlReplacementNamesForFunction("LIMIT 1 ");

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

			// Used here for a select; its result set holds at most one device row.
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			if (oResultSet != null) {
				// The cursor is moved before the first row, so the read below starts at the first
				// row.
				oResultSet.beforeFirst();
				if (oResultSet.next()) {
					oDevice = new Device();

					oDevice.SetDeviceId(oResultSet.getInt("DeviceId"));

					oDevice.SetSerialNumber(GetSqlNString(oResultSet, "SerialNumber"));

					oDevice.SetDeviceFName(GetSqlNString(oResultSet, "DeviceFName"));

					oDevice.SetDeviceSName(GetSqlNString(oResultSet, "DeviceSName"));

					oDevice.SetConnectionType(GetSqlNString(oResultSet, "ConnectionType"));

					oDevice.SetIpAddress(GetSqlNString(oResultSet, "IpAddress"));

					oDevice.SetBaudRate(GetSqlNString(oResultSet, "BaudRate"));

					oDevice.SetComPort(GetSqlNString(oResultSet, "ComPort"));

					oDevice.SetComKey(GetSqlNString(oResultSet, "CommKey"));

					// A null LastLogDownloadDate, LastPing or CreatedDate throws here; the catch
					// logs it and the method returns null.
					oDevice.SetLastLogDate(new Date(oResultSet.getTimestamp("LastLogDownloadDate").getTime()));

					oDevice.SetTransactionStamp(GetSqlNString(oResultSet, "TransactionStamp"));

					oDevice.SetLastPingDate(new Date(oResultSet.getTimestamp("LastPing").getTime()));

					oDevice.SetCreatedDate(new Date(oResultSet.getTimestamp("CreatedDate").getTime()));

					oDevice.SetC6(GetSqlNString(oResultSet, "C6"));

					oDevice.SetC7(GetSqlNString(oResultSet, "C7"));

					oDevice.SetDeviceType(GetSqlNString(oResultSet, "DeviceType"));

					oDevice.SetOPStamp(GetSqlNString(oResultSet, "OpStamp"));

					oDevice.SetDownLoadType(oResultSet.getInt("DownLoadType"));

					oDevice.SetDeviceLocation(GetSqlNString(oResultSet, "DeviceLocation"));

					oDevice.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));

					oDevice.SetTimeOut(GetSqlNString(oResultSet, "TimeOut"));
					// Direction rule: "in" and "out" in any case become lower case, "altinout"
					// becomes empty, "inout" is kept as stored after trimming, and any other value
					// becomes empty.
					String strDeviceDirection = GetSqlNString(oResultSet, "DeviceDirection").trim();
					String strDirection = "";
					if (strDeviceDirection.equalsIgnoreCase("in")) {
						strDirection = "in";
					} else if (strDeviceDirection.equalsIgnoreCase("out")) {
						strDirection = "out";
					} else if (strDeviceDirection.equalsIgnoreCase("altinout")) {
						strDirection = "";
					} else if (strDeviceDirection.equalsIgnoreCase("inout")) {
						strDirection = strDeviceDirection;
					}
					oDevice.SetDeviceDirection(strDirection);

				}
			}

		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>GetDeviceInfoBySerialNumber>>oException>>" + sqlCommand, oException);
			return oDevice;
		} finally {

			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;

		}
		return oDevice;
	}

	// this section for Caching Device Info
	public boolean SetAllDeviceInfo(Queue<Device> oDeviceLinkedList, EsslErrorObj oError) {
		boolean bValid = false;

		if (oDeviceLinkedList != null) {
			// The queue is emptied before loading. If the load fails, it keeps only the devices
			// read before the failure.
			oDeviceLinkedList.clear();
		}

		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		String sqlCommand = "";

		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			// Same columns and defaults as the single-device query; rows come in DeviceId order.
			sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "
					+ GetSqlReplacementNamesForFunctionToDateTime("LastLogDownloadDate")
					+ " As LastLogDownloadDate, "
					+ " C1, C2, C3, C4, C5, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (C6, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'') As C6, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (C7, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As C7, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (TransactionStamp, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As TransactionStamp, "
					+ GetSqlReplacementNamesForFunctionToDateTime("LastPing")
					+ " As LastPing, "
					+ " DeviceType, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (OpStamp, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As OpStamp, "
					+ " DownLoadType, Timezone, DeviceLocation, TimeOut, "
					+ GetSqlReplacementNamesForFunction("GETDATE()")
					+ " As CreatedDate "
					+ " From Devices "
					+ " "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " Order By DeviceId ";

			// The connection is opened after the SQL text is built, so a failure while building
			// the text never opens a connection.
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			Device oDevice = null;
			if (oResultSet != null) {
				oResultSet.beforeFirst();
				while (oResultSet.next()) {
					oDevice = new Device(GetSqlNString(oResultSet, "SerialNumber"));

					oDevice.SetDeviceId(oResultSet.getInt("DeviceId"));

					oDevice.SetDeviceFName(GetSqlNString(oResultSet, "DeviceFName"));

					oDevice.SetDeviceSName(GetSqlNString(oResultSet, "DeviceSName"));

					oDevice.SetConnectionType(GetSqlNString(oResultSet, "ConnectionType"));

					oDevice.SetIpAddress(GetSqlNString(oResultSet, "IpAddress"));

					oDevice.SetBaudRate(GetSqlNString(oResultSet, "BaudRate"));

					oDevice.SetComPort(GetSqlNString(oResultSet, "ComPort"));

					oDevice.SetComKey(GetSqlNString(oResultSet, "CommKey"));

					oDevice.SetLastLogDate(new Date(oResultSet.getTimestamp("LastLogDownloadDate").getTime()));

					oDevice.SetTransactionStamp(GetSqlNString(oResultSet, "TransactionStamp"));

					oDevice.SetLastPingDate(new Date(oResultSet.getTimestamp("LastPing").getTime()));

					oDevice.SetCreatedDate(new Date(oResultSet.getTimestamp("CreatedDate").getTime()));

					oDevice.SetDeviceType(GetSqlNString(oResultSet, "DeviceType"));

					oDevice.SetOPStamp(GetSqlNString(oResultSet, "OpStamp"));

					oDevice.SetDownLoadType(oResultSet.getInt("DownLoadType"));

					oDevice.SetDeviceLocation(GetSqlNString(oResultSet, "DeviceLocation"));

					oDevice.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));

					oDevice.SetTimeOut(GetSqlNString(oResultSet, "TimeOut"));

					oDevice.SetC6(GetSqlNString(oResultSet, "C6"));

					oDevice.SetC7(GetSqlNString(oResultSet, "C7"));
					String strDeviceDirection = GetSqlNString(oResultSet, "DeviceDirection").trim();
					String strDirection = "";
					if (strDeviceDirection.equalsIgnoreCase("in")) {
						strDirection = "in";
					} else if (strDeviceDirection.equalsIgnoreCase("out")) {
						strDirection = "out";
					} else if (strDeviceDirection.equalsIgnoreCase("altinout")) {
						strDirection = "";
					} else if (strDeviceDirection.equalsIgnoreCase("inout")) {
						strDirection = strDeviceDirection;
					}
					oDevice.SetDeviceDirection(strDirection);

					// A device is added only if the queue does not already hold an equal one, so
					// duplicate rows are skipped.
					if (!oDeviceLinkedList.contains(oDevice)) {
						oDeviceLinkedList.add(oDevice);
					}

				}

			}

			bValid = true;
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);

		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>SetAllDeviceInfo>>oException>>" + sqlCommand, oException);
			return bValid;
		} finally {

			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Writes each device's LastPing, TransactionStamp, OpStamp, C7 and LastLogDownloadDate back by
	 * DeviceId; returns true only after the commit.
	 */
	public boolean ProcessAllDeviceInfo(Queue<Device> oDeviceLinkedList, EsslErrorObj oError) {
		boolean bValid = false;

		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			String sqlCommand = " Update Devices "
					+ " Set LastPing = ? , "
					+ " TransactionStamp = ?, "
					+ " OpStamp = ?, "
					+ " C7 = ?, "
					+ " LastLogDownloadDate = ? "
					+ " Where DeviceId = ? ";

			// Every device in the queue is written back in one transaction at READ_UNCOMMITTED.
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);

			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			Device oDevice;

			Iterator<Device> oIterator = oDeviceLinkedList.iterator();

			int nBatchUpdateCounter = 0;
			while (oIterator.hasNext()) {
				oDevice = oIterator.next();

				oPreparedStatement.setTimestamp(1, new java.sql.Timestamp(oDevice.GetLastPingDate().getTime()));
				// Concatenating with "" stores the text "null" when a getter returns null.
				SetSqlNString(oPreparedStatement, 2, oDevice.GetTransactionStamp() + "");
				SetSqlNString(oPreparedStatement, 3, oDevice.GetOPStamp() + "");
				SetSqlNString(oPreparedStatement, 4, oDevice.GetC7() + "");
				oPreparedStatement.setTimestamp(5, new java.sql.Timestamp(oDevice.GetLastLogDate().getTime()));
				oPreparedStatement.setInt(6, oDevice.GetDeviceId());
				oPreparedStatement.addBatch();

				// The counter is checked before it is incremented, so a batch is sent on every
				// 11th row. With 25 devices, batches go after rows 11 and 22, and the final
				// execute below sends the last 3.
				if (nBatchUpdateCounter == 10) {
					if (oPreparedStatement != null) {
						oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
						oPreparedStatement.clearBatch();
					}
					nBatchUpdateCounter = 0;
				}

				nBatchUpdateCounter++;
			}

			// Sends whatever is left in the batch, which may be nothing when the queue is empty or
			// its size is a multiple of 11.
			if (oPreparedStatement != null) {
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
			}

			// All batches share one transaction. A failure in any batch rolls back the rows that
			// earlier batches already sent.
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);

			bValid = true;
		} catch (Exception oException) {		
			EsslLogger.WriteLog("Essl.ServiceManagment>>ProcessAllDeviceInfo>>SQLException>>", oException);
			ConnectionRollBack(oException, oConnection, oError);
			return bValid;
		} finally {

			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Sets C6 for one device and returns true only after the commit succeeds; on failure the
	 * change is rolled back and false is returned.
	 */
	public boolean UpdateDeviceValidInfo(String strC6, long lDeviceId, EsslErrorObj oError) {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			String sqlCommand = " Update Devices "
					+ " Set C6 = ? "
					+ " Where DeviceId = ?";

			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(1, strC6, GetSqlNStringParamCollection(Types.NVARCHAR)));
			// DeviceId is bound as BIGINT from the long argument.
			paramCollection.Add(new EsslDbParameter(2, Long.valueOf(lDeviceId), Types.BIGINT));

			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);

			bValid = true;
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>UpdateDeviceValidInfo>>SQLException>>", oException);
			ConnectionRollBack(oException, oConnection, oError);
			return bValid;
		} finally {

			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Inserts one error row per call. Failures are not logged here; they only reach oError through
	 * the rollback helper.
	 */
	public void AddDeviceErrorMessage(String strSerialNumber, String strErrorMessage, String strLogStream, String strCreatedDate, EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;

		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			paramCollection.Add(new EsslDbParameter(1, strSerialNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(2, strErrorMessage, GetSqlNStringParamCollection(Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(3, strLogStream, GetSqlNStringParamCollection(Types.NVARCHAR)));
			// strCreatedDate is expected in EPushServerConstants.DATE_FORMAT_FULL.
			paramCollection.Add(new EsslDbParameter(4, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));

			String sqlCommand = " Insert Into DeviceErrorMessages (SerialNumber, ErrorMessage, LogStream, CreatedDate) "
					+ " Values (?, ?, ?, ? )";

			oConnection = GetDbHelper().GetSQLConnection();

			// Isolation is left unchanged here, unlike the other writes in this class.
			oConnection.setAutoCommit(false);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			oConnection.commit();
			oConnection.setAutoCommit(true);

		} catch (Exception oException) {

			ConnectionRollBack(oException, oConnection, oError);
			return;
		} finally {
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}

	}

	// Process Logs
	public void ProcessDeviceLogs(int nStoreLogs, int nStoreLogType, LinkedList<DeviceLogs> arrMainDeviceLogs, LinkedList<DeviceLogs> arrDeviceLogs, List<String> arrDeviceLogIds, Queue<Device> oQueue_Device, EsslErrorObj oErrorObj) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		try {

			// With no logs to process, no connection is opened and nothing is changed.
			if (arrDeviceLogs.size() > 0) {
				oConnection = GetDbHelper().GetSQLConnection();
				oConnection.setAutoCommit(false);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

				// Order matters: logs are copied to the month-wise store before the source rows
				// are deleted. Everything runs in one transaction, so on failure nothing is
				// deleted.
				AddDeviceLogsForWebMonthwiseFromDB(oConnection, oQueue_Device, arrMainDeviceLogs, arrDeviceLogs, oErrorObj);

				// The processed copy is written only when nStoreLogs is 1 and nStoreLogType is 1
				// or 3.
				if (nStoreLogs == 1 && (nStoreLogType == 1 || nStoreLogType == 3)) {

					DeviceLogs_Processed(oConnection, arrDeviceLogIds, oErrorObj);
				}

				DeleteDeviceLogs(oConnection, arrDeviceLogIds, oErrorObj);

				oConnection.commit();
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>ProcessDeviceLogs>>Error>>", oException);

			ConnectionRollBack(oException, oConnection, oErrorObj);

			// Primary key and unique constraint violations both report "PRIMARY KEY", so a caller
			// only needs to check for that one message.
			if (oException.getMessage().toUpperCase().contains("PRIMARY KEY")) {
				oErrorObj.SetMessage("PRIMARY KEY");
				return;
			}

			if (oException.getMessage().toUpperCase().contains("UNIQUE CONSTRAINT")) {
				oErrorObj.SetMessage("PRIMARY KEY");
				return;
			}

			// Any other failure is reported with a "ProcessDeviceLogs: " prefix.
			oErrorObj.SetMessage("ProcessDeviceLogs: " + oException.getMessage());
		} finally {
			CloseConnection(oConnection, oErrorObj);

			oDbHelper = null;
		}
	}

}
