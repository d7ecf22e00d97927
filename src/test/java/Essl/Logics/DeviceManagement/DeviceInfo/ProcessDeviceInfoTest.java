package Essl.Logics.DeviceManagement.DeviceInfo;

import static org.junit.Assert.assertTrue;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;

import Essl.AppServer;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.DeviceManagement.ServiceManagement;
import beltaBex.EsslErrorObj;

public class ProcessDeviceInfoTest {

	// the stamps and last ping kept in memory are written back to Devices every interval
	@Test
	public void WritesInMemoryDeviceInfoBack() throws Exception {
		AppServer.BaseUrl();
		AppServer.Execute("INSERT INTO Devices (DeviceSName, SerialNumber, TransactionStamp, OpStamp, LastPing) VALUES ('Info', 'INFOSN1', '5', '7', '2023-01-02 03:04:05')");
		// the queue as the servlet fills it for a device (AddDevice); a refused device leaves the servlet's own queue at once
		Queue<Device> oDevices = new ConcurrentLinkedQueue<Device>();
		Device oDevice = new ServiceManagement(AppServer.DBConnection()).GetDeviceInfoBySerialNumber("INFOSN1", new EsslErrorObj());
		oDevices.add(oDevice);
		AppServer.StartWorker(new ProcessDeviceInfo(AppServer.DBConnection(), oDevices, 200));

		oDevice.SetTransactionStamp("42");
		AppServer.Execute("UPDATE Devices SET OpStamp = '999', LastPing = '2020-01-01 00:00:00' WHERE SerialNumber = 'INFOSN1'");
		assertTrue(AppServer.WaitFor("42 7 2023-01-02 03:04:05", "SELECT CONCAT(TransactionStamp, ' ', OpStamp, ' ', LastPing) FROM Devices WHERE SerialNumber = 'INFOSN1'"));
	}
}
