/*
 * Posts employee rows to upload menu 102/10201 as a raw JSON body and then checks the Employees
 * table and the employee list directly. Each row is code, name, device password, RFID card and
 * device group, joined by ##IDS##.
 */
package Essl.Logics.Master.UploadEmployeeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.AppServer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class UploadEmployeeInfoBLTest {

	// posts the rows as entries of one CUploadEmployeeInfoUpload tag
	private static void Upload(AppServer.Client oClient, int nUserId, String... arrRows) throws Exception {
		StringBuilder strRows = new StringBuilder();
		for (String strRow : arrRows) {
			// JSONObject.quote escapes each row into a JSON string, and commas are added only
			// between entries.
			strRows.append(strRows.length() > 0 ? "," : "").append("{\"data\":").append(JSONObject.quote(strRow)).append("}");
		}
		// CUserInfo sends language 48, en and the user id; CProcessDBInfo names the menu and
		// function; the rows go inside CProcessDBData.
		String strBody = "{\"CUserInfo\":[{\"data\":\"48##IDS##en##IDS##" + nUserId + "\"}],\"CProcessDBInfo\":[{\"data\":\"102##IDS##10201\"}],"
				+ "\"CProcessDBData\":[{\"data\":[{\"CUploadEmployeeInfoUpload\":[" + strRows + "]}]}]}";
		// The response is ignored; the tests judge the upload only by what the database holds
		// afterwards.
		oClient.Send("POST", "/api?EPS=1", "text/plain;charset=UTF-8", strBody.getBytes(StandardCharsets.UTF_8));
	}

	// an unknown code is created, a known one keeps its id; both take the row's name, password, card and group, and the employee list shows them
	@Test
	public void CreatesUnknownAndUpdatesKnownEmployees() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, EmployeeDevicePassword, EmployeeRFIDNumber) VALUES ('Old', 'UE-KNOWN', 'UE-KNOWN', '9', '9')");
		String strKnownId = AppServer.QueryValue("SELECT EmployeeId FROM Employees WHERE EmployeeCodeInDevice = 'UE-KNOWN'");

		// The second row leaves password and card empty, so it checks that empty fields are stored
		// as empty strings.
		Upload(oClient, nUserId, "UE-KNOWN##IDS##Bob##IDS##1234##IDS##5678##IDS##2", "UE-NEW##IDS##Ann##IDS####IDS####IDS##1");

		// The known code keeps strKnownId while taking every new value from the row.
		assertEquals(Arrays.asList(Arrays.asList(strKnownId, "Bob", "1234", "5678", "2"), Arrays.asList("Ann", "", "", "1")),
				Arrays.asList(AppServer.Query("SELECT EmployeeId, EmployeeName, EmployeeDevicePassword, EmployeeRFIDNumber, EmployeeDeviceGroup FROM Employees WHERE EmployeeCodeInDevice = 'UE-KNOWN'").get(0),
						AppServer.Query("SELECT EmployeeName, EmployeeDevicePassword, EmployeeRFIDNumber, EmployeeDeviceGroup FROM Employees WHERE EmployeeCodeInDevice = 'UE-NEW'").get(0)));
		// Exactly one UE-NEW row, so the upload did not insert it twice.
		assertEquals("1", AppServer.QueryValue("SELECT COUNT(*) FROM Employees WHERE EmployeeCodeInDevice = 'UE-NEW'"));

		String strList = oClient.Api(101, 10101, nUserId, "CEmployeeInfoInit", nUserId + "");
		List<String> arrRows = AppServer.RowTexts(strList, "SEmployeeInfoList");
		assertTrue(arrRows.stream().anyMatch(s -> s.startsWith(strKnownId + "##IDS##Bob##IDS##")));
		assertTrue(arrRows.stream().anyMatch(s -> s.contains("##IDS##Ann##IDS##UE-NEW##IDS##")));
	}

	// a row the database refuses saves none of the upload
	@Test
	public void FailedRowSavesNoRow() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();

		// The second row's password is 60 nines, which the test expects the database to reject;
		// the first row is valid.
		Upload(oClient, nUserId, "UE-ROLL-1##IDS##Cid##IDS####IDS####IDS##0", "UE-ROLL-2##IDS##Dan##IDS##" + "9".repeat(60) + "##IDS####IDS##0");

		// The LIKE covers both codes, so a count of 0 means the valid first row was not kept
		// either.
		assertEquals("0", AppServer.QueryValue("SELECT COUNT(*) FROM Employees WHERE EmployeeCodeInDevice LIKE 'UE-ROLL-%'"));
	}
}
