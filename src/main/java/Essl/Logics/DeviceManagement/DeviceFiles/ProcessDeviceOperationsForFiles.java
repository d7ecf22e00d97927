package Essl.Logics.DeviceManagement.DeviceFiles;

import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * @ This class process all the files 
 * 
 */
public class ProcessDeviceOperationsForFiles extends DeviceManagementBL implements Callable
{	
	private Queue<Device> m_oDeviceLinkedList	=	null;
	private ArrayList<File> m_arrProcessFiles	=	null;
	private String  m_strErrorDirectoryPath		=	"";
	private String  m_strDeviceFileProcessedPath	=	"";
	private String  m_strLogImagePath	=	"";
	private int		m_nLoopIndex				=	0;
	private int		m_nStoreLogs				=	0;
	private int		m_nStoreLogType				=	0;
	private String 	m_strCharset	=	"";
	
	public ProcessDeviceOperationsForFiles( EsslDBConnection oEsslDBConnection,int nStoreLogs,int nStoreLogType,
			Queue<Device> oDeviceLinkedList, ArrayList<File> arrProcessFiles,
			String strErrorDirectoryPath, String strDeviceFileProcessedPath,
			String strLogImagePath, String strCharset,int nLoopIndex)
	{
		super(oEsslDBConnection);
		m_nStoreLogs				=	nStoreLogs;
		m_nStoreLogType				=	nStoreLogType;
		m_oDeviceLinkedList			=	oDeviceLinkedList;
		m_arrProcessFiles			=	arrProcessFiles;
		m_strErrorDirectoryPath		=	strErrorDirectoryPath;		
		m_strDeviceFileProcessedPath	=	strDeviceFileProcessedPath;
		m_strLogImagePath		=	strLogImagePath;
		m_nLoopIndex		=	nLoopIndex;
		m_strCharset = strCharset;
	}//End Constructor
		
	@Override
	public void ProcessRequest() {
	
	}//End ProcessRequest
	
	protected int GetStoreLogs()
	{
		return m_nStoreLogs;
	}//End protected int GetStoreLogs()
	
	protected int GetStoreLogType()
	{
		return m_nStoreLogType;
	}//End protected int GetStoreLogType()
	
	protected Queue<Device> GetDeviceList()
	{
		return m_oDeviceLinkedList;
	}//End protected Queue<Device> GetDeviceList()
	
	@Override
	public String call() throws Exception
	{
		ProcessDeviceStampInfo[] arrProcessDeviceStampInfo	=	null;
		
		try
		{
			if ((m_arrProcessFiles != null) && (m_arrProcessFiles.size() > 0))
			{
				arrProcessDeviceStampInfo	=	new ProcessDeviceStampInfo[m_arrProcessFiles.size()];
				
				for (int nFileIndex=0; nFileIndex < m_arrProcessFiles.size(); nFileIndex++)
				{
					File oDeviceFile	=	m_arrProcessFiles.get(nFileIndex);
					
					if (oDeviceFile != null)
					{
						// Slots line up with list positions. A null file leaves a null slot, which
						// later steps skip.
						arrProcessDeviceStampInfo[nFileIndex]	=   new ProcessDeviceStampInfo(oDeviceFile,m_strCharset);
					}//if (oDeviceFile != null)
				}//for (int nFileIndex=0; nFileIndex < m_arrProcessFiles.size(); nFileIndex++)
				
				//Update all the data to Database
				UpdateFileInfoToDB(arrProcessDeviceStampInfo);
			}//if ((m_arrProcessFiles != null) && (m_arrProcessFiles.size() > 0))
		}//try
		finally
		{
			// Runs even on exception. Dropping the list means a second call on this instance does
			// no work and still returns "Done".
			arrProcessDeviceStampInfo	=	null;
			
			//Clear ArrayList
			m_arrProcessFiles	=	null;
		}//finally
		
		// Returned whether or not any file was handled.
		return "Done";
	}//public String call()
	
	/**
	 * @This method updates the File Info to Database
	 * @param arrProcessDeviceStampInfo
	 */
	private void UpdateFileInfoToDB(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo)
	{
		boolean					bValid				=	false;
		EsslErrorObj	  oErrorObj		=	new EsslErrorObj();
		
		ProcessDeviceStampInfo	oProcessDeviceStampInfo	=	null;
		
		if ((arrProcessDeviceStampInfo != null) && (arrProcessDeviceStampInfo.length > 0))
		{
			oProcessDeviceStampInfo	=	arrProcessDeviceStampInfo[0];
	
			//	Here, 1st Check is : For Device Settings File, 2nd Check is : For Transaction Log File, 3rd Check is : Photographer img
			if ((oProcessDeviceStampInfo != null) && (oProcessDeviceStampInfo.GetFileName().startsWith(EsslApplicationConfiguration.GetFileType01() + "_")))
			{
				if (GetServiceManagement().IsValidConnection())
				{
					bValid	=	GetServiceManagement().ProcessDeviceOpStampForFilesAll(GetDeviceList(),arrProcessDeviceStampInfo,oErrorObj);
					
				}//if (GetServiceManagement().IsValidConnection())
				
			}//if ((oProcessDeviceStampInfo != null) && (oProcessDeviceStampInfo.GetFileName().startsWith(GetFileType01() + "_")))
			else if ((oProcessDeviceStampInfo != null) && (oProcessDeviceStampInfo.GetFileName().startsWith(EsslApplicationConfiguration.GetFileType02() + "_")))
			{
				if (GetServiceManagement().IsValidConnection())
				{
					bValid	=	GetServiceManagement().ProcessDeviceTransactionStampForFilesAll(GetDeviceList(),arrProcessDeviceStampInfo,oErrorObj);
					
				}//if (GetServiceManagement().IsValidConnection())
				
			}//else if ((oProcessDeviceStampInfo != null) && (oProcessDeviceStampInfo.GetFileName().startsWith(GetFileType02() + "_")))
			else if ((oProcessDeviceStampInfo != null) && (oProcessDeviceStampInfo.GetFileName().startsWith(EsslApplicationConfiguration.GetFileType03() + "_")))
			{
				if (GetServiceManagement().IsValidConnection())
				{
					bValid	=	GetServiceManagement().ProcessDevicePhotoStampForFilesAll(GetDeviceList(),arrProcessDeviceStampInfo, m_strLogImagePath , oErrorObj);	
				}//if (GetServiceManagement().IsValidConnection())
			}//else if ((oProcessDeviceStampInfo != null) && (oProcessDeviceStampInfo.GetFileName().startsWith(GetFileType03() + "_")))

		}//if ((arrProcessDeviceStampInfo != null) && (arrProcessDeviceStampInfo.length > 0))
		 
		// If the connection check fails, no prefix matches, or the handler returns false, nothing
		// is moved or deleted, so the files stay for a later pass.
		if (bValid)
		{
			UpdateFileInfoAfterDB(arrProcessDeviceStampInfo);
		}//if (bValid)
	}//End private void UpdateFileInfoToDB(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo)

