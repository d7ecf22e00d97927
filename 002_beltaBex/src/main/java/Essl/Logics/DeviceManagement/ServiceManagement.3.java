package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Stores employee biometric data and device punch logs, using the database helpers inherited from
 * EPushServerBL.
 */
public class ServiceManagement extends EPushServerBL {

	/**
	 * Updates an employee's device fields, then replaces fingerprint and face rows in
	 * EmployeesBio. Exceptions propagate to the caller.
	 */
	public void SaveEmployeeBioForWeb(Connection oConnection, int nEmployeeId,
			String strEmployeeName, String strPassword, String strCardNumber,
			int nGroup, ArrayList arrFingerPrint, String strFace,
			String strBioVersion, boolean bUpdateName, int nFPFromSensorId,
			EsslErrorObj oError) throws Exception {
		// Statements run on the caller's connection and nothing here commits. The caller decides
		// whether the update and the bio rows are kept together.
		EsslDbHelper oDbHelper = GetDbHelper();

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			// The name is replaced only when bUpdateName is set and the name is non-empty. Every
			// string checked here must be non-null, because equals is called on it.
			int nUpdateEmployeeName = 0;
			if (bUpdateName && !strEmployeeName.equals("")) {
				nUpdateEmployeeName = 1;
			}

			// A password of "0" counts as absent, as do a card of "0" or "[0000000000]" and a
			// group of 0. The stored values then stay unchanged.
			int nUpdatePassword = 0;
			if (!strPassword.equals("") && !strPassword.equals("0")) {
				nUpdatePassword = 1;
			}

			int nUpdateCardNumber = 0;
			if (!strCardNumber.equals("") && !strCardNumber.equals("0")
					&& !strCardNumber.equals("[0000000000]")) {
				nUpdateCardNumber = 1;
			}

			int nUpdateGroup = 0;
			if (nGroup != 0) {
				nUpdateGroup = 1;
			}

			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			paramCollection.Add(new EsslDbParameter(1, nUpdateEmployeeName,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(2, strEmployeeName,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(3, nUpdatePassword,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(4, strPassword,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(5, nUpdateCardNumber,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(6, strCardNumber,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(7, nUpdateGroup,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(8, nGroup + "",
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection
					.Add(new EsslDbParameter(9, nEmployeeId, Types.INTEGER));

			// Each column is overwritten only when its flag parameter is 1; otherwise it keeps its
			// stored value. Flag and value placeholders alternate, so parameters 1 to 8 must stay
			// paired in this order.
			String sqlCommand = " Update Employees "
					+ " Set EmployeeName = Case When ? = 1 Then ? Else EmployeeName End, "
					+ " EmployeeDevicePassword = Case When ? = 1 Then ? Else EmployeeDevicePassword End, "
					+ " EmployeeRFIDNumber = Case When ? = 1 Then ? Else EmployeeRFIDNumber End, "
					+ " EmployeeDeviceGroup = Case When ? = 1 Then ? Else EmployeeDeviceGroup End "
					+ " Where EmployeeId = ? ";

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			// Fingerprints are written only for a positive employee id and a non-empty list.
			if (arrFingerPrint != null && arrFingerPrint.size() > 0
					&& nEmployeeId > 0) {
				int nFID = 0;

				// A sensor id of -1 stores every fingerprint under its index;
				// otherwise only the first one is stored under the given id.
				for (int i = 0; i < arrFingerPrint.size(); i++) {
					if (nFPFromSensorId != -1) {
						nFID = nFPFromSensorId;
					} else {
						nFID = i;
					}

					paramCollection = new EsslDbParameterCollection();

					paramCollection.Add(new EsslDbParameter(1, nEmployeeId,
							Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(2, "Fingerprint",
							GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(3, strBioVersion,
							GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(4, nFID,
							Types.INTEGER));

					// The delete before the insert replaces any row with the same employee, type,
					// version and BioId. Saving the same finger twice therefore leaves one row.
					sqlCommand = " Delete From EmployeesBio "
							+ " Where EmployeeId = ? And "
							+ " BioType = ?  And "
							+ " BioVersion = ? And "
							+ " BioId = ? ";

					oPreparedStatement = oDbHelper.GetPreparedStatement(
							oConnection, sqlCommand);
					ExecutePreparedUpdate(oPreparedStatement, paramCollection);

					paramCollection = new EsslDbParameterCollection();

					paramCollection.Add(new EsslDbParameter(1, nEmployeeId,
							Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(2, "Fingerprint",
							GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(3, strBioVersion,
							GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(4, nFID,
							Types.INTEGER));
					// Each list element is stored as its string form.
					paramCollection.Add(new EsslDbParameter(5, arrFingerPrint
							.get(i) + "",
							GetSqlNStringParamCollection(Types.LONGNVARCHAR)));

					sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio) "
							+ " Values (?, ?, ?, ?, ?) ";

					oPreparedStatement = oDbHelper.GetPreparedStatement(
							oConnection, sqlCommand);
					ExecutePreparedUpdate(oPreparedStatement, paramCollection);

					if (nFPFromSensorId != -1)
						break;
				}
			}

			if (!strFace.equals("")) {
				// The face row uses the sensor id unchanged as its BioId, so a call with -1 stores
				// it under -1.
				int nFID = nFPFromSensorId;

				paramCollection = new EsslDbParameterCollection();

				paramCollection
						.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(2, "Face",
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(3, strBioVersion,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(4, nFID, Types.INTEGER));

				sqlCommand = " Delete From EmployeesBio "
						+ " Where EmployeeId = ? And "
						+ " BioType = ? And "
						+ " BioVersion = ? And "
						+ " BioId = ? ";

				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);

				paramCollection = new EsslDbParameterCollection();

				paramCollection
						.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(2, "Face",
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(3, strBioVersion,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(4, nFID, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(5, strFace,
						GetSqlNStringParamCollection(Types.LONGNVARCHAR)));

				sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio) "
						+ " Values (?, ?, ?, ?, ?)";

				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);
			}
		} catch (Exception oException) {

			throw oException;
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);

			oDbHelper = null;
		}
	}

	/**
	 * Same employee update as SaveEmployeeBioForWeb, but strFace is stored with BioType "UserPic"
	 * and no fingerprint rows are written.
	 */
	public void SaveEmployeeBioPicForWeb(Connection oConnection,
			int nEmployeeId, String strEmployeeName, String strPassword,
			String strCardNumber, int nGroup, ArrayList arrFingerPrint,
			String strFace, String strBioVersion, boolean bUpdateName,
			int nFPFromSensorId, EsslErrorObj oError) throws Exception {
		EsslDbHelper oDbHelper = GetDbHelper();

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			int nUpdateEmployeeName = 0;
			if (bUpdateName && !strEmployeeName.equals("")) {
				nUpdateEmployeeName = 1;
			}

			int nUpdatePassword = 0;
			if (!strPassword.equals("") && !strPassword.equals("0")) {
				nUpdatePassword = 1;
			}

			int nUpdateCardNumber = 0;
			if (!strCardNumber.equals("") && !strCardNumber.equals("0")
					&& !strCardNumber.equals("[0000000000]")) {
				nUpdateCardNumber = 1;
			}

			int nUpdateGroup = 0;
			if (nGroup != 0) {
				nUpdateGroup = 1;
			}

			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			paramCollection.Add(new EsslDbParameter(1, nUpdateEmployeeName,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(2, strEmployeeName,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(3, nUpdatePassword,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(4, strPassword,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(5, nUpdateCardNumber,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(6, strCardNumber,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(7, nUpdateGroup,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(8, nGroup + "",
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection
					.Add(new EsslDbParameter(9, nEmployeeId, Types.INTEGER));

			String sqlCommand = " Update Employees "
					+ " Set EmployeeName = Case When ? = 1 Then ? Else EmployeeName End, "
					+ " EmployeeDevicePassword = Case When ? = 1 Then ? Else EmployeeDevicePassword End, "
					+ " EmployeeRFIDNumber = Case When ? = 1 Then ? Else EmployeeRFIDNumber End, "
					+ " EmployeeDeviceGroup = Case When ? = 1 Then ? Else EmployeeDeviceGroup End "
					+ " Where EmployeeId = ? ";

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			if (!strFace.equals("")) {
				int nFID = nFPFromSensorId;

				paramCollection = new EsslDbParameterCollection();

				paramCollection
						.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(2, "UserPic",
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(3, strBioVersion,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(4, nFID, Types.INTEGER));

				sqlCommand = " Delete From EmployeesBio "
						+ " Where EmployeeId = ? And "
						+ " BioType = ? And "
						+ " BioVersion = ? And "
						+ " BioId = ? ";

				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);

				paramCollection = new EsslDbParameterCollection();

				paramCollection
						.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(2, "UserPic",
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(3, strBioVersion,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(4, nFID, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(5, strFace,
						GetSqlNStringParamCollection(Types.LONGNVARCHAR)));

				sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio) "
						+ " Values (?, ?, ? , ?, ?)";

				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);
			}
		} catch (Exception oException) {

			throw oException;
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);

			oDbHelper = null;
		}
	}

	/**
	 * Returns true only when oErrorObj holds no message afterwards, so a message already set
	 * before the call also yields false.
	 */
	public boolean ProcessDeviceTransactionStampForFilesAll(
			Queue<Device> oDeviceLinkedList,
			ProcessDeviceStampInfo[] arrProcessDeviceStampInfo,
			EsslErrorObj oErrorObj) {
		boolean bValid = false;

		AddDeviceLogs(arrProcessDeviceStampInfo, oErrorObj);

		if (!oErrorObj.GetMessage().equals("")) {
			bValid = false;
		} else {
			bValid = true;
		}

		return bValid;
	}

	/**
	 * Inserts one DeviceLogs row for each valid tab-separated record in each file's log data.
	 * Errors are reported through oErrorObj, not thrown.
	 */
	public void AddDeviceLogs(
			ProcessDeviceStampInfo[] arrProcessDeviceStampInfo,
			EsslErrorObj oErrorObj) {
		EsslDbHelper oDbHelper = GetDbHelper();

		DeviceLogs oDeviceLogs = null;
		String strFileName = "";
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			sqlCommand = " Insert into DeviceLogs "
					+ " (  DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7  ) "
					+ " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			oConnection = oDbHelper.GetSQLConnection();
			// All files in the array are written in one transaction on a connection opened here.
			// Any exception rolls back every file's rows and leaves the stack trace in oErrorObj
			// instead of throwing.
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);

			SimpleDateFormat oDateFormat = new SimpleDateFormat(
					EPushServerConstants.DATE_FORMAT_FULL);

			String strDDateTime = "";
			String strNextToken = "";
			String strDEmpCode = "";
			String strDDirection = "";

			String strDPunchDirection = "";
			String strDVMode = "";
			String[] arrField = null;
			int nBatchUpdates = 200;
			int nBatchUpdateCounter = 0;
			Pattern oPattern1 = null;
			String strWMode = "";
			String strAttState = "";
			String strVerifyMode = "";
			String strLatitude = "";
			String strLongitude = "";

			for (int nIndex = 0, nProcessDeviceStampInfolength = arrProcessDeviceStampInfo.length; nIndex < nProcessDeviceStampInfolength; nIndex++) {
				ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
				oProcessDeviceStampInfo.SetIsProcessStarted(true);
				oProcessDeviceStampInfo.SetProcessed(false);
				strFileName = oProcessDeviceStampInfo.GetFileName();
				StringTokenizer arrLogData = oProcessDeviceStampInfo
						.GetLogData();
				nBatchUpdateCounter = 0;

				// A file with no tokens ends with IsProcessStarted false and Processed false.
				if (arrLogData.countTokens() != 0) {
					while (arrLogData.hasMoreTokens()) {

						strNextToken = arrLogData.nextElement().toString();
						if (strNextToken != null) {
							strNextToken = strNextToken.replaceAll("\t", "\t")
									.trim();
						} else {
							strNextToken = "";
						}
						oPattern1 = Pattern.compile("\t");

						arrField = oPattern1.split(strNextToken, 0);

						// A line with fewer than three tab-separated fields ends the whole file,
						// not just that line, and the file is still marked processed below.
						if (arrField == null || arrField.length < 3) {
							break;
						}
						strDEmpCode = arrField[0].trim();
						strDDateTime = arrField[1].trim();
						strDPunchDirection = arrField[2].trim();
						strDVMode = arrField.length > 3 ? arrField[3].trim()
								: "";

						strWMode = arrField.length > 4 ? (arrField[4] == null ? "0"
								: arrField[4].trim())
								: "0";

						// Field 6 is latitude and field 5 is longitude. A line with only five
						// fields gets "0" for latitude and its own field 5 as longitude.
						strLatitude = arrField.length > 6 ? (arrField[6] == null ? "0"
								: arrField[6].trim())
								: "0";

						strLongitude = arrField.length > 5 ? (arrField[5] == null ? "0"
								: arrField[5].trim())
								: "0";

						// Only punch code "0" is stored as "in"; every other code, including an
						// empty one, is stored as "out".
						strDDirection = "out";
						if ((strDPunchDirection.equals("0"))) {
							strDDirection = "in";
						}
						try {
							strAttState = strDPunchDirection;
						} catch (Exception oException) {
							strAttState = "";
						}
						try {
							strVerifyMode = strDVMode;
						} catch (Exception oException) {
							strVerifyMode = "";
						}

						// Records whose work code or verify mode is not numeric are skipped
						try {
							// Blank coordinates, work code and verify mode are stored as "0".
							// Coordinates are not checked for being numeric.
							if (strLatitude.trim().equals(""))
								strLatitude = "0";
							if (strLongitude.trim().equals(""))
								strLongitude = "0";
							if (strWMode.trim().equals(""))
								strWMode = "0";
							if (strVerifyMode.trim().equals(""))
								strVerifyMode = "0";

							EsslDataFormat.GetInteger(strWMode);
							EsslDataFormat.GetInteger(strVerifyMode);
						} catch (Exception Ex) {
							continue;
						}

						oPreparedStatement.setInt(1,
								oProcessDeviceStampInfo.GetDeviceId());
						oPreparedStatement.setTimestamp(
								2,
								new java.sql.Timestamp(EsslDataFormat
										.GetDateTime(strDDateTime,
												EPushServerConstants.DATE_FORMAT_FULL)
										.getTime())); // strLogDate
						SetSqlNString(oPreparedStatement, 3, strDEmpCode); // strUserId
						SetSqlNString(oPreparedStatement, 4, strDDirection); // strDirection
						// DownloadDate is taken from the clock when each row is bound, so rows
						// from one run can differ.
						oPreparedStatement
								.setTimestamp(
										5,
										new java.sql.Timestamp(
												EsslDataFormat
														.GetDateTime(
																EsslDataFormat
																		.GetLong(EsslDataFormat
																				.GetCurrentDateTime()
																				.getTime()
																				+ ""),
																EPushServerConstants.DATE_FORMAT_FULL)
														.getTime())); // strSyncDate

						SetSqlNString(oPreparedStatement, 6, strWMode); // strDWMode

						// C1 repeats the in/out direction. C4 keeps the raw punch code and C5 the
						// verify mode.
						SetSqlNString(oPreparedStatement, 7, strDDirection); // strDDirection

						SetSqlNString(oPreparedStatement, 8, strAttState);

						SetSqlNString(oPreparedStatement, 9, strVerifyMode);

						SetSqlNString(oPreparedStatement, 10, strLatitude);

						SetSqlNString(oPreparedStatement, 11, strLongitude);
						EsslLogger
						.WriteLog("Essl.ServiceManagement>>AddDeviceLogs>>Error [" + strFileName + "]>>" + strLatitude + ">>>" + strLongitude);
						oPreparedStatement.addBatch();

						// The counter is compared before it is incremented, so the first flush
						// sends 201 rows and each later flush sends 200. The counter resets per
						// file but the batch does not, so one flush can hold rows from several
						// files.
						if (nBatchUpdateCounter == nBatchUpdates) {
							if (oPreparedStatement != null) {
								oDbHelper
										.ExecutePreparedBatchUpdate(oPreparedStatement);
								oPreparedStatement.clearBatch();
							}

							nBatchUpdateCounter = 0;
						}
						nBatchUpdateCounter++;
					}
					oProcessDeviceStampInfo.SetProcessed(true);
					arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
				} else {
					oProcessDeviceStampInfo.SetIsProcessStarted(false);
					arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
				}
			}

			// Rows left after the last full batch are sent here. Nothing reaches the table until
			// the commit below.
			if (oPreparedStatement != null) {
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
			}

			// Autocommit and isolation are restored only on this success path. On failure the
			// connection is rolled back and then closed in finally.
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		} catch (Exception oException) {
			oErrorObj.SetMessage("AddDeviceLogs::"
					+ EsslLogger.GetStackTrace(oException));
			EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogs>>"
					+ "Error [" + strFileName + "]>>" + sqlCommand, oException);

			ConnectionRollBack(oException, oConnection, oErrorObj);
		} finally {
			ClosePreparedStatement(oPreparedStatement, oErrorObj);
			CloseConnection(oConnection, oErrorObj);

			oDbHelper = null;
		}
	}

	/**
	 * Delegates to AddDeviceLogsForWebMonthwise and returns true only if oErrorObj holds no
	 * message afterwards.
	 */
	public boolean ProcessDeviceTransactionStampForFiles(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo,
			EsslErrorObj oErrorObj) {
		boolean bValid = false;

		AddDeviceLogsForWebMonthwise(arrProcessDeviceStampInfo, oErrorObj);

		if (!oErrorObj.GetMessage().equals("")) {
			bValid = false;
		} else {
			bValid = true;
		}

		return bValid;
	}

	/**
	 * Wraps the single stamp in a one-element array so it takes the same path as a batch of files.
	 */
	public boolean ProcessDeviceTransactionStamp(ProcessDeviceStampInfo oProcessDeviceStampInfo, EsslErrorObj oErrorObj) {
		boolean bValid = false;

		AddDeviceLogsForWebMonthwise(new ProcessDeviceStampInfo[] { oProcessDeviceStampInfo }, oErrorObj);

		if (!oErrorObj.GetMessage().equals("")) {
			bValid = false;
		} else {
			bValid = true;
		}

		return bValid;
	}

}
