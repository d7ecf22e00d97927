package Essl.Logics.DeviceManagement.DeviceLogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import Essl.AppServer;
import Essl.Logics.Data.Master.Device;

public class ProcessDeviceLogsTest {

	private static final String INSERT_LOG = "INSERT INTO DeviceLogs (DeviceId,LogDate,UserId,Direction,DownloadDate,WorkCode,C1,C4,C5,C6,C7) VALUES (?,?,?,'in',NOW(),'0','in','0','1','0','0')";

	// a staged log moves to its month table and the archive, its unknown employee is created, and the web API search shows it
	@Test
	public void StagedLogReachesMonthTableEmployeesAndSearch() throws Exception {
		AppServer.BaseUrl();
		AppServer.Execute("INSERT INTO Devices (DeviceSName, SerialNumber) VALUES ('Gate', 'LOGSN1')");
		String strDeviceId = AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'LOGSN1'");
		AppServer.Execute(INSERT_LOG, strDeviceId, "2023-03-05 09:00:00", "AB120");

		assertTrue(AppServer.WaitFor("0", "SELECT COUNT(*) FROM DeviceLogs WHERE UserId = 'AB120'"));
		assertEquals("1", AppServer.QueryValue("SELECT COUNT(*) FROM DeviceLogs_3_2023 WHERE UserId = 'AB120'"));
		assertEquals("1", AppServer.QueryValue("SELECT COUNT(*) FROM DeviceLogs_Processed WHERE UserId = 'AB120'"));
		assertEquals("[AB, 120]", AppServer.Query("SELECT StringCode, NumericCode FROM Employees WHERE EmployeeCodeInDevice = 'AB120'").get(0).toString());

		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		String strResponse = oClient.Api(302, 30202, nUserId, "CDeviceLogsSearch", nUserId + "##IDS##" + strDeviceId + "##IDS##2023-03-01##IDS##2023-03-31##IDS##0##IDS##0##IDS##1900-01-01 00:00:00");
		assertTrue(strResponse, strResponse.contains("LOGSN1") && strResponse.contains("AB120") && strResponse.contains("2023-03-05 09:00:00"));
	}

	// a punch already in its month table, and one staged twice, are written once; a batch spanning two months fills both; a known employee is not created again
	@Test
	public void DuplicateLogsAreWrittenOnce() throws Exception {
		AppServer.BaseUrl();
		AppServer.Execute(INSERT_LOG, 9, "2023-04-01 08:00:00", "DUP1");
		assertTrue(AppServer.WaitFor("0", "SELECT COUNT(*) FROM DeviceLogs WHERE UserId = 'DUP1'"));
		AppServer.Execute(INSERT_LOG + ",(?,?,?,'in',NOW(),'0','in','0','1','0','0'),(?,?,?,'in',NOW(),'0','in','0','1','0','0')",
				9, "2023-04-01 08:00:00", "DUP1", 9, "2023-05-02 08:00:00", "DUP1", 9, "2023-05-02 08:00:00", "DUP1");

		assertTrue(AppServer.WaitFor("0", "SELECT COUNT(*) FROM DeviceLogs WHERE UserId = 'DUP1'"));
		assertEquals("1", AppServer.QueryValue("SELECT COUNT(*) FROM DeviceLogs_4_2023 WHERE UserId = 'DUP1'"));
		assertEquals("1", AppServer.QueryValue("SELECT COUNT(*) FROM DeviceLogs_5_2023 WHERE UserId = 'DUP1'"));
		assertEquals("1", AppServer.QueryValue("SELECT COUNT(*) FROM Employees WHERE EmployeeCodeInDevice = 'DUP1'"));
	}

	// an interrupt, as from an executor shut down with shutdownNow, ends the worker while it waits for logs
	@Test
	public void InterruptEndsTheWaitingWorker() throws Exception {
		ExecutorService oWorker = AppServer.StartWorker(new ProcessDeviceLogs(AppServer.DBConnection(), 0, 0, new ConcurrentLinkedQueue<Device>(), 1, 10, 60000));
		Thread.sleep(500);
		oWorker.shutdownNow();
		assertTrue(oWorker.awaitTermination(5, TimeUnit.SECONDS));
	}
}
