/*
 * Queues employee records and their fingerprint and face templates as pending commands for chosen
 * devices, and answers the screen's init request by filling an employee list and a device-name
 * list. ProcessRequest picks the path from the menu process id. The upload path reads one
 * delimited request string holding three flags, user ids and device ids. It loads the matching
 * rows through three lookup helpers that all use one connection, then writes one DeviceCommands
 * row per device and item in a single batch. Auto-commit is off for the whole run, so a failure
 * that reaches the upload method rolls back every queued row together.
 */
package Essl.Logics.DeviceManagement.UploadEmployees;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeBioInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.Base64Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Request handler for the upload-employees screen, run through the ProcessRequest override; the
 * request lists are read and the response lists are written through inherited helpers.
 */
public class UploadEmployeesBL extends EPushServerBL {

	/**
	 * Tag names under which the request strings arrive; only the first entry of each tag's list is
	 * read.
	 */
	public final String XMLTAG_CUploadEmployeesInit = "CUploadEmployeesInit";
	public final String XMLTAG_CUploadEmployeesUpload = "CUploadEmployeesUpload";

	/**
	 * Tag names under which the init path writes its employee and device-name lists back.
	 */
	public final String XMLTAG_SEmployeeList = "SEmployeeList";
	public final String XMLTAG_SDeviceFNameList = "SDeviceFNameList";

	/**
	 * Position of the user id in the split init request string.
	 */
	public final int CUploadEmployeesInit_UserId= 0;

	/**
	 * Positions in the split upload string: user id, three 0/1 flags for users, fingerprints and
	 * faces, then the level-1 encoded user id list and device id list. A string with fewer than
	 * six fields throws an index error before any connection is opened.
	 */
	public final int CUploadEmployeesUpload_UserId= 0;
	public final int CUploadEmployeesUpload_UploadUser= 1;
	public final int CUploadEmployeesUpload_UploadUserFP= 2;
	public final int CUploadEmployeesUpload_UploadUserFace= 3;
	public final int CUploadEmployeesUpload_UploadedUsers= 4;
	public final int CUploadEmployeesUpload_UploadedDevices= 5;

