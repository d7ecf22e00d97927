/*
 * Repeatedly scans the device file folder for matching .txt files and hands them to parallel
 * worker tasks. Each pass sorts the matches newest first, keeps at most the configured file count,
 * and splits them into groups. ProcessDeviceArrayFiles starts one ProcessDeviceOperationsForFiles
 * task per group and waits for them before the next scan begins. Every task receives the same
 * device queue, the store-log settings, the charset and the error, processed and log-image paths
 * resolved through the servlet context.
 */
package Essl.Logics.DeviceManagement.DeviceFiles;

import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class ProcessDeviceFiles extends DeviceManagementBL implements Callable 
{   //variables declaration
	/**
	 * The same queue instance is passed to every file task of every pass.
	 */
	private Queue<Device> m_oDeviceLinkedList = null;	
    private ServletContext m_oServletContext = null;	 
    private String m_strFileNameFilter = "";
    /**
     * Upper limit on how many files one pass takes from the folder; the rest wait for later
     * passes.
     */
    private long m_lFileCountForProcess = 0;
    private int m_nStoreLogs = 0;
    private int m_nStoreLogType = 0;
    private String m_strCharset = "";
	
    //************************************************************
    //Parameterized Constructor
    //************************************************************   
	public ProcessDeviceFiles(EsslDBConnection oEsslDBConnection, int nStoreLogs, int nStoreLogType,Queue<Device> oDeviceLinkedList, ServletContext oServletContext, String strFileNameFilter,long lFileCountForProcess, String strCharset)
	{
		super(oEsslDBConnection);
		m_nStoreLogs = nStoreLogs;
		m_nStoreLogType = nStoreLogType;
		m_oServletContext = oServletContext;
		m_strFileNameFilter = strFileNameFilter;	
		m_lFileCountForProcess = lFileCountForProcess;
		m_oDeviceLinkedList = oDeviceLinkedList;
		m_strCharset = strCharset;
	}
	
	@Override
	public void ProcessRequest()
	{
	}
	
	protected int GetStoreLogs()
	{
		return m_nStoreLogs;
	}

	protected int GetStoreLogType()
	{
		return m_nStoreLogType;
	}

	protected Queue<Device> GetDeviceList()
	{
		return m_oDeviceLinkedList;
	}	
		
	
	protected void SetServletContext(ServletContext oServletContext)
	{
		m_oServletContext = oServletContext;
	}

	protected ServletContext GetServletContext()
	{
		return m_oServletContext;
	}

	//************************************************************
	//Method	: call()
	//Purpose	: Process call() interface method while implementing ThreadPool
	//************************************************************
	@Override
	public String call()
	{
		ProcessDeviceFiles();
		return "Done";
	}
	
	//************************************************************
	//Method	: ProcessDeviceFiles()
	//Purpose	: Process the device files
	//************************************************************
	private void ProcessDeviceFiles()
	{
		// A pass that finds files is followed at once by the next one; an empty folder is scanned
		// again after a second.
		while (true)
		{
			try
			{
				// Device Folder
 				File oDeviceFolder = new File(GetDeviceInfoFilePath());
 				 
 				// Accepts only names that begin with m_strFileNameFilter and end in .txt; an empty
 				// filter lets every .txt file through, because every name starts with the empty
 				// string.
 				FilenameFilter oFilenameFilter = new FilenameFilter() 
                {
                    @Override
                    public boolean accept(File oDirectory, String strFileName) 
                    {
                                   // We want to find only .txt files starting with the file name filter
                    	if (strFileName.startsWith(m_strFileNameFilter))
                    	{
                            return strFileName.endsWith(".txt");
                    	}
                    	else
                    	{
                    		return false;
                    	}
                    }
                };
                
                File[] arrFiles = oDeviceFolder.listFiles(oFilenameFilter);
                // listFiles returns null when the folder is not a directory or cannot be read, so
                // that case is handled like an empty folder.
                if (arrFiles != null && arrFiles.length > 0)
                {           
                	 // Newest files come first, so when the count is capped below, the most
                	 // recently modified files are the ones processed.
                	 Arrays.sort(arrFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

                 	long lFileLength = arrFiles.length;
                 	if (lFileLength > m_lFileCountForProcess)
                 	{
                 		lFileLength = m_lFileCountForProcess;
                 	}
                 	
                 	ArrayList<ArrayList> arrListFiles = new ArrayList<ArrayList>();
                 	ArrayList<File> arrProcessFiles = new ArrayList<File>();
                 	long lFileCounter = 0;
                 	for (int nFileIndex = 0; nFileIndex < lFileLength; nFileIndex++)
                 	{
                 		// A group is closed once it holds lFileLength/10 files (integer division).
                 		// With 25 files the threshold is 2, giving twelve groups of two and a
                 		// final group of one. With 10 files the threshold is 1, so each file gets
                 		// its own group.
                 		if (lFileCounter >= (lFileLength/10))
                 		{
                 			arrListFiles.add(arrProcessFiles);
                 			lFileCounter = 0;
                 			arrProcessFiles = new ArrayList<File>();
                 		}
                 		
                 		arrProcessFiles.add(arrFiles[nFileIndex]);
                 		lFileCounter++;
                 	}
                 	
        			// Adding the last Array
        			arrListFiles.add(arrProcessFiles);
                	
                 	ProcessDeviceArrayFiles(arrListFiles);
                }
                else
                {
                	// Only an empty or unreadable folder causes this pause; after a pass that
                	// found files, the next scan starts at once.
                	Thread.sleep(1000);
                }
			}
			catch(Exception oException)
			{
				// An exception ends only the current pass; the loop scans again immediately, with
				// no pause.
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceFiles>>ProcessDeviceFiles>>Exception>>", oException);
			}
		}
	}
	
	//************************************************************
    //Method	: ProcessDeviceArrayFiles()
    //Purpose	: Process each group of files on its own thread
	//************************************************************
	private void ProcessDeviceArrayFiles(ArrayList<ArrayList> arrListFiles) throws Exception
	{
		// The pool has one thread per group plus one, so every group task can start at the same
		// time.
		ExecutorService executorService_Main = Executors.newFixedThreadPool(arrListFiles.size() + 1);
		Collection<Future> arrFutureCollection = new HashSet<Future>();	
		
		//Submitting a task for each group of files
		for(int nIndex = 0;nIndex < arrListFiles.size(); nIndex++)
		{
			ArrayList<File> arrProcessFiles = arrListFiles.get(nIndex);
			// nIndex gives each task the position of its group in the list.
			Callable<String> oCallable = new ProcessDeviceOperationsForFiles(GetDBConnection(), GetStoreLogs(), GetStoreLogType(), GetDeviceList(), arrProcessFiles, GetErrorInfoFilePath(), GetDeviceFileProcessedPath() , GetLogImageDirectory(), m_strCharset, nIndex);
			arrFutureCollection.add(executorService_Main.submit(oCallable));
		}

		
		// Waiting for all groups to complete
		try
		{
			// Waiting for Threads to Execute
			executorService_Main.shutdown();
			// Returns when every task has ended or after 20 minutes, whichever comes first; the
			// outcome is not checked before the next scan.
			executorService_Main.awaitTermination(20, TimeUnit.MINUTES);

		}
		catch (Exception oException)
		{   //Logging the get exception
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceFiles>>ProcessDeviceArrayFiles>>Exception>>", oException);
			throw oException;
		}
		
		System.gc();
	}
	
	
	/**
	 * The configured folder names are resolved to file system paths through the servlet context.
	 */
	private String GetLogImageDirectory()
	{   
		return GetServletContext().getRealPath(EsslApplicationConfiguration.GetLogImageDirectory() + File.separator);
	}
	
	private String GetDeviceInfoFilePath()
	{   
		return GetServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory() + File.separator);
	}

	/**
	 * The processed folder is a subfolder of the device file folder.
	 */
	private String GetDeviceFileProcessedPath()
	{   
		return GetServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory() + File.separator + EsslApplicationConfiguration.GetDeviceProcessedDirectory() + File.separator);
	}	
	
	private String GetErrorInfoFilePath()
	{   
		// The error folder is also a subfolder of the device file folder.
		return GetServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory() + File.separator + EsslApplicationConfiguration.GetFileErrorDirectory() + File.separator);
	}
    
}
