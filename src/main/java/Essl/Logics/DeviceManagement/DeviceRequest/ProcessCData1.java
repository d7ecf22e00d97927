/*
 * Handles the HTTP exchanges of a device that identifies itself by its SN query parameter: each
 * request records a ping for that serial number, then GET requests receive a block of option lines
 * and POST requests upload log data. On GET, the stamps and time zone are loaded into a
 * DeviceSession, and the stamps decide which option block is written back. On POST, the body is
 * checked line by line against the OpStamp or Stamp parameter, saved to a uniquely named UTF-8
 * text file, and the matching stamp and last log date are then updated before "OK" is returned.
 * Failures thrown anywhere under ProcessRequest are logged there and answered with a redirect.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.Data.Master.DeviceSession;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessCData1 extends ProcessDeviceRequest{

	/**
	 * Hands the connection, request, response, context and both queues to the base class; the
	 * GetRequest and GetResponse calls below read them back from there.
	 */
	public ProcessCData1(EsslDBConnection oEsslDBConnection, HttpServletRequest oRequest, HttpServletResponse oResponse, ServletContext oServletContext, Queue<Device> oDeviceLinkedList, Queue<DeviceCommand> oDeviceCommandLinkedList)
	{
		super(oEsslDBConnection, oRequest, oResponse, oServletContext, oDeviceLinkedList, oDeviceCommandLinkedList);
	}

	/**
	 * Entry point for one device request; a missing or empty SN parameter, or a method other than
	 * GET or POST, ends the call without writing anything.
	 */
	public void ProcessRequest()
	{
		//
		// Create Error Object
		//
		EsslErrorObj oErrorObj = new EsslErrorObj();

		//
		// Get Serial Number
		//
		String strSerialNumber = GetRequest().getParameter("SN");
		if(strSerialNumber != null && !strSerialNumber.equals(""))
		{
			// The trim happens after the empty check, so an SN made only of spaces passes the
			// check and becomes an empty serial number.
			strSerialNumber = strSerialNumber.trim();
			// The header is set and the ping is updated before any body is written; if the ping
			// update reports false, the device is redirected and neither GET nor POST handling
			// runs.
			try		// try for outer exception
			{
				//
				// Set Response Header
				//
				SetResponseHeader();

				//
				// Declare Response Text
				//
				String strTextFileName = "";

				//
				// I/P Reading Variable
				//
				String strData = "";

				//
				// Update LastPing in DB
				//
				if(!UpdateDeviceLastPing(strSerialNumber)) { GetResponse().sendRedirect("aaaaaaaaaaa.aspx"); return; }

				//
				// Read Header(GET or POST)
				//
				if(GetRequest().getMethod().equalsIgnoreCase("GET"))
				{
					//
					// ProcessGETRequest
					//
					ProcessDeviceGetRequest(strSerialNumber, oErrorObj);
				}
				else if(GetRequest().getMethod().equalsIgnoreCase("POST"))
				{
					//
					// ProcessPOSTRequest
					//
					ProcessDevicePostRequest(strSerialNumber, strData, strTextFileName, oErrorObj);
				}
			}
			catch(Exception oOuterException)
			{
				// Logs the request URI with the exception so the failing call can be traced; this
				// also catches exceptions rethrown from the POST finally block.
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceRequest.ProcessCData1>>ProcessDeviceRequest>>oException>>" + GetRequest().getRequestURI(), oOuterException);
				try
				{
					// If the response was already committed by a write, the servlet API makes
					// sendRedirect throw IllegalStateException, which the empty inner catch
					// absorbs.
					GetResponse().sendRedirect("aaaaaaaaaaa.aspx");
				}
				catch (Exception oInnerException) { }
			}
		}
	}

	//-----------------------------------------
	//
	// Process Device Get Request
	//
	//-----------------------------------------
	private boolean ProcessDeviceGetRequest(String strSerialNumber, EsslErrorObj oErrorObj) throws Exception
	{
		boolean bValid = true;
		// An absent pushver leaves this empty, which selects the full option block below.
		String strPushVersion = "";
		//
		// Get Push Version
		//
		if(GetRequest().getParameter("pushver") != null)
		{
			strPushVersion = GetRequest().getParameter("pushver");
		}

		//
		// Declare Response Text
		//
		PrintWriter out = GetResponse().getWriter();

		//
		// Get Options
		//
		DeviceSession oDeviceSession = new DeviceSession(strSerialNumber);
		// Only the time zone from this first read is used, by writing it back into the session
		// before the device info is loaded.
		String strTransactionStamp = oDeviceSession.GetStamp();
		String strOpStamp = oDeviceSession.GetOpStamp();
		String strPhotoStamp = oDeviceSession.GetPhotoStamp();
		String strTimeZone = oDeviceSession.GetTimeZone();

		oDeviceSession.SetTimeZone(strTimeZone);

		// Fills the session with the stored stamps for this serial number, so the values read
		// after this call are the ones sent to the device.
		GetDeviceTransactionInfoBySerialNumber(oDeviceSession);
		if(ErrorOccured(oErrorObj, "")) { GetResponse().sendRedirect("aaaaaaaaaaa.aspx"); return(bValid); }

		//
		// Get Options
		//
		strTransactionStamp = oDeviceSession.GetStamp();
		// Re-reads the values now that the session has been loaded; the option writers receive
		// these values, not the earlier ones.
		strOpStamp = oDeviceSession.GetOpStamp();
		strPhotoStamp = oDeviceSession.GetPhotoStamp();
		strTimeZone = oDeviceSession.GetTimeZone();

		// First response line; it and every option line end with a bare carriage return rather
		// than CR LF.
		String strResponse = "GET OPTION FROM: " + strSerialNumber + '\r';
		// When both stamps are "0", the push version is cleared, so the full option block is sent
		// even if pushver was supplied.
		if(oDeviceSession.GetStamp().equals("0") && oDeviceSession.GetOpStamp().equals("0"))
		{
			strPushVersion = "";
		}

		if(out != null)
		{
			out.write(strResponse);

			if(strPushVersion.equals(""))
			{
				//
				// Send All Options
				//
				SendOptionsAllToDevice(strTransactionStamp, strOpStamp, strPhotoStamp, strTimeZone, out);
			}
			else
			{
				// Example: with pushver set, Stamp "0" and OpStamp "120", the Stamp branch runs;
				// with Stamp "55" and OpStamp "0", the OpStamp branch runs. The three branches
				// write identical lines.
				if(strTransactionStamp.equals("0"))
				{
					//
					// Send Stam Option
					//
					SendOptionsForStampToDevice(strTransactionStamp, strOpStamp, strTimeZone, out);
				}
				else if(strOpStamp.equals("0"))
				{
					//
					// Send OPStam Option
					//
					SendOptionsForOPStampToDevice(strTransactionStamp, strOpStamp, strTimeZone, out);
				}
				else
				{
					//
					// Send Others Options
					//
					SendOptionsForOthersToDevice(strTransactionStamp, strOpStamp, strTimeZone, out);
				}
			}

			out.flush();
			// Closing the writer ends the response body, so nothing may be written after this
			// point.
			out.close();
		}

		return(bValid);
	}

	/**
	 * Writes the full option block, which includes PhotoStamp and TransFlag but not the ATTLOG,
	 * OPERLOG or AttPhotoStamp keys.
	 */
	private void SendOptionsAllToDevice(String strTransactionStamp, String strOpStamp, String strPhotoStamp, String strTimeZone, PrintWriter out) throws Exception
	{
		out.write("Stamp=" + strTransactionStamp + '\r');
		out.write("OpStamp=" + strOpStamp + '\r');
		out.write("PhotoStamp=" + strPhotoStamp + '\r');
		// Fixed option values written for every device; ErrorDelay, Delay, TransInterval and
		// TimeOut are the same in all four option writers.
		out.write("ErrorDelay=60\r");
		out.write("Delay=30\r");
		out.write("TransTimes=18:20;18:25\r");
		out.write("TransInterval=1\r");
		out.write("TransFlag=111111111100\r");
		out.write("Realtime=1\r");
		out.write("TimeOut=60\r");
		out.write("TimeZone=" + strTimeZone + '\r');
		// The empty line produced by the double carriage return separates the options from the
		// closing "ok".
		out.write("Encrypt=0\r\r");
		out.write("ok");

		out.flush();
	}

	/**
	 * Repeats each stamp under a second key (ATTLOGStamp, OPERLOGStamp) and sends AttPhotoStamp
	 * empty. It differs from the full block in its second TransTimes value and in leaving out
	 * TransFlag.
	 */
	private void SendOptionsForStampToDevice(String strTransactionStamp, String strOpStamp, String strTimeZone, PrintWriter out) throws Exception
	{
		out.write("Stamp=" + strTransactionStamp + '\r');
		out.write("ATTLOGStamp=" + strTransactionStamp + '\r');
		out.write("OpStamp=" + strOpStamp + '\r');
		out.write("OPERLOGStamp=" + strOpStamp + '\r');
		String strPhotoStamp = "";
		out.write("AttPhotoStamp=" + strPhotoStamp + '\r');
		out.write("ErrorDelay=60\r");
		out.write("Delay=30\r");
		out.write("TransTimes=18:20;18:30\r");
		out.write("TransInterval=1\r");
		out.write("TimeOut=60\r");
		out.write("TimeZone=" + strTimeZone + '\r');
		out.write("Realtime=1\r");
		out.write("Encrypt=0\r\r");
		out.write("ok");

		out.flush();
	}

	/**
	 * Writes exactly the same lines as the Stamp variant; it is chosen when the OpStamp is "0".
	 */
	private void SendOptionsForOPStampToDevice(String strTransactionStamp, String strOpStamp, String strTimeZone, PrintWriter out) throws Exception
	{
		out.write("Stamp=" + strTransactionStamp + '\r');
		out.write("ATTLOGStamp=" + strTransactionStamp + '\r');
		out.write("OpStamp=" + strOpStamp + '\r');
		out.write("OPERLOGStamp=" + strOpStamp + '\r');
		String strPhotoStamp = "";
		out.write("AttPhotoStamp=" + strPhotoStamp + '\r');
		out.write("ErrorDelay=60\r");
		out.write("Delay=30\r");
		out.write("TransTimes=18:20;18:30\r");
		out.write("TransInterval=1\r");
		out.write("TimeOut=60\r");
		out.write("TimeZone=" + strTimeZone + '\r');
		out.write("Realtime=1\r");
		out.write("Encrypt=0\r\r");
		out.write("ok");

		out.flush();
	}

	/**
	 * Writes the same lines as the other two pushver variants; it is used when neither stamp is
	 * "0".
	 */
	private void SendOptionsForOthersToDevice(String strTransactionStamp, String strOpStamp, String strTimeZone, PrintWriter out) throws Exception
	{
		out.write("Stamp=" + strTransactionStamp + '\r');
		out.write("ATTLOGStamp=" + strTransactionStamp + '\r');
		out.write("OpStamp=" + strOpStamp + '\r');
		out.write("OPERLOGStamp=" + strOpStamp + '\r');
		String strPhotoStamp = "";
		out.write("AttPhotoStamp=" + strPhotoStamp + '\r');
		out.write("ErrorDelay=60\r");
		out.write("Delay=30\r");
		out.write("TransTimes=18:20;18:30\r");
		out.write("TransInterval=1\r");
		out.write("TimeOut=60\r");
		out.write("TimeZone=" + strTimeZone + '\r');
		out.write("Realtime=1\r");
		out.write("Encrypt=0\r\r");
		out.write("ok");

		out.flush();
	}

	//-----------------------------------------
	//
	// Process Device POST Request
	//
	//-----------------------------------------
	private boolean ProcessDevicePostRequest(String strSerialNumber, String strData, String strTextFileName, EsslErrorObj oErrorObj) throws Exception
	{
		// Stores an uploaded body as a file and acknowledges it. The strData and strTextFileName
		// arguments are overwritten here, and bValid is returned as true whenever no exception is
		// thrown.
		boolean bValid = true;
		PrintWriter out = GetResponse().getWriter();	
		BufferedWriter oBufferedWriter = null;
		File oFile = null;
		try
		{
			String strTable = GetRequest().getParameter("table");
			if(strTable != null && strTable.contains("Photo"))
			{
				String sss = "aaa";
			}
			
			//
			// Get Transacton Stamp and Operation Stamp
			//
			String strTransactionStamp = "";
			String strOpStamp = "";
			
			// Both stamps stay empty strings when absent, and empty strings fail every later stamp
			// check.
			if(GetRequest().getParameter("Stamp") != null)
			{
				strTransactionStamp = GetRequest().getParameter("Stamp").trim();
			}
			if(GetRequest().getParameter("OpStamp") != null)
			{
				strOpStamp = GetRequest().getParameter("OpStamp").trim();
			}
			
			//
			// Read The Data
			//
			String strCharSet = EPushServerConstants.CON_FILE_ENCODING_UTF8;
			// The whole request body is read as UTF-8 text; the same charset is reused when
			// writing the file, so the characters are stored unchanged.
			strData = FileUtility.CopyFromInputStream(GetRequest().getInputStream(), strCharSet);

			//
			// Is Valid Data
			//
			boolean bValidStampData = IsValidStampData(strData, strTransactionStamp, strOpStamp);
			// Blanking the data routes an invalid upload into the "Error Occured" branch without
			// writing a file.
			if(!bValidStampData)
			{
				strData = "";
			}
			
			//
			// Get Device
			//
			Device oDevice = GetDeviceBySerialNumber(strSerialNumber);

			// An unknown serial number also leads to the error reply, even when the data is valid.
			if(!strData.equals("") && oDevice != null)
			{
				//
				// Set FileName
				//
				if (strOpStamp != null && !strOpStamp.equals("") && EsslDataFormat.GetLong(strOpStamp) >= 0)
				{
					// OpStamp takes priority over Stamp, using the same test as IsValidStampData,
					// so whenever data survives validation one of these two branches sets the file
					// name.
					strTextFileName = GetFileName(EsslApplicationConfiguration.GetFileDirectory(), EsslApplicationConfiguration.GetFileType01(), "txt", strOpStamp, oDevice);
				}
				else if (strTransactionStamp != null && !strTransactionStamp.equals("") && EsslDataFormat.GetLong(strTransactionStamp) >= 0)
				{
					strTextFileName = GetFileName(EsslApplicationConfiguration.GetFileDirectory(), EsslApplicationConfiguration.GetFileType02(), "txt", strTransactionStamp, oDevice);
				}

				//
				// File Duplication Control
				//
				if(FileUtility.Exists(strTextFileName, false))
				{
					// Each attempt rewrites the current name. Example: if "x.txt" exists it
					// becomes "x_0.txt"; if that exists too it becomes "x_0_1.txt", then
					// "x_0_1_2.txt", until an unused name is found.
					int i = 0;
					while(true)
					{
						strTextFileName=strTextFileName.replaceAll("\\.txt$","_" + i + ".txt");
						if(FileUtility.Exists(strTextFileName, false) == false)
						{
							break;
						}
						i++;
					}
				}

				//
				// Create File
				//
				oFile = FileUtility.CreateFile(strTextFileName, false);
				// The file is written with the charset the body was read in.
				oBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(oFile), strCharSet));

				//
				// Write File
				//
				oBufferedWriter.write(strData);
				oBufferedWriter.flush();

				//
				// Update Device and LogDate
				//
				if (strOpStamp != null && !strOpStamp.equals("") && EsslDataFormat.GetLong(strOpStamp) >= 0)
				{
					// The same priority as the file name picks which stamp is stored, so the saved
					// file and the updated stamp always refer to the same stamp type.
					UpdateDeviceOpStampBySerialNumber(strSerialNumber, strOpStamp);
				}
				else if (strTransactionStamp != null && !strTransactionStamp.equals("") && EsslDataFormat.GetLong(strTransactionStamp) >= 0)
				{
					UpdateDeviceTransactionStampBySerialNumber(strSerialNumber, strTransactionStamp);
				}

				// Runs for either stamp type, once the file contents are flushed.
				UpdateDeviceLastLogDate(strSerialNumber);

				//
				// Response Sleep
				//
				Thread.sleep(EsslDataFormat.GetLong(EsslApplicationConfiguration.GetResponseSleepTime()));

				//
				// Send Response OK to Device
				//
				if(out != null)
				{
					// Sent only after the file is written and the device rows are updated, and
					// after the configured pause; Thread.sleep takes that value as milliseconds.
					out.write("OK\r");
					out.flush();
					out.close();
				}
			}
			else
			{
				if(out != null)
				{
					// Reply when the data was empty or invalid, or when no device matches the
					// serial number.
					out.write("Error Occured\r");
					out.flush();
					out.close();
				}
			}
		}
		finally
		{
			// Closes the file writer on every path; a close failure is rethrown and reaches the
			// handler in ProcessRequest.
			try
			{
				if(oBufferedWriter != null)
				{
					oBufferedWriter.flush();
					oBufferedWriter.close();
				}
			}
			catch (Exception oOuterException) { throw oOuterException; }
		}

		return(bValid);
	}

	/**
	 * Validates against OpStamp when it is a non-negative number, otherwise against Stamp; if
	 * neither qualifies it returns false.
	 */
	private boolean IsValidStampData(String strData, String strTransactionStamp, String strOpStamp) 
	{
		boolean bValid = false;

		if (strOpStamp != null && !strOpStamp.equals("") && EsslDataFormat.GetLong(strOpStamp) >= 0)
		{
			bValid = IsValidOPStampData(strData, strOpStamp);
		}
		else if (strTransactionStamp != null && !strTransactionStamp.equals("") && EsslDataFormat.GetLong(strTransactionStamp) >= 0)
		{
			bValid = IsValidTransactionStampData(strData, strTransactionStamp);
		}
		
		return bValid;
	}
	/**
	 * Accepts transaction data whose non-empty lines all have the same tab-separated field count.
	 */
	private boolean IsValidTransactionStampData(String strData, String strTransactionStamp) 
	{
		boolean bValid = false;

		if (strTransactionStamp == null || strTransactionStamp.equals("") || EsslDataFormat.GetLong(strTransactionStamp) < 0)
		{
			return bValid;
		}
		if (strData == null || strData.equals(""))
		{
			return bValid;
		}

		//
		// Replace \n by \r\n
		//
		strData = strData.replaceAll("\n", "\r\n");
		// StringTokenizer treats CR and LF as separate delimiters, so the CR LF pairs and blank
		// lines produce no empty tokens.
		StringTokenizer arrLogData = new StringTokenizer(strData, "\r\n");
		if(arrLogData.countTokens() == 0)
		{
			bValid = false;
		}
		else if(arrLogData.countTokens() == 1)
		{
			// A single line is accepted without counting its fields.
			bValid = true;
		}
		else if(arrLogData.countTokens() > 1)
		{
			//---------------------------------------------------------------
			//
			// Is ValidTranStampData
			//
			//---------------------------------------------------------------
			String strNextToken ;
			String[] arrField;
			int nTokenLength = 0 ;
			while(arrLogData.hasMoreTokens())
			{
				strNextToken = arrLogData.nextElement().toString();
				if(strNextToken != null)
				{
					strNextToken = strNextToken.replaceAll("\t", "\t").trim();
				}
				else
				{
					strNextToken = "";
				}
	
				Pattern oPattern1 = Pattern.compile("\t");
				arrField = oPattern1.split(strNextToken, 0);
				if(arrField != null && arrField.length > 0)
				{
					int nRTokenLength = arrField.length ;
					// The first line fixes the expected field count. Example: "A\tB\tC" followed
					// by "D\tE" gives 3 then 2, so the loop stops with false.
					if(nTokenLength == 0)
					{
						nTokenLength = nRTokenLength ;
					}
					else if(nTokenLength > 0 && nTokenLength != nRTokenLength)
					{
						bValid = false;
						break;
					}
				}
	
				bValid = true;			
			}
		}
		
		return bValid;
	}
	/**
	 * Checks each operation line against a minimum field count chosen by the keywords in its first
	 * field; unlike transaction data, lines may differ in field count.
	 */
	private boolean IsValidOPStampData(String strData, String strOpStamp) 
	{
		boolean bValid = false;

		if (strOpStamp == null || strOpStamp.equals("") || EsslDataFormat.GetLong(strOpStamp) < 0)
		{
			return bValid;
		}
		if (strData == null || strData.equals(""))
		{
			return bValid;
		}

		//
		// Replace \n by \r\n
		//
		strData = strData.replaceAll("\n", "\r\n");
		
		StringTokenizer arrLogData = new StringTokenizer(strData, "\r\n");
		if(arrLogData.countTokens() == 0)
		{
			bValid = false;
		}
		else if(arrLogData.countTokens() > 0)
		{
			//---------------------------------------------------------------
			//
			// Is ValidOpTranStampData
			//
			//---------------------------------------------------------------
			int nOPLOG_Data_Min_Length = 3;
			// Minimum counts include the keyword field itself, so a USER PIN line needs five more
			// tab-separated fields after it.
			int nUSERPIN_Data_Min_Length = 6;
			int nUSERPIC_Data_Min_Length = 2;
			int nFPPIN_Data_Min_Length = 4;
			int nFACEPIN_Data_Min_Length = 4;

			int nOPLOG_09_Data_Min_Length = 1;
			int nOPLOG_13_Data_Min_Length = 1;
			
			String strNextToken ;
			String[] arrField;
			String strOperation;
			int nTokenLength = 0 ;
			while(arrLogData.hasMoreTokens())
			{
				strNextToken = arrLogData.nextElement().toString();
				if(strNextToken != null)
				{
					strNextToken = strNextToken.replaceAll("\t", "\t").trim();
				}
				else
				{
					strNextToken = "";
				}
	
				Pattern oPattern1 = Pattern.compile("\t");
				arrField = oPattern1.split(strNextToken, 0);
				if(arrField != null && arrField.length > 0)
				{
					int nRTokenLength = arrField.length ;
					if(nTokenLength == 0)
					{
						nTokenLength = nRTokenLength ;
					}
					
					// The keyword match ignores case and uses contains, so one line can trigger
					// several checks; "OPLOG 9" also matches "OPLOG" and needs at least 3 fields.
					strOperation = arrField[0].toUpperCase().trim();
	
					// Example: "OPLOG 4\t0" splits into 2 fields, fewer than 3, so the whole
					// upload is rejected.
					if(strOperation.contains("OPLOG") && arrField.length < nOPLOG_Data_Min_Length)
					{
						bValid = false;
						break;
					}
					if(strOperation.contains("USER PIN") && arrField.length < nUSERPIN_Data_Min_Length)
					{
						bValid = false;
						break;
					}
					if(strOperation.contains("USERPIC PIN") && arrField.length < nUSERPIC_Data_Min_Length)
					{
						bValid = false;
						break;
					}
					if(strOperation.contains("FP PIN") && arrField.length < nFPPIN_Data_Min_Length)
					{
						bValid = false;
						break;
					}
					if(strOperation.contains("FACE PIN") && arrField.length < nFACEPIN_Data_Min_Length)
					{
						bValid = false;
						break;
					}
					
					if(strOperation.contains("OPLOG 9") && arrField.length < nOPLOG_09_Data_Min_Length)
					{
						bValid = false;
						break;
					}
					if(strOperation.contains("OPLOG 13") && arrField.length < nOPLOG_13_Data_Min_Length)
					{
						bValid = false;
						break;
					}
				}
	
				bValid = true;			
			}
		}
		
		return bValid;
	}
}
