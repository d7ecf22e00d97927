package Essl.Logics.DeviceManagement.DeviceCommands;

import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.PasswordUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

/**
 * Runs as a pool task that finishes only when it is interrupted. On each pass where the interval
 * has elapsed, every employee gets a new numeric device password, and a PENDING "ADD USER" command
 * is queued for every device with that password.
 */
public class ProcessDevicePassword extends DeviceManagementBL implements Callable
{
	/**
	 * Zero means no pass has run yet, so IsValidTime lets the first pass through straight away.
	 */
	private long m_lProcessedTime = 0;
	/**
	 * This is the minimum gap between processed passes, in milliseconds, because it is added to
	 * Date.getTime() values.
	 */
	private long m_lTime = 0;
	/**
	 * This is the pause after every pass, in milliseconds, whether or not the pass did any work.
	 */
	private long m_lSleepTime = 0;

	/**
	 * This is the only character set the generated device passwords are drawn from.
	 */
	private final static String NUMERIC_CHARACTERS = "1234567890";

	//************************************************************
	// Parameterized Constructor
	//************************************************************	
	public ProcessDevicePassword(EsslDBConnection oEsslDBConnection, long lTime, long lSleepTime)
	{
		super(oEsslDBConnection);
		m_lTime = lTime;
		m_lSleepTime = lSleepTime;
	}
	
	
	@Override
	public void ProcessRequest()
	{
	}

