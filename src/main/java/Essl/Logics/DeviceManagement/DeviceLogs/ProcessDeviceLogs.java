/*
 * Runs as a Callable worker that loops without end. On each pass it pulls a batch of device logs
 * through GetServiceManagement().GetDeviceLogs into slots, one more slot than the thread count,
 * and hands each filled slot to a ProcessDeviceLogsBatch task. The tasks run on a new fixed thread
 * pool, and the pass waits for that pool before pulling again. The constructor replaces counts and
 * times that are not positive with defaults, and the getters pass these settings, the device queue
 * and the store settings to every batch. The loop sleeps when no data comes back and stops on an
 * invalid connection or an interrupt.
 */
package Essl.Logics.DeviceManagement.DeviceLogs;

import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.DeviceLogsComparator;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ProcessDeviceLogs extends DeviceManagementBL implements Callable
{
	/**
	 * The same queue object is passed to every batch task and is never copied here.
	 */
	private Queue<Device> 	m_oDeviceLinkedList		= null;
	private int		 		m_nThreadCount 			= 1;
	private long			m_lRecordsForProcessing	= 1000;
	private long			m_lProcessSleepTime		= 1000;
	private int 			m_nStoreLogs			= 0;
	private int 			m_nStoreLogType			= 0;
	
	public ProcessDeviceLogs( EsslDBConnection 	oEsslDBConnection, int nStoreLogs, int nStoreLogType,  Queue<Device> oDeviceLinkedList, int nThreadCount,  long lRecordsForProcessing, long lProcessSleepTime ) 
	{
		super( oEsslDBConnection );
		
		m_nStoreLogs		= nStoreLogs;
		m_nStoreLogType		= nStoreLogType;
		
		m_oDeviceLinkedList 		= oDeviceLinkedList;
		
		// Values of zero or less fall back to one thread.
		if(nThreadCount > 0)
			m_nThreadCount 		= nThreadCount;
		else
			m_nThreadCount =  1;
		
		if( lRecordsForProcessing > 0)
			m_lRecordsForProcessing = lRecordsForProcessing;
		else
			m_lRecordsForProcessing = 1000;// Records should not be 0
		
		if( lProcessSleepTime > 0 )
			m_lProcessSleepTime = lProcessSleepTime;
		else
			m_lProcessSleepTime = 1000;// Time should not be 0, Atleast 1 sec is kept
	}
	
	@Override
	public void ProcessRequest( ) 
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
	
	protected int GetThreadCount()
	{
		return m_nThreadCount;
	}
	
	protected long GetRecordsForProcessing()
	{
		return m_lRecordsForProcessing;
	}
	
	protected long GetProcessSleepTime()
	{
		return m_lProcessSleepTime;
	}
	
	/**
	 * Returns "Done" only after ProcessDeviceLogs leaves its loop.
	 */
	@Override
	public String call() 
	{
		ProcessDeviceLogs( );
		return "Done";
	}

	private void ProcessDeviceLogs( )
	{
		boolean				bDataPresent				= false;
		EsslErrorObj 		oErrorObj					= null;
		
		// Loops forever. The exits are an invalid connection and an interrupt, and any
		// other exception is logged before the next pass.
		while(true)
		{
			try
			{
				// A new error object on each pass is shared by every batch task of that pass.
				oErrorObj					= new EsslErrorObj( );
				
				// Has one row more than the thread count, with each row holding [log ids, logs].
				// The loop and the pool below are sized to match.
				Object					arrLogObject[][]			= new Object[ GetThreadCount( ) + 1 ][ 2 ];
				// Total records asked for in one pass. Example: 1000 per thread with 4 threads
				// asks for 4000.
				long 					lRecordsForProcessing 		= GetRecordsForProcessing( ) * GetThreadCount( );
				
				bDataPresent				= false;
				
				// An invalid connection ends the loop for good, and call() then returns.
				if( !GetServiceManagement( ).IsValidConnection( ) )
				{
					break;
				}
				
				bDataPresent				= GetServiceManagement( ).GetDeviceLogs( arrLogObject, lRecordsForProcessing, GetThreadCount( ), oErrorObj );
				
				if			( bDataPresent )
				{
					// A new pool is made on each pass, sized to the thread count plus one to match
					// the number of slots.
					ExecutorService										executorService_Main 	= Executors.newFixedThreadPool(  GetThreadCount() + 1 );
					Collection<Future>									arrFutureCollection 	= new HashSet<Future>( );
					LinkedList<DeviceLogs> 								oList_MainDeviceLogs	= new LinkedList<DeviceLogs>( );
					
					for( int nIndex = 0; nIndex <= GetThreadCount(); nIndex++ )
					{
						//Create linked list to check the duplicate logs which may be created in other threads
						LinkedList<DeviceLogs> 							arrDeviceLogsForIndex 	= new LinkedList<DeviceLogs>( );
						// The copy is taken before this slot's logs are added, so slot n sees only
						// the logs from earlier filled slots of the same pass.
						arrDeviceLogsForIndex.addAll( oList_MainDeviceLogs );
						
						Object[] oObject	= arrLogObject[ nIndex ];
						
						if( oObject != null )
						{
							@SuppressWarnings("unchecked")
							List<String>	 				arrDeviceLogIds 	= (List<String>) arrLogObject[ nIndex ][ 0 ];
							@SuppressWarnings("unchecked")
							LinkedList<DeviceLogs> 			arrDeviceLogs		= (LinkedList<DeviceLogs>) arrLogObject[ nIndex ][ 1 ];
							
							// An empty or missing slot starts no task and adds nothing for the
							// later slots to compare against.
							if( arrDeviceLogIds == null || arrDeviceLogs == null || arrDeviceLogIds.size( ) <= 0 || arrDeviceLogs.size( ) <= 0 )
							{
								continue;
							}
							
							//Sort the device logs
							Collections.sort( arrDeviceLogs, new DeviceLogsComparator( ) );
							
							oList_MainDeviceLogs.addAll( arrDeviceLogs );
							
							Callable<String> 		oCallable 		= new ProcessDeviceLogsBatch( GetDBConnection( ), GetStoreLogs( ), GetStoreLogType( ), GetDeviceList( ), arrDeviceLogsForIndex, arrDeviceLogIds, arrDeviceLogs, nIndex, oErrorObj );
						
							arrFutureCollection.add( executorService_Main.submit( oCallable ) );
						}
					}
					
					executorService_Main.shutdown( );
					// Waits up to 30 minutes. The boolean result is not checked, so the next pass
					// can start while tasks from this one are still running.
					executorService_Main.awaitTermination( 30 , TimeUnit.MINUTES );
				}
				else
				{
					//Wait till there is any log record.
					Thread.sleep( GetProcessSleepTime( ) );
				}
			}
			catch (InterruptedException oException) 
			{
				// An interrupt, e.g. from an executor that is shut down, ends the task.
				break;
			}
			catch (Exception oException) 
			{
				EsslLogger.WriteLog( "Essl.Logics.DeviceManagement.DeviceLogs.ProcessDeviceLogs>>ProcessDeviceLogs>>Exception>>", oException );
			}
		}
		
	}
}