	/**
	 * @This method updates or perform an action after updating the data to Device or Database  
	 * @param arrProcessDeviceStampInfo
	 */
	private void UpdateFileInfoAfterDB(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo)
	{
		ProcessDeviceStampInfo	oProcessDeviceStampInfo	=	null;
		
		for (int nIndex=0; nIndex<arrProcessDeviceStampInfo.length; nIndex++)
		{
			oProcessDeviceStampInfo	=	arrProcessDeviceStampInfo[nIndex];
			
			if (oProcessDeviceStampInfo != null) 
			{
				//To check whether the File data is valid or not
				if (oProcessDeviceStampInfo.GetIsProcessStarted())
				{
					if ((oProcessDeviceStampInfo.GetError().GetMessage().equals("")) && (oProcessDeviceStampInfo.GetProcessed()))
					{
						// Successful files are kept in the processed folder only when StoreLogs is
						// 1 and StoreLogType is 2 or 3. Any other setting deletes them.
						if ((1 == GetStoreLogs()) && (2 == GetStoreLogType() || 3 == GetStoreLogType()))
						{
							FileUtility.MoveFile(m_strDeviceFileProcessedPath, oProcessDeviceStampInfo.GetFile());
						}//if ((1 == GetStoreLogs()) && (2 == GetStoreLogType() || 3 == GetStoreLogType()))
						else 
						{
							FileUtility.DeleteFile(oProcessDeviceStampInfo.GetFile());
						}//else
					}//if ((oProcessDeviceStampInfo.GetError().GetMessage().equals("")) && (oProcessDeviceStampInfo.GetProcessed()))
					else
					{
						// Failed files are logged and recorded, then moved to the error folder,
						// whatever the file type.
						ErrorOccured(oProcessDeviceStampInfo.GetError(),oProcessDeviceStampInfo.GetFileData(),
								oProcessDeviceStampInfo.GetDeviceSerialNumber(),"ProcessDeviceTransactionStamp");
						FileUtility.MoveFile(m_strErrorDirectoryPath, oProcessDeviceStampInfo.GetFile());
					}//else
				}//if (oProcessDeviceStampInfo.GetIsProcessStarted())
				
			}//if (oProcessDeviceStampInfo != null)
			
		}//End for (int nIndex=0; nIndex<arrProcessDeviceStampInfo.length; nIndex++)
	}//End private void UpdateFileInfoAfterDB(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo)
	
	/**
	 * @This method deals with the error occurred during this process 
	 * @param oErrorObj
	 * @param strData
	 * @param strSerialNumber
	 * @param strSource
	 * @return boolean 
	 */
	public boolean ErrorOccured(EsslErrorObj oErrorObj, String strData ,String strSerialNumber, String strSource)
	{
		DateFormat 		oDateFormat		= null;
		boolean		bValid		  = false;
		String		strCreateDate	= "";
		
		EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceOperationsForFiles>>ProcessDeviceOperations>>[" + strSerialNumber + "]ErrorOccured>>" + oErrorObj.GetMessage());
		
		// Messages containing "PRIMARY KEY" are logged only. They are not stored as device errors
		// and the method returns false.
		if (oErrorObj.GetMessage().contains("PRIMARY KEY")) 
		{
			return false;
		}//if (oErrorObj.GetMessage().contains("PRIMARY KEY"))

		if (!oErrorObj.GetMessage().equals("")) 
		{
			// A new formatter per call, so no SimpleDateFormat instance is shared between threads.
			oDateFormat		= 	new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
			// Time of recording, not the time the file was read.
			strCreateDate	=	oDateFormat.format(new Date(new java.util.Date().getTime()));
 
			if (GetServiceManagement().IsValidConnection()) 
			{
				 GetServiceManagement().AddDeviceErrorMessage(strSerialNumber,oErrorObj.GetMessage(),strData,strCreateDate,oErrorObj);
			}//if (GetServiceManagement().IsValidConnection())

			// True for any non-empty message, even when the connection check failed and nothing
			// was stored.
			bValid	  	= true;
		}//if (!oErrorObj.GetMessage().equals(""))
		else
		{
			bValid	= false;
		}//else
		
	    return bValid;	
	}//End public boolean ErrorOccured(EsslErrorObj oErrorObj, String strData ,String strSerialNumber, String strSource)
	
}//End public class ProcessDeviceOperationsForFiles extends DeviceManagementBL implements Callable
