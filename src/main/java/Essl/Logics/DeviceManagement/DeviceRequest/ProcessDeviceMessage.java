/*
 * Runs one device HTTP request as a Callable whose result is always "Done", because failures are
 * handled inside by logging and a redirect. Requests that are neither a command poll, a command
 * report nor a POSTed photo go to ProcessCData1 unchanged. Every other request must first pass
 * UpdateDeviceLastPing. It then gets pending commands as text, has each reported result written to
 * the database and to the shared command list, or has its photo body stored as a file.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The handler EsslServlet runs for every device request (a request with SN). It chooses by path:
 * ".../getrequest" polls the pending commands, ".../devicecmd" reports their results, and any
 * other path (".../cdata") exchanges options and logs through ProcessCData1, or uploads a photo
 * when a POST names the photo table. Every path first runs the device validity check.
 */
public class ProcessDeviceMessage extends ProcessDeviceRequest implements Callable<String> {

	public ProcessDeviceMessage(EsslDBConnection oEsslDBConnection, HttpServletRequest oRequest, HttpServletResponse oResponse, ServletContext oServletContext, Queue<Device> oDeviceLinkedList, Queue<DeviceCommand> oDeviceCommandLinkedList)
	{
		super(oEsslDBConnection, oRequest, oResponse, oServletContext, oDeviceLinkedList, oDeviceCommandLinkedList);
	}

	@Override
	public String call()
	{
		ProcessRequest();
		return "Done";
	}

	@Override
	public void ProcessRequest()
	{
		// Lower-casing makes the routing below case-insensitive, so "/iclock/GetRequest" still
		// matches "getrequest".
		String strRequestURI = GetRequest().getRequestURI().toLowerCase();
		String strTable = GetRequest().getParameter("table");

		// A GET with table=ATTPHOTO, or a POST without a table parameter, goes to ProcessCData1.
		if(!strRequestURI.contains("getrequest") && !strRequestURI.contains("devicecmd") && !(GetRequest().getMethod().equalsIgnoreCase("POST") && strTable != null && strTable.toUpperCase().contains("PHOTO")))
		{
			// options and logs: ProcessCData1 runs the validity check itself
			new ProcessCData1(GetDBConnection(), GetRequest(), GetResponse(), GetServletContext(), GetDeviceList(), GetDeviceCommandsList()).ProcessRequest();
			return;
		}

		// Read before the try, so a request reaching this point must carry SN.
		String strSerialNumber = GetRequest().getParameter("SN").trim();
		try
		{
			SetResponseHeader();

			// A false result ends the request with a redirect and no body.
			if(!UpdateDeviceLastPing(strSerialNumber))
			{
				GetResponse().sendRedirect("aaaaaaaaaaa.aspx");
				return;
			}

			PrintWriter out = GetResponse().getWriter();
			if(strRequestURI.contains("getrequest"))
			{
				out.write(GetDeviceCommandsText(strSerialNumber));
			}
			else if(strRequestURI.contains("devicecmd"))
			{
				UpdateDeviceCommands(FileUtility.CopyFromInputStream(GetRequest().getInputStream(), EPushServerConstants.CON_FILE_ENCODING_UTF8));
				out.write("OK\r");
			}
			else
			{
				out.write(ProcessDevicePhoto(strSerialNumber) ? "OK\r" : "Error Occured\r");
			}
			out.flush();
			out.close();
		}
		catch(Exception oException)
		{
			// The redirect is only attempted, and its own failure is ignored, so nothing more
			// happens after this log entry.
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceRequest.ProcessDeviceMessage>>ProcessRequest>>Exception>>" + GetRequest().getRequestURI(), oException);
			try
			{
				GetResponse().sendRedirect("aaaaaaaaaaa.aspx");
			}
			catch (Exception oInnerException) { }
		}
	}