	@Override
	public void ProcessRequest() throws Exception
	{
		// Any process id other than these two falls through, and this class writes nothing for the
		// request.
		if (GetMenuProcessId() == ModuleDBProcessIds.MFI_UPLOADEMPLOYEESUI_InitModule)
		{
			List<Object> oList = GetListByTagName(XMLTAG_CUploadEmployeesInit);

			// An absent or empty tag list leaves the response without either list.
			if ((oList != null) && (oList.size() > 0))
			{
				String arrProcessData[] = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

				int nUserId = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesInit_UserId]);

				SetEmployeeList(XMLTAG_SEmployeeList, -1.0);
				SetDeviceFNameList(XMLTAG_SDeviceFNameList, -1.0);
			}
		}
		else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_UPLOADEMPLOYEESUI_Upload)
		{
			UploadEmployeesToDevices();
		}
	}

	/**
	 * Reads the first upload request entry, builds the device command queue and commits it in one
	 * transaction. Errors raised inside the try are logged and passed to ConnectionRollBack rather
	 * than rethrown from here.
	 */
	public void UploadEmployeesToDevices() throws JSONException
	{
		EsslDbHelper oDbHelper = GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();

		List<Object> oList = GetListByTagName(XMLTAG_CUploadEmployeesUpload);

		if ((oList != null) && (oList.size() > 0))
		{
			String arrProcessData[] = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

			int nUserId = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UserId]);
			int nUploadUser = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUser]);
			int nUploadUserFP = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserFP]);
			int nUploadUserFace = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserFace]);

			// Each list arrives as one level-1 encoded field; its items are only parsed as
			// integers inside the lookups.
			String arrUploadedUsers[] = GetArrayFromLevel1(arrProcessData[CUploadEmployeesUpload_UploadedUsers]);
			String arrUploadedDevices[] = GetArrayFromLevel1(arrProcessData[CUploadEmployeesUpload_UploadedDevices]);

			int nUploadedUsersLength = arrUploadedUsers.length;
			int nUploadedDevicesLength= arrUploadedDevices.length;

			Connection oConnection = null;
			PreparedStatement oPreparedStatement = null;
			ResultSet oResultSet = null;

			try
			{
				oConnection = oDbHelper.GetSQLConnection();
				// With auto-commit off, the lookups and the whole insert batch share one
				// transaction, so the commands for all devices are stored or dropped together.
				oConnection.setAutoCommit(false);

				// Each lookup returns an empty data set on null or empty ID input, or after a
				// logged failure; a failed employee lookup throws instead, so no bio commands are
				// queued without their users. An empty set makes its loop below queue nothing, and
				// an empty device set queues nothing at all.
				DS_EmployeeInfo oDS_EmployeeInfo = GetEmployeeInfoList(oConnection, arrUploadedUsers);
				DS_EmployeeBioInfo oDS_EmployeeBioFPInfo = GetEmployeeBioInfoList(oConnection, arrUploadedUsers, DS_EmployeeBioInfo.CON_BIOTYPE_FINGERPRINT);
				DS_EmployeeBioInfo oDS_EmployeeBioFaceInfo = GetEmployeeBioInfoList(oConnection, arrUploadedUsers, DS_EmployeeBioInfo.CON_BIOTYPE_FACE);
				DS_DeviceInfo oDS_DeviceInfo = GetDeviceInfoList(oConnection, arrUploadedDevices);

				String sqlCommand = ""
					+ " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
					+ " Values (?, ?, ?, ?, ?, ?) ";

				// One prepared statement is reused for every row; each addBatch takes the six
				// parameters set just before it, so all six are set again on every pass.
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

				DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
				// Taken once so every row of the run carries the same creation time. Each row
				// parses this string back into a Timestamp, so the stored value keeps only the
				// precision of DATE_FORMAT_FULL.
				String strCreatedDate = oDateFormat.format(new Date());

				// Worked example: two devices, three users, flags 1,1,0 and two fingerprint rows
				// per user queue 3 + 6 = 9 rows per device, 18 in all. Devices come in
				// SerialNumber order, and within one device the user rows come before the
				// fingerprint rows, which come before the face rows.
				for (int nDeviceIndex = 0;nDeviceIndex < oDS_DeviceInfo.GetRowCount();nDeviceIndex++)
				{
					String strSerialNumber = oDS_DeviceInfo.GetSerialNumber(nDeviceIndex);
					// Only the value 1 turns a section on; 0 or any other number skips it for
					// every device.
					if (nUploadUser == 1)
					{
						for(int nUserIndex=0;nUserIndex < oDS_EmployeeInfo.GetRowCount();nUserIndex++)
						{
							String strEmployeeCodeInDevice = oDS_EmployeeInfo.GetEmployeeCodeInDevice(nUserIndex);
							// The title is a readable label, e.g. ADD USER 101 for device code
							// 101; the Type column holds the fixed kind, and the text the device
							// acts on comes from DeviceCommand.
							String strAddUser = "ADD USER " + strEmployeeCodeInDevice;
							String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User(
								strEmployeeCodeInDevice,
								oDS_EmployeeInfo.GetEmployeeName(nUserIndex),
								oDS_EmployeeInfo.GetEmployeeDevicePassword(nUserIndex),
								oDS_EmployeeInfo.GetEmployeeRFIDNumber(nUserIndex)
							);

							//1
							SetSqlNString(oPreparedStatement, 1, strAddUser);
							//2
							SetSqlNString(oPreparedStatement, 2, strAddUser_Command);
							//3
							SetSqlNString(oPreparedStatement, 3, strSerialNumber);
							//4
							SetSqlNString(oPreparedStatement, 4, "PENDING");
							//5
							SetSqlNString(oPreparedStatement, 5, "ADD USER");
							//6
							oPreparedStatement.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

							oPreparedStatement.addBatch();
						}
					}
					if (nUploadUserFP == 1)
					{
						for(int nUserIndex=0;nUserIndex < oDS_EmployeeBioFPInfo.GetRowCount();nUserIndex++)
						{
							String strEmployeeCodeInDevice = oDS_EmployeeBioFPInfo.GetEmployeeCodeInDevice(nUserIndex);
							// BioId becomes text by concatenation, so it can go into both the
							// title and the command, e.g. ADD USER 101 FINGERPRINT 3.
							String strBioId = oDS_EmployeeBioFPInfo.GetBioId(nUserIndex) + "";
							String strAddUser = "ADD USER "
								+ strEmployeeCodeInDevice + " "
								+ "FINGERPRINT" + " " + strBioId;

							// The length passed is the character length of the stored template
							// string, read from the same row as the template.
							String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User_FP(
								strEmployeeCodeInDevice,
								strBioId,
								oDS_EmployeeBioFPInfo.GetBio(nUserIndex).length(), 
								oDS_EmployeeBioFPInfo.GetBio(nUserIndex));

							//1
							SetSqlNString(oPreparedStatement, 1, strAddUser);
							//2
							SetSqlNString(oPreparedStatement, 2, strAddUser_Command);
							//3
							SetSqlNString(oPreparedStatement, 3, strSerialNumber);
							//4
							SetSqlNString(oPreparedStatement, 4, "PENDING");
							//5
							SetSqlNString(oPreparedStatement, 5, "ADD USER FINGERPRINT");
							//6
							oPreparedStatement.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

							oPreparedStatement.addBatch();
						}
					}
					if (nUploadUserFace == 1)
					{
						for(int nUserIndex=0;nUserIndex < oDS_EmployeeBioFaceInfo.GetRowCount();nUserIndex++)
						{
							String strEmployeeCodeInDevice = oDS_EmployeeBioFaceInfo.GetEmployeeCodeInDevice(nUserIndex);
							String strBioId = oDS_EmployeeBioFaceInfo.GetBioId(nUserIndex) + "";
							String strAddUser = "ADD USER "
								+ strEmployeeCodeInDevice + " "
								+ "FACE" + " " + strBioId;

							String strFaceTemplate = "";

							//Encoded value is not used; the stored template is sent as is
							Base64Utility.Encode(oDS_EmployeeBioFaceInfo.GetBio(nUserIndex).getBytes(), true);
							// The face command receives the stored template text and its character
							// length, the same way as the fingerprint command.
							strFaceTemplate = oDS_EmployeeBioFaceInfo.GetBio(nUserIndex);

							String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User_FACE(
								strEmployeeCodeInDevice,
								strBioId,
								strFaceTemplate.length(), 
								strFaceTemplate);

							//1
							SetSqlNString(oPreparedStatement, 1, strAddUser);
							//2
							SetSqlNString(oPreparedStatement, 2, strAddUser_Command);
							//3
							SetSqlNString(oPreparedStatement, 3, strSerialNumber);
							//4
							SetSqlNString(oPreparedStatement, 4, "PENDING");
							//5
							SetSqlNString(oPreparedStatement, 5, "ADD USER FACE");
							//6
							oPreparedStatement.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

							oPreparedStatement.addBatch();
						}
					}
				}

				// All rows for all devices go to the database in this one batch call; with no
				// devices, or with all three flags off, the batch is empty.
				if (oPreparedStatement != null)
					oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);				

				// The commit follows the batch, so the queued commands become visible together.
				// Auto-commit is restored only on success; the finally block closes the connection
				// either way.
				oConnection.commit();
				oConnection.setAutoCommit(true);
			}
			catch(Exception oException)
			{
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployees>>UploadEmployeesBL>>UploadEmployeesToDevices>>"+oException);
				// The rollback covers the batch and anything else done on this connection since
				// auto-commit was turned off.
				ConnectionRollBack(oException, oConnection, oError);
			}
			finally
			{				
				CloseConnection(oConnection, oError);
				oDbHelper = null;
			}
		}
	}

	/**
	 * Loads active employees (RecordStatus = 1) for the given ids into one data set, sorted by
	 * EmployeeCode, then EmployeeName. The ids are split into chunks; each chunk becomes a SELECT
	 * with its own IN list, the SELECTs are joined with Union All, and the single Order By at the
	 * end sorts the combined result. Unlike the other two lookups, it rethrows after logging,
	 * which sends the upload into rollback.
	 */
	private DS_EmployeeInfo GetEmployeeInfoList(Connection oConnection, String arrUploadedUsers[]) throws Exception
	{
		DS_EmployeeInfo oDS_EmployeeInfo = new DS_EmployeeInfo();
		EsslDbHelper oDbHelper = GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();

		PreparedStatement oPreparedStatement = null;

		String sqlCommand = "";
		try
		{
			StringBuilder strFilterSQL = new StringBuilder();
			// Chunk limit: a chunk is closed when the counter reaches this value, and the counter
			// starts at 0, so each full chunk holds this value plus one ids.
			int nOracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
			int nBatchUpdateCounter = 0;

			if (arrUploadedUsers != null && arrUploadedUsers.length > 0)
			{
				int nLength = arrUploadedUsers.length;
				for (int nIndex=0;nIndex < nLength;nIndex++)
				{
					boolean bLastIndex = (nIndex == (nLength - 1));

					// Each id passes through GetInteger before it is appended, so the IN text
					// carries only integers. No comma follows the last id of the array or of a
					// chunk. Trace with a limit of 2 and ids 5,6,7,8: the builder reaches 5,6,7,
					// that chunk is emitted with Union All, and 8 is left for the tail select.
					strFilterSQL.append(EsslDataFormat.GetInteger(arrUploadedUsers[ nIndex ]) + ((!bLastIndex && nBatchUpdateCounter != nOracleCounter) ? "," : ""));

					//Oracle IN clause limit
					if (nBatchUpdateCounter == nOracleCounter)
					{
						// Union All is appended only when more ids follow. If a chunk ends on the
						// last id, the builder is left empty and the tail block below is skipped.
						sqlCommand = sqlCommand
							+ " Select EmployeeId, EmployeeName, EmployeeCode, "
							+ " StringCode, NumericCode, Gender, CompanyId, "
							+ " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, "
							+ " EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, "
							+ " FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, "
							+ " DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7, "
							+ " Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team, "
							+ " IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy "
							+ " From Employees "
							+ " Where Employees.RecordStatus = 1"
							+ " And Employees.EmployeeId In (" + strFilterSQL + ") "
							+ ((!bLastIndex) ? " Union All " : "");

						// Set to -1 so that the increment below starts the next chunk at 0.
						nBatchUpdateCounter = -1;
						strFilterSQL = new StringBuilder();
					}
					nBatchUpdateCounter = nBatchUpdateCounter + 1;
				}

				// Tail select for the ids left after the last full chunk, or for all ids when
				// there are not enough to fill one chunk.
				if (!strFilterSQL.toString().equals(""))
				{
					String strIds = strFilterSQL.toString().trim();
					int endIndex = strIds.lastIndexOf(",");
					// Strips a comma only when it is the final character of the list.
					if (endIndex != -1 && (endIndex == (strIds.length() - 1)))
					{
						strIds = strIds.substring(0, endIndex);
					}

					sqlCommand = sqlCommand
						+ " Select EmployeeId, EmployeeName, EmployeeCode, "
						+ " StringCode, NumericCode, Gender, CompanyId, "
						+ " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, "
						+ " EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, "
						+ " FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, "
						+ " DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7, "
						+ " Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team, "
						+ " IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy "
						+ " From Employees "
						+ " Where Employees.RecordStatus = 1"
						+ " And Employees.EmployeeId In (" + strIds + ") ";
				}

				//Order By
				sqlCommand = sqlCommand + " Order By EmployeeCode, EmployeeName ";

				// The statement is prepared on the caller's connection, so the read runs inside
				// the caller's transaction. The finally block closes this statement but not the
				// connection.
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

				ExecuteDataTable(oPreparedStatement, null, oDS_EmployeeInfo, oError);
			}

			return oDS_EmployeeInfo; 
		}
		catch(Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployees>>UploadEmployeesBL>>GetEmployeeInfoList>>"+sqlCommand, oException);
			throw oException;
		}
		finally
		{
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;				
		}
	}

	/**
	 * Loads the bio rows of one type for the given employees, joined to Employees for the device
	 * code and ordered by EmployeeId, BioType, BioId. It chunks the ids the same way as the
	 * employee lookup, but each chunk's SELECT has a ? for the bio type, so one parameter is added
	 * per chunk with a running index.
	 */
	private DS_EmployeeBioInfo GetEmployeeBioInfoList(Connection oConnection, String arrUploadedUsers[], String strBioType) throws JSONException
	{
		DS_EmployeeBioInfo oDS_EmployeeBioInfo = new DS_EmployeeBioInfo();
		EsslDbHelper oDbHelper = GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();

		PreparedStatement oPreparedStatement = null;

		String sqlCommand = "";
		try
		{
			StringBuilder strFilterSQL = new StringBuilder();
			int nOracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
			int nBatchUpdateCounter = 0;
			int nParamIndex = 1;
			EsslDbParameterCollection oEsslDbParameterCollection = null;

			if (arrUploadedUsers != null && arrUploadedUsers.length > 0)
			{
				int nLength = arrUploadedUsers.length;
				oEsslDbParameterCollection = new EsslDbParameterCollection();

				for (int nIndex=0;nIndex < nLength;nIndex++)
				{
					boolean bLastIndex = (nIndex == (nLength - 1));

					// Same chunk and comma rules as the employee lookup; the ids are parsed to
					// integers before they enter the SQL text.
					strFilterSQL.append(EsslDataFormat.GetInteger(arrUploadedUsers[ nIndex ]) + ((!bLastIndex && nBatchUpdateCounter != nOracleCounter) ? "," : ""));

					//Oracle IN clause limit
					if (nBatchUpdateCounter == nOracleCounter)
					{
						// The parameter index moves up with each chunk, so the Nth ? in the
						// combined SQL binds to the Nth parameter; every parameter carries the
						// same bio type.
						oEsslDbParameterCollection.Add(new EsslDbParameter(nParamIndex, strBioType, GetSqlNStringParamCollection(Types.NVARCHAR)));

						sqlCommand = sqlCommand
							+ " Select EmployeesBio.EmployeeBioId, EmployeesBio.EmployeeId, Employees.EmployeeCodeInDevice, EmployeesBio.BioType, "
							+ " EmployeesBio.BioVersion, EmployeesBio.BioId, EmployeesBio.Bio "
							+ " From EmployeesBio, Employees "
							+ " Where Employees.EmployeeId = EmployeesBio.EmployeeId"
							+ " And  EmployeesBio.BioType = ? And "
							+ " Employees.EmployeeId In (" + strFilterSQL + ") "
							+ ((!bLastIndex) ? " Union All " : "");

						nBatchUpdateCounter = -1;
						nParamIndex = nParamIndex + 1;
						strFilterSQL = new StringBuilder();
					}
					nBatchUpdateCounter = nBatchUpdateCounter + 1;
				}

				if (!strFilterSQL.toString().equals(""))
				{
					String strIds = strFilterSQL.toString().trim();
					int endIndex = strIds.lastIndexOf(",");
					if (endIndex != -1 && (endIndex == (strIds.length() - 1)))
					{
						strIds = strIds.substring(0, endIndex);
					}

					// Adds the tail chunk's parameter, so the number of parameters stays equal to
					// the number of SELECTs and ? marks.
					oEsslDbParameterCollection.Add(new EsslDbParameter(nParamIndex, strBioType, GetSqlNStringParamCollection(Types.NVARCHAR)));

					sqlCommand = sqlCommand
						+ " Select EmployeesBio.EmployeeBioId, EmployeesBio.EmployeeId, Employees.EmployeeCodeInDevice, EmployeesBio.BioType, "
						+ " EmployeesBio.BioVersion, EmployeesBio.BioId, EmployeesBio.Bio "
						+ " From EmployeesBio, Employees "
						+ " Where Employees.EmployeeId = EmployeesBio.EmployeeId"
						+ " And  EmployeesBio.BioType = ? And "
						+ " Employees.EmployeeId In (" + strIds + ") ";
				}

				//Order By
				sqlCommand = sqlCommand + " Order By EmployeeId, BioType, BioId ";

				// The parameter collection stays null only when no ids were given, and in that
				// case this branch is never reached.
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

				ExecuteDataTable(oPreparedStatement, oEsslDbParameterCollection, oDS_EmployeeBioInfo, oError);
			}

			return oDS_EmployeeBioInfo; 
		}
		catch(Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployees>>UploadEmployeesBL>>GetEmployeeBioInfoList>>"+sqlCommand, oException);
			return oDS_EmployeeBioInfo;
		}
		finally
		{
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;				
		}
	}

	/**
	 * Loads device rows for the given ids, sorted by serial number, using the same chunked Union
	 * All build as the other lookups. The date columns and the C6 check are produced by SQL
	 * replacement helpers, so the final query text depends on their output. The upload loop reads
	 * only SerialNumber from the result.
	 */
	private DS_DeviceInfo GetDeviceInfoList(Connection oConnection, String arrUploadedDevices[]) throws JSONException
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

			if (arrUploadedDevices != null && arrUploadedDevices.length > 0)
			{
				int nLength = arrUploadedDevices.length;
				for (int nIndex=0;nIndex < nLength;nIndex++)
				{
					boolean bLastIndex = (nIndex == (nLength - 1));

					// Same chunking and comma rules as the employee lookup; device ids are parsed
					// to integers first.
					strFilterSQL.append(EsslDataFormat.GetInteger(arrUploadedDevices[ nIndex ]) + ((!bLastIndex && nBatchUpdateCounter != nOracleCounter) ? "," : ""));

					//Oracle IN clause limit
					if (nBatchUpdateCounter == nOracleCounter)
					{
						// C6 comes back as '0' when its stored value, with null read as empty,
						// equals the expression built from SerialNumber and the valid-device
						// suffix, and as '1' otherwise.
						sqlCommand = sqlCommand
							+ " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, "
							+ " SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "
							+ GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate") + " As LastLogDownloadDate, "
							+ " C1, C2, C3, C4, C5, "
							+ " Case When " + GetSqlReplacementNamesForFunction("ISNULL")
							+ "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') = "
							+ GetSqlReplacementNamesForFunctionForMD5("SerialNumber", ("_" + EPushServerConstants.CON_ValidDevice))
							+ " Then '0' Else '1' End As C6, "
							+ " C7, TransactionStamp, " + GetSqlReplacementNamesForFunctionForDateTime("LastPing") + " As LastPing, "
							+ " DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut "
							+ " From Devices "
							+ " Where Devices.DeviceId In (" + strFilterSQL.toString() + ") "
							+ ((!bLastIndex) ? " Union All " : "");

						nBatchUpdateCounter = -1;
						strFilterSQL = new StringBuilder();
					}
					nBatchUpdateCounter = nBatchUpdateCounter + 1;
				}

				if (!strFilterSQL.toString().equals(""))
				{
					String strIds = strFilterSQL.toString().trim();
					int endIndex = strIds.lastIndexOf(",");
					if (endIndex != -1 && (endIndex == (strIds.length() - 1)))
					{
						strIds = strIds.substring(0, endIndex);
					}

					sqlCommand = sqlCommand
						+ " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, "
						+ " SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "
						+ GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate") + " As LastLogDownloadDate, "
						+ " C1, C2, C3, C4, C5, "
						+ " Case When " + GetSqlReplacementNamesForFunction("ISNULL")
						+ "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') = "
						+ GetSqlReplacementNamesForFunctionForMD5("SerialNumber", ("_" + EPushServerConstants.CON_ValidDevice))
						+ " Then '0' Else '1' End As C6, "
						+ " C7, TransactionStamp, " + GetSqlReplacementNamesForFunctionForDateTime("LastPing") + " As LastPing, "
						+ " DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut "
						+ " From Devices "
						+ " Where Devices.DeviceId In (" + strIds + ") ";
				}

				//Order By
				sqlCommand = sqlCommand + " Order By SerialNumber Asc ";

				// The row order of this result sets the device order of the queued commands in the
				// batch.
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

				ExecuteDataTable(oPreparedStatement, null, oDS_DeviceInfo, oError);
			}

			return oDS_DeviceInfo; 
		}
		catch(Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployees>>UploadEmployeesBL>>GetDeviceInfoList>>"+sqlCommand, oException);
			return oDS_DeviceInfo;
		}
		finally
		{
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;				
		}
	}
}
