package Essl.Logics.DeviceManagement.DeviceInfo;

import Essl.Logics.Data.Master.Device;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.util.Queue;
import java.util.concurrent.Callable;

public class ProcessDeviceInfo extends DeviceManagementBL implements
		Callable {

	private Queue<Device> m_oDeviceLinkedList = null;
	private long m_lSleepTime = 0;

	public ProcessDeviceInfo(EsslDBConnection oEsslDBConnection, Queue<Device> oDeviceLinkedList,long lSleepTime) {
		super(oEsslDBConnection);
		m_oDeviceLinkedList = oDeviceLinkedList;
		m_lSleepTime = lSleepTime;
	}

	@Override
	public void ProcessRequest() {

	}// End ProcessRequest

	@Override
	public String call() {
		ProcessDeviceInfo();
		// Returns only after the connection check has failed or the task was interrupted.
		return "Done";
	}// End public String call()

	/*
	 * This method process all the device Info
	 */
	private void ProcessDeviceInfo() {
		// Stops when the connection check fails or an interrupt ends the sleep. Other exceptions
		// are logged and the loop goes on.
		while (true) {
			// An exception before the sleep skips it, so the next pass runs at once.
			try {
				EsslErrorObj oError = new EsslErrorObj();
				if (GetServiceManagement().IsValidConnection()) {
					GetServiceManagement().ProcessAllDeviceInfo(m_oDeviceLinkedList,oError);
				} else {
					 break;
				}// else

				Thread.sleep(m_lSleepTime);
				System.gc();
			} catch (InterruptedException oException) {
				// An interrupt, e.g. from an executor that is shut down, ends the task.
				break;
			} catch (Exception oException) {
				EsslLogger
						.WriteLog("Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceFiles>>ProcessDeviceFiles>>Exception>>"
								+ oException.toString());
			}// catch (Exception oException)
		}// while (true)
	}// End private void ProcessDeviceInfo()
}// End public class ProcessDeviceInfo extends DeviceManagementBL implements
	// Callable
