/*
 * Runs one batch of device log processing as a Callable. The constructor captures the store
 * settings, the device queue, the log lists and the log ids. call then hands all of them, with a
 * fresh error object, to the service management's ProcessDeviceLogs. Any error message from that
 * run is logged with the batch index and copied into the caller's error object, and call always
 * returns "Done".
 */
package Essl.Logics.DeviceManagement.DeviceLogs;

import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * One slot of ProcessDeviceLogs: moves its staged logs to the monthly tables, archives and deletes
 * them, in one transaction (ServiceManagement.ProcessDeviceLogs).
 */
public class ProcessDeviceLogsBatch extends DeviceManagementBL implements Callable<String>
{
	private int						m_nStoreLogs			= 0;
	private int						m_nStoreLogType			= 0;
	/**
	 * These references are stored as given, not copied, so the queue and lists are the same
	 * objects that the caller passed in.
	 */
	private Queue<Device>			m_oDeviceLinkedList		= null;
	private LinkedList<DeviceLogs>	m_arrMainDeviceLogs		= null;	// logs of the slots before this one
	private List<String>			m_arrDeviceLogIds		= null;
	private LinkedList<DeviceLogs>	m_arrDeviceLogs			= null;	// logs of this slot
	private int						m_nIndex				= 0;
	private EsslErrorObj			m_oErrorObj				= null;

	public ProcessDeviceLogsBatch( EsslDBConnection oEsslDBConnection, int nStoreLogs, int nStoreLogType, Queue<Device> oDeviceLinkedList, LinkedList<DeviceLogs> arrMainDeviceLogs, List<String> arrDeviceLogIds, LinkedList<DeviceLogs> arrDeviceLogs, int nIndex, EsslErrorObj oErrorObj )
	{
		super( oEsslDBConnection );

		m_nStoreLogs		= nStoreLogs;
		m_nStoreLogType		= nStoreLogType;
		m_oDeviceLinkedList	= oDeviceLinkedList;
		m_arrMainDeviceLogs	= arrMainDeviceLogs;
		m_arrDeviceLogIds	= arrDeviceLogIds;
		m_arrDeviceLogs		= arrDeviceLogs;
		m_nIndex			= nIndex;
		m_oErrorObj			= oErrorObj;
	}

	/**
	 * Empty, because this class does its work only through call.
	 */
	@Override
	public void ProcessRequest( )
	{

	}

	@Override
	public String call( )
	{
		// A fresh error object collects this run's result, so the caller's object is written only
		// when this run reports a non-empty message.
		EsslErrorObj oErrorObj = new EsslErrorObj( );

		GetServiceManagement( ).ProcessDeviceLogs( m_nStoreLogs, m_nStoreLogType, m_arrMainDeviceLogs, m_arrDeviceLogs, m_arrDeviceLogIds, m_oDeviceLinkedList, oErrorObj );

		if ( !oErrorObj.GetMessage( ).equals( "" ) )
		{
			EsslLogger.WriteLog( "Essl.Logics.DeviceManagement.DeviceLogs.ProcessDeviceLogsBatch>>call>>[" + m_nIndex + "]>>" + oErrorObj.GetMessage( ) );
			m_oErrorObj.SetMessage( oErrorObj.GetMessage( ) );
		}
		return "Done";
	}
}
