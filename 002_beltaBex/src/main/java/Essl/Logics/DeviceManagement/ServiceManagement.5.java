package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;

/**
 * Drains pending rows from DeviceLogs. Each row is passed to AddDeviceLogsForWebMonthwiseFromDB,
 * archived into DeviceLogs_Processed and then deleted from DeviceLogs.
 */
public class ServiceManagement extends EPushServerBL {

	/**
	 * Everything runs on one connection with auto-commit off. A failure in any step rolls back the
	 * read, the archive copy and the delete together.
	 */
	public void ProcessDeviceLogs(Queue<Device> oQueue_Device, EsslErrorObj oErrorObj){

		EsslDbHelper oDbHelper = this.GetDbHelper();
		java.sql.Connection oConnection = null;
		try {			
			oConnection = this.GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);
			this.SetTransactionIsolation(oConnection, 1);

			// One slot is enough because nThreadCount is 1. The reader fills one slot per chunk,
			// so the array needs at least nThreadCount rows.
			Object[][] arrLogObject = new Object[1][2];
			long lRecordsForProcessing = 1000;
			int nThreadCount = 1;
			// bValid is true only when at least one row was read, so slot 0 holds both lists
			// whenever the block below runs.
			boolean bValid = this.GetDeviceLogs(oConnection, arrLogObject, lRecordsForProcessing, nThreadCount, oErrorObj);
			LinkedList<DeviceLogs> arrDeviceLogsForIndex = new LinkedList<DeviceLogs>();

			if (bValid){
				if (arrLogObject[0] != null) {
						List<String> arrDeviceLogIds = (List<String>) arrLogObject[0][0];
						LinkedList<DeviceLogs> arrDeviceLogs = (LinkedList<DeviceLogs>) arrLogObject[0][1];
	
						this.AddDeviceLogsForWebMonthwiseFromDB(oConnection, oQueue_Device, arrDeviceLogsForIndex, arrDeviceLogs, oErrorObj);
						// The archive copy selects from DeviceLogs, so it must run before
						// DeleteDeviceLogs removes those rows.
						this.DeviceLogs_Processed(oConnection, arrDeviceLogIds, oErrorObj);
						this.DeleteDeviceLogs(oConnection, arrDeviceLogIds, oErrorObj);
				}
			}
			
			oConnection.commit();
			oConnection.setAutoCommit(true);
			// Auto-commit and the isolation level are reset only after a successful commit.
			this.SetTransactionIsolation(oConnection, 4);
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>ProcessDeviceLogs>>Error>>", oException);
			this.ConnectionRollBack(oException, oConnection, oErrorObj);
			// Primary key and unique constraint violations both report the single message "PRIMARY
			// KEY", so callers can test for one marker.
			if (oException.getMessage().toUpperCase().contains("PRIMARY KEY")) {
				oErrorObj.SetMessage("PRIMARY KEY");
				return;
			}
			if (oException.getMessage().toUpperCase().contains("UNIQUE CONSTRAINT")) {
				oErrorObj.SetMessage("PRIMARY KEY");
				return;
			}
			oErrorObj.SetMessage("ProcessDeviceLogs: " + oException.getMessage());
		} finally {
			this.CloseConnection(oConnection, oErrorObj);
			oDbHelper = null;
		}
	}

	/**
	 * Opens its own connection and commits after the read. Errors are rethrown, not stored in
	 * oErrorObj.
	 */
	public boolean GetDeviceLogs(Object[][] arrLogObject, long lRecordsForProcessing, int nThreadCount, EsslErrorObj oErrorObj) throws Exception {
		EsslDbHelper oDbHelper = this.GetDbHelper();
		boolean bValid = false;
		java.sql.Connection oConnection = null;
		try {
			oConnection = this.GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);
			this.SetTransactionIsolation(oConnection, 1);
			bValid = this.GetDeviceLogs(oConnection, arrLogObject, lRecordsForProcessing, nThreadCount, oErrorObj);
			oConnection.commit();
			oConnection.setAutoCommit(true);
			this.SetTransactionIsolation(oConnection, 4);
		} catch (Exception oException) {
			this.CheckDBConnectionValid(oException);
			bValid = false;
			throw oException;
		} finally {
			this.CloseConnection(oConnection, oErrorObj);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Reads up to lTop rows, newest DeviceLogId first. They are split into chunks of about
	 * lRecordsForProcessing / nThreadCount rows, one chunk per slot of arrLogObject.
	 * lRecordsForProcessing and nThreadCount must both be positive.
	 */
	private boolean GetDeviceLogs(java.sql.Connection oConnection, Object[][] arrLogObject, long lRecordsForProcessing, int nThreadCount, EsslErrorObj oErrorObj) throws Exception {
		EsslDbHelper oDbHelper = this.GetDbHelper();
		boolean bValid = false;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		String sqlCommand = "";
		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			String strTopParam = "";
			// The row cap falls back to 1000 when lRecordsForProcessing is zero or negative. The
			// chunk size below still uses the raw value.
			long lTop = 1000;
			if (lRecordsForProcessing > 0) {
				lTop = lRecordsForProcessing;
			}

			String strTopFilter = "";

			String strSQLEmployeeFilter = "";

			String strSearchFilter = "";
			if (strSearchFilter != null) {
				if (!strSearchFilter.trim().equals("")) {
					strSQLEmployeeFilter = " Where NOT EXISTS  (  Select DeviceLogsInner.DeviceLogId  " + " From DeviceLogs As DeviceLogsInner  " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where DeviceLogs.DeviceLogId = DeviceLogsInner.DeviceLogId  And " + " DeviceLogsInner.DeviceLogId In (" + strSearchFilter + ")" + " ) ";
					strTopFilter = this.GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + lTop);
				} else {
					strTopFilter = this.GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + lTop);
				}
			}

			// The row cap is written as TOP, LIMIT and ROWNUM, each passed through
			// GetSqlReplacementNamesForFunction, and the query text is built around them.
			sqlCommand = " Select * From  (  Select " + this.GetSqlReplacementNamesForFunction("TOP " + lTop) + " * " + " From DeviceLogs " + " " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + strSQLEmployeeFilter + " Order By DeviceLogId Desc " + this.GetSqlReplacementNamesForFunction("LIMIT " + lTop) + " ) " + this.GetSqlReplacementNamesForFunction("AS") + " DeviceLogsInfo " + strTopFilter;

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			oResultSet = this.ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			if (oResultSet != null) {
				DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
				oResultSet.beforeFirst();
				long lDataCounter = 0;
				int nThreadCounter = 0;
				String strDeviceCode_Employee = "";
				List<String> arrDeviceLogIds_Local = new ArrayList<String>();
				LinkedList<DeviceLogs> arrDeviceLogs_Local = new LinkedList<DeviceLogs>();
				while (oResultSet.next()) {
					bValid = true;
					DeviceLogs oDeviceLogs = new DeviceLogs();
					oDeviceLogs.SetDeviceLogId(oResultSet.getLong("DeviceLogId"));
					oDeviceLogs.SetDownloadDate(oDateFormat.format(new java.util.Date(oResultSet.getTimestamp("DownloadDate").getTime())));

					oDeviceLogs.SetDeviceId(oResultSet.getInt("DeviceId"));
					strDeviceCode_Employee = (this.GetSqlNString(oResultSet, "UserId"));

					oDeviceLogs.SetDeviceEmpCode(strDeviceCode_Employee);
					oDeviceLogs.SetLogDate(new java.util.Date(oResultSet.getTimestamp("LogDate").getTime()));

					oDeviceLogs.SetLogDateInString(oDateFormat.format(oDeviceLogs.GetLogDate()));
					oDeviceLogs.SetDeviceDirection(this.GetSqlNString(oResultSet, "Direction"));
					oDeviceLogs.SetAttDirection(this.GetSqlNString(oResultSet, "AttDirection"));
					oDeviceLogs.SetC1(this.GetSqlNString(oResultSet, "C1"));
					oDeviceLogs.SetC2(this.GetSqlNString(oResultSet, "C2"));
					oDeviceLogs.SetC3(this.GetSqlNString(oResultSet, "C3"));
					oDeviceLogs.SetC4(this.GetSqlNString(oResultSet, "C4"));
					oDeviceLogs.SetC5(this.GetSqlNString(oResultSet, "C5"));
					oDeviceLogs.SetC6(this.GetSqlNString(oResultSet, "C6"));
					oDeviceLogs.SetC7(this.GetSqlNString(oResultSet, "C7"));
					oDeviceLogs.SetWorkCode(this.GetSqlNString(oResultSet, "WorkCode"));

					// Ids are kept as strings because they are later joined into IN lists.
					arrDeviceLogIds_Local.add(oDeviceLogs.GetDeviceLogId() + "");
					arrDeviceLogs_Local.add(oDeviceLogs);

					// Hand over a full chunk to the next thread slot and start a new one
					if (lDataCounter >= (lRecordsForProcessing / nThreadCount)) {
						// With 1000 records and one thread, this branch would first be taken on
						// row 1001. The 1000-row cap never returns that row, so all rows land in
						// slot 0.
						arrLogObject[nThreadCounter][0] = arrDeviceLogIds_Local;
						arrLogObject[nThreadCounter][1] = arrDeviceLogs_Local;
						arrDeviceLogs_Local = new LinkedList<DeviceLogs>();
						arrDeviceLogIds_Local = new ArrayList<String>();
						lDataCounter = 0;
						nThreadCounter++;
					}
					lDataCounter++;
				}
				// The last, possibly partial chunk goes to the current slot. With no rows this
				// stores empty lists and bValid stays false.
				arrLogObject[nThreadCounter][0] = arrDeviceLogIds_Local;
				arrLogObject[nThreadCounter][1] = arrDeviceLogs_Local;
			}
		} catch (Exception oException) {
			this.CheckDBConnectionValid(oException);
			EsslLogger.WriteLog("Essl.ServiceManagement>>GetDeviceLogs>>Logs>>" + sqlCommand, oException);
			bValid = false;
			throw oException;
		} finally {
			this.CloseResultSet(oResultSet, oErrorObj);
			this.ClosePreparedStatement(oPreparedStatement, oErrorObj);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Copies the listed logs into DeviceLogs_Processed on the caller's connection. It commits
	 * nothing itself. An empty list runs no statement. C2, C3 and AttDirection are not copied.
	 */
	public void DeviceLogs_Processed(java.sql.Connection oConnection, List<String> arrDeviceLogIds, EsslErrorObj oErrorObj) throws Exception {
		EsslDbHelper oDbHelper = this.GetDbHelper();
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			ListIterator<String> oListIterator = arrDeviceLogIds.listIterator();
			int nOracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
			int nBatchUpdateCounter = 0;
			boolean bLastIndex = false;
			StringBuilder oLogIds = new StringBuilder();
			// Copy the logs in batches so the IN list stays within the Oracle limit
			while (oListIterator.hasNext()) {
				bLastIndex = !oListIterator.hasNext();
				if (!bLastIndex) {
					bLastIndex = (nBatchUpdateCounter == nOracleCounter);
				}
				// Ids go into the SQL text as they are, so each entry must be a plain numeric
				// DeviceLogId. The comma is left off only on the id that closes a batch.
				oLogIds.append(oListIterator.next().toString() + (!bLastIndex ? "," : ""));
				// The counter runs from 0 to N before flushing, so each batch holds N + 1 ids.
				// With N = 2 and ids 1 to 5, the first statement uses "1,2,3" and the leftover is
				// "4,5,".
				if (nBatchUpdateCounter == nOracleCounter) {
					sqlCommand = " Insert Into DeviceLogs_Processed (DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7) " + " Select DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " + " From DeviceLogs " + " " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where DeviceLogId In (" + oLogIds.toString() + ")";
					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					this.ExecutePreparedUpdate(oPreparedStatement, null);
					nBatchUpdateCounter = -1;
					oLogIds = new StringBuilder();
				}
				nBatchUpdateCounter++;
			}

			// The leftover batch always ends with a comma, which is stripped here. For example,
			// "4,5," becomes "4,5".
			if (!oLogIds.toString().equals("")) {
				String strLogIds = oLogIds.toString().trim();
				int endIndex = strLogIds.lastIndexOf(",");
				if (endIndex != -1 && endIndex == strLogIds.length() - 1) {
					strLogIds = strLogIds.substring(0, endIndex);
				}
				sqlCommand = " Insert Into DeviceLogs_Processed (DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7) " + " Select DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " + " From DeviceLogs " + " " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where DeviceLogId In (" + strLogIds + ")";
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, null);
			}
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagement>>DeviceLogs_Processed>>Logs>>" + sqlCommand, oException);
			throw oException;
		} finally {
			this.ClosePreparedStatement(oPreparedStatement, oErrorObj);
			oDbHelper = null;
		}
	}

	/**
	 * Deletes the listed logs using the same batching and comma rules as DeviceLogs_Processed. It
	 * runs on the caller's connection and commits nothing.
	 */
	public void DeleteDeviceLogs(java.sql.Connection oConnection, List<String> arrDeviceLogIds, EsslErrorObj oErrorObj) throws Exception {
		EsslDbHelper oDbHelper = this.GetDbHelper();
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			ListIterator<String> oListIterator = arrDeviceLogIds.listIterator();
			int nOracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
			int nBatchUpdateCounter = 0;
			boolean bLastIndex = false;
			StringBuilder oLogIds = new StringBuilder();
			// Delete the logs in batches so the IN list stays within the Oracle limit
			while (oListIterator.hasNext()) {
				bLastIndex = !oListIterator.hasNext();
				if (!bLastIndex) {
					bLastIndex = (nBatchUpdateCounter == nOracleCounter);
				}
				oLogIds.append(oListIterator.next().toString() + (!bLastIndex ? "," : ""));
				if (nBatchUpdateCounter == nOracleCounter) {
					sqlCommand = " Delete From DeviceLogs " + " " + " Where DeviceLogId In (" + oLogIds.toString() + ")";
					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					this.ExecutePreparedUpdate(oPreparedStatement, null);
					nBatchUpdateCounter = -1;
					oLogIds = new StringBuilder();
				}
				nBatchUpdateCounter++;
			}

			if (!oLogIds.toString().equals("")) {
				String strLogIds = oLogIds.toString();
				int endIndex = strLogIds.lastIndexOf(",");
				if (endIndex != -1 && endIndex == strLogIds.length() - 1) {
					strLogIds = strLogIds.substring(0, endIndex);
				}
				sqlCommand = " Delete From DeviceLogs " + " Where DeviceLogId In (" + strLogIds + ")";
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, null);
			}
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagement>>DeleteDeviceLogs>>Logs>>" + sqlCommand, oException);
			throw oException;
		} finally {
			this.ClosePreparedStatement(oPreparedStatement, oErrorObj);
			oDbHelper = null;
		}
	}

	/**
	 * Looks first in the in-memory queue, skipping null entries. If no device matches, it falls
	 * back to a database lookup whose errors go into a throwaway error object.
	 */
	private Device GetDeviceBySerialNumber(Queue<Device> oQueue_Device, String strSerialNumber) {
		Device oDevice = null;
		Queue<Device> oDeviceLinkedList = oQueue_Device;
		java.util.Iterator<Device> oIterator = oQueue_Device.iterator();
		while (oIterator.hasNext()) {
			oDevice = oIterator.next();
			if (oDevice == null) {
				continue;
			}
			if (oDevice.GetSerialNumber().equals(strSerialNumber)) {
				break;
			}
			// Resetting here keeps a non-matching last element from being returned.
			oDevice = null;
		}
		if (oDevice == null) {
			oDevice = this.GetDeviceInfoBySerialNumber(strSerialNumber, new EsslErrorObj());
		}
		return oDevice;
	}

}
