/*
 * Web API tests for the device info screen, process 301. They log in a client, insert Devices rows
 * directly, call the init, search or delete tags, and read the ##IDS##-separated rows back from
 * the JSON answer. The delete tests check both the answer and the Devices table afterwards.
 */
package Essl.Logics.DeviceManagement.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.AppServer;

import java.util.List;

import org.junit.Test;

public class DeviceInfoBLTest {

	// init lists every device in DS_DeviceInfo's 26 columns, C6 showing '1' for a device that is not valid; search lists the chosen one
	@Test
	public void ListsAndSearchesDevices() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		AppServer.Execute("INSERT INTO Devices (DeviceFName, DeviceSName, SerialNumber, DeviceLocation, C6) VALUES ('Gate One', 'G1', 'DI-SN-1', 'Hall', 'x'), ('Gate Two', 'G2', 'DI-SN-2', 'Yard', NULL)");
		String strId = AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'DI-SN-1'");

		String strInit = oClient.Api(301, 30101, nUserId, "CDeviceInfoInit", nUserId + "");
		// The row is picked by its serial number between separators, so rows for devices left by
		// other tests are ignored.
		String strRow = AppServer.RowTexts(strInit, "SDeviceInfoList").stream().filter(s -> s.contains("##DI-SN-1##")).findFirst().get();
		// A limit of -1 keeps trailing empty strings. The 26 columns plus the empty piece after
		// the final separator therefore give 27.
		String[] arrColumns = strRow.split("##IDS##", -1);
		assertEquals(27, arrColumns.length);
		// Only these columns are checked: 0 id, 1 full name, 2 short name, 4 serial number, 16 C6
		// and 24 location.
		assertEquals(strId + "|Gate One|G1|DI-SN-1|1|Hall", String.join("|", arrColumns[0], arrColumns[1], arrColumns[2], arrColumns[4], arrColumns[16], arrColumns[24]));
		assertTrue(strInit.contains("##DI-SN-2##"));

		List<String> arrRows = AppServer.RowTexts(oClient.Api(301, 30102, nUserId, "CDeviceInfoSearch", nUserId + "##IDS##" + strId), "SDeviceInfoList");
		assertEquals(1, arrRows.size());
		// The search row must match the init row text exactly.
		assertEquals(strRow, arrRows.get(0));
	}

	// delete removes the device and answers the search of the request without it
	@Test
	public void DeletesADevice() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		AppServer.Execute("INSERT INTO Devices (DeviceSName, SerialNumber) VALUES ('D1', 'DI-SN-DEL'), ('D2', 'DI-SN-STAY')");
		String strId = AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'DI-SN-DEL'");

		// One request carries two tags: the delete with the device id, then a search with user id
		// and device 0, whose answer must still list the other device.
		String strResponse = oClient.Api(301, 30103, nUserId, "CDeviceInfoDelete", strId, "CDeviceInfoSearch", nUserId + "##IDS##0");
		assertTrue(strResponse.contains("##DI-SN-STAY##") && !strResponse.contains("DI-SN-DEL"));
		assertEquals(null, AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'DI-SN-DEL'"));
	}

	// a delete the database refuses answers 301005 and keeps the device
	@Test
	public void FailedDeleteAnswers301005() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		AppServer.Execute("INSERT INTO Devices (DeviceSName, SerialNumber) VALUES ('D3', 'DI-SN-KEEP')");
		String strId = AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'DI-SN-KEEP'");
		// The trigger raises SQLSTATE 45000 only for this serial number, so the database refuses
		// just this delete. The finally block drops the trigger so later deletes in other tests
		// work.
		AppServer.Execute("CREATE TRIGGER DevicesKeep BEFORE DELETE ON Devices FOR EACH ROW IF OLD.SerialNumber = 'DI-SN-KEEP' THEN SIGNAL SQLSTATE '45000'; END IF");
		try {
			String strResponse = oClient.Api(301, 30103, nUserId, "CDeviceInfoDelete", strId);
			assertTrue(strResponse, strResponse.contains("\"SErrorMessage\" : [{\"data\" : [ \"301005\" ]}]"));
			assertEquals(strId, AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'DI-SN-KEEP'"));
		} finally {
			AppServer.Execute("DROP TRIGGER DevicesKeep");
		}
	}
}