	// "C:<DeviceCommandId>:<DeviceCommand>" for each PENDING command of the device, or "OK"
	private String GetDeviceCommandsText(String strSerialNumber)
	{
		EsslErrorObj oErrorObj = new EsslErrorObj();
		ArrayList<DeviceCommand> arrDeviceCommands = new ArrayList<DeviceCommand>();
		// Errors from the lookup stay in oErrorObj and are not checked, so a failed lookup yields
		// the plain "OK" reply.
		GetServiceManagement().GetDeviceCommandsBySerialNumber(strSerialNumber, arrDeviceCommands, oErrorObj);

		StringBuilder strResponse = new StringBuilder();
		for(DeviceCommand oDeviceCommand : arrDeviceCommands)
		{
			// Each command sent is also handed to SetDeviceCommands. Example: commands 5 "REBOOT"
			// and 6 "INFO" give "C:5:REBOOT\rC:6:INFO\r".
			SetDeviceCommands(oDeviceCommand);
			strResponse.append("C:" + oDeviceCommand.GetDeviceCommandId() + ":" + oDeviceCommand.GetDeviceCommand() + '\r');
		}
		return strResponse.length() > 0 ? strResponse.toString() : "OK\r";
	}

	// one line "ID=<id>&Return=<code>&CMD=<name>" per executed command; Return 0 is a success
	private void UpdateDeviceCommands(String strData)
	{
		// One execution time is shared by every result line in this body.
		String strExecutionDate = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL).format(new java.util.Date());

		// A body starting with a line break yields an empty first line, which is skipped because
		// it has no ID.
		for(String strLine : Pattern.compile("[\r\n]+").split(strData))
		{
			String strId = "";
			String strReturn = "";
			// Unknown fields such as CMD are ignored. "ID=12&Return=0&CMD=INFO" gives id 12 and
			// SUCCESS. "Return=-1002", or no Return field at all, gives FAILURE.
			for(String strField : strLine.trim().split("&"))
			{
				if(strField.startsWith("ID="))
				{
					strId = strField.substring(3).trim();
				}
				else if(strField.startsWith("Return="))
				{
					strReturn = strField.substring(7).trim();
				}
			}

			if(!strId.equals(""))
			{
				EsslErrorObj oErrorObj = new EsslErrorObj();
				// A non-numeric ID throws. ProcessRequest then logs and redirects, and later lines
				// are not applied.
				long lDeviceCommandId = Long.parseLong(strId);
				String strStatus = strReturn.equals("0") ? "SUCCESS" : "FAILURE";
				GetServiceManagement().UpdateDeviceCommandStatus(lDeviceCommandId, strStatus, strExecutionDate, oErrorObj);
				// The cached command list is updated after the database row.
				UpdateDeviceCommandById(lDeviceCommandId, strStatus);
			}
		}
	}

	// the raw body becomes a FILETYPE03 file for the photo worker, which reads it as ISO-8859-1
	private boolean ProcessDevicePhoto(String strSerialNumber) throws Exception
	{
		Device oDevice = GetDeviceBySerialNumber(strSerialNumber);
		String strPhotoStamp = GetRequest().getParameter("Stamp");
		byte[] arrBytes = GetBytesFromRequest(GetRequest());

		// Any of these cases makes ProcessRequest reply "Error Occured" and writes no file.
		if(oDevice == null || strPhotoStamp == null || strPhotoStamp.trim().equals("") || arrBytes.length == 0)
		{
			return false;
		}
		strPhotoStamp = strPhotoStamp.trim();

		String strFileName = GetFileName(EsslApplicationConfiguration.GetFileDirectory(), EsslApplicationConfiguration.GetFileType03(), "txt", strPhotoStamp, oDevice);
		// The suffix is added to the name already changed, so "x.txt" becomes "x_0.txt" and then
		// "x_0_1.txt".
		for(int nIndex = 0; FileUtility.Exists(strFileName, false); nIndex++)
		{
			strFileName = strFileName.replaceAll("\\.txt$", "_" + nIndex + ".txt");
		}

		// the bytes are stored unchanged: ISO-8859-1 maps every byte to one character
		FileOutputStream oFileOutputStream = new FileOutputStream(FileUtility.CreateFile(strFileName, false));
		try
		{
			oFileOutputStream.write(arrBytes);
		}
		finally
		{
			oFileOutputStream.close();
		}

		// The stamp and log date change only after the file has been written and closed.
		UpdateDevicePhotoStampBySerialNumber(strSerialNumber, strPhotoStamp);
		UpdateDeviceLastLogDate(strSerialNumber);
		return true;
	}
}
