package Essl.Logics.DeviceManagement.DeviceCommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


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
}
