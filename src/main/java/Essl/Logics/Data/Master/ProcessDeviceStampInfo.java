/*
 * Parses a device file whose name holds underscore-separated fields, keeps those fields and reads
 * the file's text so callers can walk it line by line. Building the object, or calling
 * SetDeviceStampInfo, splits the name, reads the file in the chosen charset and splits the text
 * into a line tokenizer. Read errors go into the error object and are not thrown. Callers mark
 * progress through the processed and started flags.
 */
package Essl.Logics.Data.Master;

import Essl.EPushServerConstants;

import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.Utilities.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ProcessDeviceStampInfo extends MasterData
{
	private EsslErrorObj							m_oErrorObj				= new EsslErrorObj();

	public static final int							FILE_TYPE				= 0;
	public static final int							FILE_TYPEID				= 1;
	public static final int							FILE_DEVICEID			= 2;
	public static final int							FILE_SERIALNUMBER		= 3;
	public static final int							FILE_DIRECTION			= 4;
	public static final int							FILE_DATE				= 5;
	public static final String						TAG_SEPAERATOR			= EPushServerConstants.DATA_SEPERATOR;
	public static final String						TEXT_FIND				= "\n";
	public static final String						TEXT_REPLACE			= "\r\n";

	private File									m_oFile					= null;
	private String									m_strSerialNumber		= "";
	private String									m_strFileName			= "";
	private String									m_strStamp				= "";
	private String									m_strFileData			= "";
	private String									m_strCheckData			= "";
	private String									m_strDirection			= "";
	/**
	 * Stays -1 when the name has too few fields or the file is null.
	 */
	private int										m_nDeviceId				= -1;
	private boolean									m_bProcessed			= false;
	private boolean									m_bIsProcessStarted		= false;
	/**
	 * Stays null when the file is null or its name has fewer than four fields, because no read
	 * happens then.
	 */
	private StringTokenizer		m_arrLogData			= null;
	private String									m_strCharset			= EPushServerConstants.CON_FILE_ENCODING_UTF8;

	public ProcessDeviceStampInfo(File file)
	{
		SetDeviceStampInfo(file);
	}

	public ProcessDeviceStampInfo(File file, String strCharset)
	{
		// The charset is set before the read so that the read uses it; a null or blank value keeps
		// UTF-8.
		if (strCharset != null && (!strCharset.trim().equals("")))
		{
			m_strCharset = strCharset;
		}
		SetDeviceStampInfo(file);
	}

	public void SetDeviceStampInfo(File file)
	{
		m_oFile = file;
		if (m_oFile != null)
		{
			m_strFileName = m_oFile.getName();
			Pattern oPattern = Pattern.compile("_");
			// A limit of 0 drops trailing empty parts. For example, "T_S_12_X1_IN" gives stamp
			// "S", the device id from "12" through GetInteger, serial "X1" and direction "IN".
			// With only four parts the direction is "".
			String[] arrFileInfo = oPattern.split(m_strFileName, 0);

			if (arrFileInfo != null && arrFileInfo.length > 3)
			{
				m_strStamp = arrFileInfo[FILE_TYPEID].trim();
				m_nDeviceId = EsslDataFormat.GetInteger(arrFileInfo[FILE_DEVICEID].trim());
				m_strSerialNumber = arrFileInfo[FILE_SERIALNUMBER].trim();
				m_strDirection = arrFileInfo.length > 4 ? arrFileInfo[FILE_DIRECTION].trim() : "";
				SetFileData(file);
			}
		}
	}

	/**
	 * On a read error the error object holds it, the data stays "" and an empty tokenizer is built.
	 */
	private void SetFileData(File file)
	{
		FileInputStream oFileInputStream = null;
		try
		{
			oFileInputStream = new FileInputStream(file);
			m_strFileData = FileUtility.GetStringFromInputStream(oFileInputStream,m_strCharset);
			// On a read failure this line is skipped, so the check data stays "".
			m_strCheckData = m_strFileData;
		}
		catch (Exception ex)
		{
			m_oErrorObj.SetMessage(ex.toString());
		}
		finally
		{
			if (oFileInputStream != null)
			{
				try
				{
					oFileInputStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		SetLogData(m_strFileData);

	}

	private void SetLogData(String strFileData)
	{
		if (strFileData != null && (!strFileData.equals("")))
		{
			// Each "\n" becomes "\r\n". An existing "\r\n" becomes "\r\r\n", which is harmless
			// because every '\r' and '\n' is a separate delimiter and runs of them yield no empty
			// tokens.
			strFileData =  strFileData.replaceAll(TEXT_FIND,TEXT_REPLACE);
			m_arrLogData = new StringTokenizer(strFileData, "\r\n");
		}
		else
		{
			m_arrLogData = new StringTokenizer("");
		}
	}

	public StringTokenizer GetLogData()
	{
		return m_arrLogData;
	}

	public void SetDeviceId(int nDeviceId)
	{
		m_nDeviceId = nDeviceId;
	}

	public int GetDeviceId()
	{
		return m_nDeviceId;
	}

	public String GetDeviceSerialNumber()
	{
		return m_strSerialNumber;
	}

	public String GetDirection()
	{
		return m_strDirection;
	}

	public String GetFileName()
	{
		return m_strFileName;
	}

	public String GetCheckData()
	{
		return m_strCheckData;
	}

	public String GetStamp()
	{
		return m_strStamp;
	}

	public File GetFile()
	{
		return m_oFile;
	}

	public String GetFileData()
	{
		// The raw text is trimmed here, unlike GetCheckData, which returns it untrimmed.
		return m_strFileData.trim();
	}

	public void SetProcessed(boolean bProcessed)
	{
		m_bProcessed = bProcessed;
	}

	public boolean GetProcessed()
	{
		return m_bProcessed;
	}

	public void SetIsProcessStarted(boolean bIsProcessStarted)
	{
		m_bIsProcessStarted = bIsProcessStarted;
	}

	public boolean GetIsProcessStarted()
	{
		return m_bIsProcessStarted;
	}

	public void SetError(EsslErrorObj oErrorObj)
	{
		m_oErrorObj = oErrorObj;
	}

	/**
	 * Only a later SetDeviceStampInfo call reads the file in this charset; text already read stays
	 * as it is.
	 */
	public void SetFileCharset(String strCharset)
	{
		m_strCharset = strCharset;
	}

	public String GetFileCharset()
	{
		return m_strCharset;
	}

	public EsslErrorObj GetError()
	{
		return m_oErrorObj;
	}
}
