package Essl.Logics.DeviceManagement.DeviceCommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import Essl.AppServer;

public class ProcessDevicePasswordTest {

	// every employee gets a new 8-digit device password and an ADD USER command is queued per device and employee
	@Test
	public void RenewsPasswordsAndQueuesAddUser() throws Exception {
		AppServer.BaseUrl();
		AppServer.Execute("INSERT INTO Devices (DeviceSName, SerialNumber) VALUES ('Pass', 'PWDSN1')");
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, EmployeeDevicePassword, EmployeeRFIDNumber) VALUES ('Ann', '501', '501', 'old', '123'), ('Bob', '502', '502', 'old', '')");
		// as the servlet starts it when GP_ENABLED is 1: GP_TIME, then GP_SLEEP_TIME
		AppServer.StartWorker(new ProcessDevicePassword(AppServer.DBConnection(), 3600000, 200));

		assertTrue(AppServer.WaitFor("2", "SELECT COUNT(*) FROM DeviceCommands WHERE SerialNumber = 'PWDSN1' AND Title IN ('ADD USER 501', 'ADD USER 502') AND Status = 'PENDING' AND Type = 'ADD USER'"));
		String strPassword = AppServer.QueryValue("SELECT EmployeeDevicePassword FROM Employees WHERE EmployeeCodeInDevice = '501'");
		assertTrue(strPassword, strPassword.matches("[0-9]{8}"));
		assertTrue(AppServer.QueryValue("SELECT EmployeeDevicePassword FROM Employees WHERE EmployeeCodeInDevice = '502'").matches("[0-9]{8}"));
		assertEquals("DATA USER PIN=501\tName=Ann\tPasswd=" + strPassword + "\tCard=123", AppServer.QueryValue("SELECT DeviceCommand FROM DeviceCommands WHERE SerialNumber = 'PWDSN1' AND Title = 'ADD USER 501'"));
	}

	// the error log written since the given length
	private static String NewLog(int nFrom) throws Exception {
		String strLog = AppServer.ErrorLog();
		return strLog.substring(Math.min(nFrom, strLog.length()));
	}

	private static boolean WaitForLog(int nFrom, String strText) throws Exception {
		for (int nTry = 0; nTry < 100 && !NewLog(nFrom).contains(strText); nTry++) {
			Thread.sleep(100);
		}
		return NewLog(nFrom).contains(strText);
	}

	// a password batch that fails after a full batch of 100 was sent leaves every password as it was; an interrupt ends the worker
	@Test
	public void FailedPasswordBatchChangesNoPassword() throws Exception {
		int nFrom = NewLog(0).length();
		for (int nIndex = 0; nIndex < 100; nIndex++) {
			AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, EmployeeDevicePassword) VALUES (?, ?, ?, 'old')", "Pwf", "000PWF" + nIndex, "000PWF" + nIndex);
		}
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, EmployeeDevicePassword) VALUES ('Pwf', 'ZZZZPWF', 'ZZZZPWF', 'old')");
		// a database error on the last employee's update
		AppServer.Execute("CREATE TRIGGER PwfFails BEFORE UPDATE ON Employees FOR EACH ROW IF NEW.EmployeeCode = 'ZZZZPWF' THEN SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'PWF refused'; END IF");
		try {
			ExecutorService oWorker = AppServer.StartWorker(new ProcessDevicePassword(AppServer.DBConnection(), 3600000, 200));
			assertTrue(WaitForLog(nFrom, "PWF refused"));
			oWorker.shutdownNow();
			assertTrue(oWorker.awaitTermination(10, TimeUnit.SECONDS));
			assertEquals("100", AppServer.QueryValue("SELECT COUNT(*) FROM Employees WHERE EmployeeCode LIKE '000PWF%' AND EmployeeDevicePassword = 'old'"));
		} finally {
			AppServer.Execute("DROP TRIGGER PwfFails");
			AppServer.Execute("DELETE FROM Employees WHERE EmployeeName = 'Pwf'");
		}
	}

	// a failing device list leaves the passwords as they were, and the pass is tried again after the sleep, not at once
	@Test
	public void FailedDeviceListChangesNoPasswordAndWaitsTheSleep() throws Exception {
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, EmployeeDevicePassword) VALUES ('Pwg', 'PWG1', 'PWG1', 'old')");
		int nFrom = NewLog(0).length();
		AppServer.Execute("RENAME TABLE Devices TO Devices_Away");
		try {
			ExecutorService oWorker = AppServer.StartWorker(new ProcessDevicePassword(AppServer.DBConnection(), 3600000, 1000));
			assertTrue(WaitForLog(nFrom, "DeviceCommands>>GetDeviceInfoList"));
			Thread.sleep(1500);
			int nPasses = NewLog(nFrom).split("DeviceCommands>>GetDeviceInfoList", -1).length - 1;
			assertTrue(nPasses + " passes", nPasses <= 3);
			oWorker.shutdownNow();
			assertTrue(oWorker.awaitTermination(10, TimeUnit.SECONDS));
		} finally {
			AppServer.Execute("RENAME TABLE Devices_Away TO Devices");
		}
		assertEquals("old", AppServer.QueryValue("SELECT EmployeeDevicePassword FROM Employees WHERE EmployeeCode = 'PWG1'"));
	}
}
