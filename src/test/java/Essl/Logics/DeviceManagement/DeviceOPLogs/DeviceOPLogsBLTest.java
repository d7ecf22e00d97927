/*
 * Web API tests for the device operation log screen, process 304. They insert Devices and
 * DeviceOperationLogs rows directly, call init and search, and compare the ##IDS##-separated rows.
 * Search takes the user id, device id, from and to dates, and a type field that is 0 in the range
 * test and 1 in the top test.
 */
package Essl.Logics.DeviceManagement.DeviceOPLogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.AppServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DeviceOPLogsBLTest {

	// init answers the device list; search answers one device's logs of the date range, newest first, an unknown code showing as itself
	@Test
	public void ListsOperationLogsOfADeviceAndDateRange() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		AppServer.Execute("INSERT INTO Devices (DeviceSName, SerialNumber, DeviceLocation) VALUES ('O1', 'OP-SN-1', 'Hall'), ('O2', 'OP-SN-2', 'Yard')");
		String strDeviceId = AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'OP-SN-1'");
		// Code 9 is expected to show as Delete User and code 77 as itself. The code 0 row on the
		// 7th and the OP-SN-2 row must not appear.
		AppServer.Execute("INSERT INTO DeviceOperationLogs (DeviceOperationLogCode, DeviceOperationLogExecutedOn, SerialNumber) VALUES "
				+ "(9, '2024-03-05 00:00:00', 'OP-SN-1'), (77, '2024-03-06 23:59:59', 'OP-SN-1'), (0, '2024-03-07 00:00:00', 'OP-SN-1'), (9, '2024-03-05 10:00:00', 'OP-SN-2')");
		// Ordering by id follows insert order, so row 0 is the code 9 log and row 1 the code 77
		// log.
		List<List<String>> arrIds = AppServer.Query("SELECT DeviceOperationLogId FROM DeviceOperationLogs WHERE SerialNumber = 'OP-SN-1' ORDER BY DeviceOperationLogId");

		String strInit = oClient.Api(304, 30401, nUserId, "CDeviceOPLogsInit", nUserId + "");
		assertTrue(AppServer.RowTexts(strInit, "SDeviceList").contains(strDeviceId + "##IDS##O1##IDS##" + strDeviceId + "##IDS##OP-SN-1##IDS##"));

		// The range includes 23:59:59 on the 6th but not midnight on the 7th, so the end date
		// covers exactly that whole day.
		String strSearch = oClient.Api(304, 30402, nUserId, "CDeviceOPLogsSearch", nUserId + "##IDS##" + strDeviceId + "##IDS##2024-03-05##IDS##2024-03-06##IDS##0");
		assertEquals(Arrays.asList(
				arrIds.get(1).get(0) + "##IDS##77##IDS##2024-03-06 23:59:59##IDS##" + strDeviceId + "##IDS##OP-SN-1##IDS##O1##IDS##Hall##IDS##",
				arrIds.get(0).get(0) + "##IDS##Delete User##IDS##2024-03-05 00:00:00##IDS##" + strDeviceId + "##IDS##OP-SN-1##IDS##O1##IDS##Hall##IDS##"),
				AppServer.RowTexts(strSearch, "SDeviceOPLogsList"));
	}

	// a top type keeps that many of the newest logs
	@Test
	public void TopTypeKeepsTheNewestLogs() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		AppServer.Execute("INSERT INTO Devices (DeviceSName, SerialNumber) VALUES ('O3', 'OP-SN-TOP')");
		String strDeviceId = AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'OP-SN-TOP'");
		// All eleven rows share one timestamp, so only their ids tell them apart.
		for (int nIndex = 0; nIndex < 11; nIndex++) {
			AppServer.Execute("INSERT INTO DeviceOperationLogs (DeviceOperationLogCode, DeviceOperationLogExecutedOn, SerialNumber) VALUES (4, '2024-04-01 08:00:00', 'OP-SN-TOP')");
		}
		String strFirstId = AppServer.QueryValue("SELECT MIN(DeviceOperationLogId) FROM DeviceOperationLogs WHERE SerialNumber = 'OP-SN-TOP'");

		List<String> arrRows = AppServer.RowTexts(oClient.Api(304, 30402, nUserId, "CDeviceOPLogsSearch", nUserId + "##IDS##" + strDeviceId + "##IDS##2024-04-01##IDS##2024-04-01##IDS##1"), "SDeviceOPLogsList");
		assertEquals(10, arrRows.size());
		// With eleven rows in range, ten come back, and the lowest id is the one left out.
		assertTrue(arrRows.stream().noneMatch(s -> s.startsWith(strFirstId + "##IDS##")));
	}
}