	@Override
	//************************************************************
	// Method	: call()
	// Purpose	: Process call() interface method while implementing ThreadPool
	//************************************************************
	public String call() throws InterruptedException
	{
		ProcessDevicePassword();
		return "Done";
	}

	
	//************************************************************
	// Method	: ProcessDevicePassword()
	// Purpose	: Process DevicePassword 
	//************************************************************
	private void ProcessDevicePassword() throws InterruptedException
	{
		// The only exit is an interrupt of the sleep. Every Exception of a pass is logged, its
		// changes are rolled back, and the sleep follows every pass, failed or not.
		while (true)
		{
			// Resources are reset on each pass, so the finally block closes only what this pass
			// opened.
			EsslErrorObj oError = new EsslErrorObj();
			PreparedStatement oPreparedStatement_CMD = null;
			boolean bValid = false;
			Connection oConnection = null;
			
			try
			{
				// Runs only when the retry time has elapsed and the server connection is valid
				if (IsValidTime() && GetServiceManagement().IsValidConnection())
				{
					oConnection = GetDbHelper().GetSQLConnection();
					// With auto-commit off, the password updates and the queued commands take
					// effect together at the commit below.
					oConnection.setAutoCommit(false);
					SetTransactionIsolation(oConnection,  Connection.TRANSACTION_READ_UNCOMMITTED);
					
					// Getting the Device Structure
					DS_DeviceInfo oDS_DeviceInfo = GetDeviceInfoList(oConnection,  GetDbHelper(), oError);

					// Getting the EmployeeInfo DataTable
					DS_EmployeeInfo oDS_EmployeeInfo = GetEmployeeInfoList(oConnection, GetDbHelper(), oError);	
					
					// Updating the Employees Table
					bValid = UpdateUserPassword(oConnection, GetDbHelper(), oError, oDS_EmployeeInfo);

					// Commands are queued only when every password batch executed; otherwise the
					// pass is rolled back. The processed time below is still updated, so a failed
					// pass waits the full interval before it runs again.
					if (bValid) // Successfully Updated the Employees password
					{
						// The employees are read again on the same connection, so each command
						// carries the password just written in this uncommitted transaction.
						oDS_EmployeeInfo = GetEmployeeInfoList(oConnection, GetDbHelper(), oError);
						String sqlCommand_CMD = " Insert into DeviceCommands" +
												" (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) " +
												" Values" +
												" (?, ?, ?, ?, ?, ?) " ;

						// Prepare the Generic Command
						oPreparedStatement_CMD = GetDbHelper().GetPreparedStatement(oConnection, sqlCommand_CMD);
						DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
						// The date is formatted once, so every command in this pass shares one
						// CreationDate. The value is truncated to the precision of
						// DATE_FORMAT_FULL.
						String strCreatedDate = oDateFormat.format(EsslDataFormat.GetCurrentDateTime());
						// The counter spans all devices. With the increment after the check, the
						// first flush sends 100 rows and each later flush sends 99. For example,
						// rows 1-100 go first, then rows 101-199.
						int nBatchCounter = 1;

						// Looping devices
						for (int nDeviceIndex = 0; nDeviceIndex < oDS_DeviceInfo.GetRowCount(); nDeviceIndex++)
						{
							String strSerialNumber = oDS_DeviceInfo.GetSerialNumber(nDeviceIndex);

							// Looping Employee 
							for (int nUserIndex = 0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex++)
							{
								String strEmployeeCodeInDevice = oDS_EmployeeInfo.GetEmployeeCodeInDevice(nUserIndex);
								String strAddUser = "ADD USER " + strEmployeeCodeInDevice;
								String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User(strEmployeeCodeInDevice, oDS_EmployeeInfo.GetEmployeeName(nUserIndex), oDS_EmployeeInfo.GetEmployeeDevicePassword(nUserIndex), oDS_EmployeeInfo.GetEmployeeRFIDNumber(nUserIndex));

								SetSqlNString(oPreparedStatement_CMD, 1, strAddUser);
								SetSqlNString(oPreparedStatement_CMD, 2, strAddUser_Command);
								SetSqlNString(oPreparedStatement_CMD, 3, strSerialNumber);
								SetSqlNString(oPreparedStatement_CMD, 4, "PENDING");
								SetSqlNString(oPreparedStatement_CMD, 5, "ADD USER");
								oPreparedStatement_CMD.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

								// Adding to Bulk
								oPreparedStatement_CMD.addBatch();
								if (nBatchCounter == 100)
								{
									if (oPreparedStatement_CMD != null)
									{
										GetDbHelper().ExecutePreparedBatchUpdate(oPreparedStatement_CMD);
									}

									// The batch is cleared so that rows already sent are not
									// submitted again with the next flush.
									oPreparedStatement_CMD.clearBatch();
									nBatchCounter = 1;
								}

								nBatchCounter = nBatchCounter + 1;
							}
						}

						// Final Execution
						if (oPreparedStatement_CMD != null)
						{
							// This sends the rows left after the last full batch. With no devices
							// or no employees the batch is empty.
							GetDbHelper().ExecutePreparedBatchUpdate(oPreparedStatement_CMD);
						}
					}
					
					// Updating the Processed Time to Current DateTime.
					m_lProcessedTime = GetProcessedCurrentDateTime();
					// The connection is closed in finally on every pass, so a new one is taken the
					// next time the interval allows.
					if (bValid)
						oConnection.commit();
					else
						oConnection.rollback();
					oConnection.setAutoCommit(true);
				}
			}
			catch (Exception oException)
			{
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>ProcessDevicePassword>>Exception>>", oException);
				ConnectionRollBack(oException, oConnection, oError);
			}
			finally
			{
				// Closing the Connection
				ClosePreparedStatement(oPreparedStatement_CMD, oError);
				CloseConnection(oConnection,  oError);
			}

			Thread.sleep(m_lSleepTime);
			System.gc();
		}
	}
	
	
	//************************************************************
	// Method	: UpdateUserPassword()
	// Purpose	: Assign a new numeric device password to every employee
	//************************************************************
	private boolean UpdateUserPassword(Connection oConnection, EsslDbHelper oDbHelper,EsslErrorObj oError,DS_EmployeeInfo oDS_EmployeeInfo) throws Exception
	{
		//variable declaration
		boolean bValid =false;
		// This returns true only if every batch executed. Any exception is logged and reported as
		// false rather than thrown.
		PreparedStatement oPreparedStatement = null;
		try
		{
			//SQL Command
			String sqlCommand = " Update Employees " +
							" Set EmployeeDevicePassword = ? " +
							" Where EmployeeId = ? ";
			oPreparedStatement = GetDbHelper().GetPreparedStatement(oConnection, sqlCommand);
			
			//Preparing the batch execution
			int nBatchCounter=1;
			
			//Looping the Employee DataTable
			for ( int nUserIndex=0; nUserIndex<oDS_EmployeeInfo.GetRowCount(); nUserIndex++ )
			{
				// Each employee gets an independently generated 8-character value from
				// NUMERIC_CHARACTERS.
				SetSqlNString(oPreparedStatement,1,PasswordUtility.GeneratePassword(8, NUMERIC_CHARACTERS ));
				oPreparedStatement.setLong(2,oDS_EmployeeInfo.GetEmployeeId(nUserIndex));						
				//Adding To Bulk
				oPreparedStatement.addBatch();
				// The batch counting here is the same as in ProcessDevicePassword: the first flush
				// sends 100 rows, and each later flush sends 99.
				if(nBatchCounter==100)
				{
					//Executing the current batch
					if(oPreparedStatement!=null)
					{
						GetDbHelper().ExecutePreparedBatchUpdate(oPreparedStatement);
					}
					oPreparedStatement.clearBatch();
					nBatchCounter=1;
				}
				nBatchCounter=nBatchCounter+1;
			}

			if(oPreparedStatement!=null)
			{
				GetDbHelper().ExecutePreparedBatchUpdate(oPreparedStatement);
			}
			bValid =true;		    
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>UpdateUserPassword>>Exception>>", oException);
			return bValid;
		}
		finally
		{
			// Closing the Statement
			ClosePreparedStatement(oPreparedStatement, oError);
		}
		
		return bValid;
	}
	
	
	//************************************************************
	// Method		: GetDeviceInfoList 
	// Parameters	: Connection(Connection), DbHelper(EsslDbHelper), Error(EsslErrorObj)
	// Return Type	: DS_DeviceInfo
	// Purpose		: Get Device List
	//************************************************************	
	private DS_DeviceInfo GetDeviceInfoList(Connection oConnection, EsslDbHelper oDbHelper,EsslErrorObj oError) throws Exception
	{
		// Variable Declaration 
		DS_DeviceInfo oDS_DeviceInfo = new DS_DeviceInfo();
		// On failure this logs the error and throws it, so the caller rolls the pass back.
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";

		try
		{
			// Sql Command 
			sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, " +
					" SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, " +
					GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate") + 
					" As LastLogDownloadDate, " +
					" C1, C2, C3, C4, C5, " +
					" Case When " +
					GetSqlReplacementNamesForFunction("ISNULL") + 
					"(C6, " +
					GetSqlReplacementNamesForFunction("N") + "'') = " +
					GetSqlReplacementNamesForFunctionForMD5("SerialNumber", "_" + EPushServerConstants.CON_ValidDevice) + 
					" Then '0' Else '1' End As C6, " +
					" C7, TransactionStamp, " +
					GetSqlReplacementNamesForFunctionForDateTime("LastPing") + " As LastPing, " +
					" DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut " +
					" From Devices " +
					" Order By SerialNumber Asc " ;

			// Getting the DeviceInfo 
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			ExecuteDataTable(oPreparedStatement, null, oDS_DeviceInfo, oError);	
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>GetDeviceInfoList>>Exception>>", oException);
			throw oException;
		}
		finally
		{
			// Closing the Statement
			ClosePreparedStatement(oPreparedStatement, oError);
		}

		return oDS_DeviceInfo;
	}
	
	
	//************************************************************
	// Method	: GetEmployeeInfoList()
	// Purpose	: Get Employee List
	//************************************************************
	private DS_EmployeeInfo GetEmployeeInfoList(Connection oConnection, EsslDbHelper oDbHelper,EsslErrorObj oError) throws Exception
	{
		// Variable Declaration 
		DS_EmployeeInfo oDS_EmployeeInfo = new DS_EmployeeInfo();
		// On failure this logs the error and throws it, so the caller rolls the pass back. An
		// empty list means no passwords are changed and no commands are queued.
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";

		try
		{
			// Sql Command 
			sqlCommand = " Select EmployeeId, EmployeeName, EmployeeCode, " +
					" StringCode, NumericCode, Gender, CompanyId, " +
					" DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, " +
					" EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, " +
					" FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, " +
					" DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7, " +
					" Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team, " +
					" IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy " +
					" From Employees " +
					" Order By EmployeeCode, EmployeeName " ;
		
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			ExecuteDataTable(oPreparedStatement, null,oDS_EmployeeInfo,oError);
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>GetEmployeeInfoList>>Exception>>", oException);
			throw oException;
		}
		finally
		{
			// Closing the Statement
			ClosePreparedStatement(oPreparedStatement, oError);
		}

		return oDS_EmployeeInfo;
	}
	
	
	//************************************************************
	// Method	: IsValidTime()
	// Purpose	: Validate the Retry Time 
	//************************************************************
	private boolean IsValidTime()
	{
		// This returns true on the first pass, then once m_lTime ms have passed since the last
		// processed pass. For example, with the last pass at 1,000,000 and m_lTime of 60,000, it
		// returns true from 1,060,000 onward.
		boolean bValid = false;
		if (m_lProcessedTime == 0)
		{
			bValid = true;
		}
		else
		{
			long lProcessedTime = GetProcessedCurrentDateTime();
			if (lProcessedTime >= (m_lProcessedTime + m_lTime))
			{
				bValid = true;
			}
		}
		
		return bValid;
	}
	
	
	//************************************************************
	// Method	: GetProcessedCurrentDateTime()
	// Purpose	: Current date time in milliseconds
	//************************************************************
	private long GetProcessedCurrentDateTime()
	{
		return EsslDataFormat.GetCurrentDateTime().getTime();
	}	
}
