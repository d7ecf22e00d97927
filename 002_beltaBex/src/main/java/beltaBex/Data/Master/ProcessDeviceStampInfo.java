package beltaBex.Data.Master;

import beltaBex.Data.Common.ErrorObj;
import beltaBex.EsslLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Wraps one device file. The file name is split on underscores to get the stamp and serial number,
 * and the body is read and split into lines.
 */
public class ProcessDeviceStampInfo extends MasterData {
	
	private ErrorObj m_oErrorObj = new ErrorObj();
	public static final String TEXT_FIND    = "\n";
	public static final String TEXT_REPLACE = "\r\n";	    

	private File m_oFile = null;
	private String m_strSerialNumber = "";
	private String m_strFileName = "";
	private String m_strStamp = "";
	private String m_strData = "";
	private String m_strCheckData = "";
	private int m_nDeviceId = -1;
	private boolean m_bProcessed = false;
	private boolean m_bIsProcessStarted = false;
	private StringTokenizer m_arrLogData = null;
	
	public ProcessDeviceStampInfo(File oFile)
	{
		SetDeviceStampInfo(oFile);
	}

	public void SetDeviceStampInfo(File oFile)
	{
		m_oFile = oFile;
		
		if(m_oFile != null)
		{
			m_strFileName = m_oFile.getName();
			String[] arrFileInfo = null;
			Pattern oPattern = Pattern.compile("_");
			arrFileInfo = oPattern.split(m_strFileName, 0);	
			// At least four underscore parts are needed. For example, "x_12_ABC_1.txt" gives stamp
			// "12" and serial "ABC", and part 0 and parts after index 2 are ignored. With fewer
			// parts both stay empty, the file is not read, and GetLogData returns null.
			if(arrFileInfo != null && arrFileInfo.length > 3)
			{
				m_strStamp = arrFileInfo[1].trim();
				m_strSerialNumber = arrFileInfo[2].trim();
				SetFileData(oFile);
			}
		}
	}

    private void SetFileData(File oFile)
    {
        try
        {
			FileInputStream oFileInputStream = new FileInputStream(oFile);
			// The content is trimmed, and the check copy holds the same string.
			m_strData = IOUtils.toString(oFileInputStream).trim();
			m_strCheckData = m_strData;
			oFileInputStream.close();
		}catch(Exception oException)
		{
			// After a failed read the data stays empty, and SetLogData below still builds an empty
			// tokenizer.
			EsslLogger.WriteLog("beltaBex.Data.Master.ProcessDeviceStampInfo>>SetFileData>>Exception>>", oException);
		}        
        
        SetLogData(m_strData);
    }

    private void SetLogData(String strData)
    {
        try
        {
			if (strData!=null && !strData.equals("") )
			{				
                strData = strData.replaceAll("\n", "\r\n");
				// CR and LF are both delimiters, and StringTokenizer skips empty tokens.
				// "a\r\n\r\nb" yields only "a" and "b", so blank lines never appear.
				m_arrLogData = new StringTokenizer(strData, "\r\n");				
			}
			else
			{
				m_arrLogData = new StringTokenizer("");
			}
        }catch(Exception oException)
        {
			EsslLogger.WriteLog("beltaBex.Data.Master.ProcessDeviceStampInfo>>SetLogData>>oException>>" + oException.toString());
        }
    }

    /**
     * Returns the single shared tokenizer, so reading from it advances it for every caller.
     */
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
	
	public String GetStampData()
	{
		return m_strData;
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
	
	public void SetError(ErrorObj oErrorObj)
	{
		m_oErrorObj = oErrorObj;
	}
	
	public ErrorObj GetError()
	{
		return m_oErrorObj;
	}
}
