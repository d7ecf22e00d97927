/*
 * Web API tests for the device log screen, process 302, run against monthly tables named
 * DeviceLogs_<month>_<year>. SetUp creates and fills these once for the class: one log in February
 * 2019 and two in March 2019, for device LOGSN01 and pin 701. Search builds the seven ##IDS##
 * fields that the search and auto-refresh tags take. The client, user id and device id are static
 * and shared, so every test depends on SetUp having run first.
 */
package Essl.Logics.DeviceManagement.DeviceLogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Essl.AppServer;

public class DeviceLogsBLTest {

	private static AppServer.Client m_oClient = new AppServer.Client();
	private static int m_nUserId;
	private static String m_strDeviceId;

	// the monthly tables as ServiceManagement.CreateDeviceLogTable makes them for MySQL
	private static void CreateLogTable(String strTableName) throws Exception {
		// IF NOT EXISTS lets SetUp run on a database that already has these tables. The unique key
		// on LogDate and UserId refuses a second punch of the same pin at the same time.
		AppServer.Execute("CREATE TABLE IF NOT EXISTS " + strTableName + " ( DeviceLogId bigint(20) NOT NULL AUTO_INCREMENT, "
				+ " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, DeviceId bigint(20) NOT NULL, UserId varchar(50) NOT NULL, "
				+ " LogDate TIMESTAMP NOT NULL, Direction varchar(255) DEFAULT NULL, AttDirection varchar(255) DEFAULT NULL, "
				+ " C1 varchar(255) DEFAULT NULL, C2 varchar(255) DEFAULT NULL, C3 varchar(255) DEFAULT NULL, C4 varchar(255) DEFAULT NULL, "
				+ " C5 varchar(255) DEFAULT NULL, C6 varchar(255) DEFAULT NULL, C7 varchar(255) DEFAULT NULL, WorkCode varchar(255) DEFAULT NULL, "
				+ " hrapp_syncstatus tinyint DEFAULT NULL, Primary Key (DeviceLogId, LogDate, UserId), "
				+ " UNIQUE KEY PK_" + strTableName + "_01 (LogDate DESC, UserId ASC))");
	}

	@BeforeClass
	public static void SetUp() throws Exception {
		m_nUserId = m_oClient.Login();
		AppServer.Execute("INSERT INTO Devices (DeviceFName, DeviceSName, SerialNumber, DeviceLocation) VALUES ('Logs Gate', 'LOGGATE', 'LOGSN01', 'Hall')");
		m_strDeviceId = AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'LOGSN01'");
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice) VALUES ('Log Person', 'L701', '701')");
		CreateLogTable("DeviceLogs_2_2019");
		CreateLogTable("DeviceLogs_3_2019");
		// Going by the expected rows, C5 picks the verify mode: '1' shows Fingerprint, '15' Face
		// and '2' Card. C6 and C7 are echoed as 12.5 and 77.1.
		AppServer.Execute("INSERT INTO DeviceLogs_2_2019 (DeviceLogId, DeviceId, UserId, LogDate, C5, C6, C7) VALUES (11, ?, '701', '2019-02-27 17:30:00', '1', '12.5', '77.1')", m_strDeviceId);
		AppServer.Execute("INSERT INTO DeviceLogs_3_2019 (DeviceLogId, DeviceId, UserId, LogDate, C5) VALUES (21, ?, '701', '2019-03-05 08:15:00', '15')", m_strDeviceId);
		AppServer.Execute("INSERT INTO DeviceLogs_3_2019 (DeviceLogId, DeviceId, UserId, LogDate, C5) VALUES (22, ?, '701', '2019-03-06 08:20:00', '2')", m_strDeviceId);
	}

	private String Search(double dProcessId, String strTag, String strFrom, String strTo, long lLastId, String strLastDate) throws Exception {
		// The fields are user, device, from date, to date, a fixed 1, last id and last date. For
		// example, Search(30202, ..., "2019-02-15", "2019-03-05", 0, "1900-01-01 00:00:00") sends
		// those values in that order after the user and device ids.
		return m_oClient.Api(302, dProcessId, m_nUserId, strTag, m_nUserId + "##IDS##" + m_strDeviceId + "##IDS##" + strFrom + "##IDS##" + strTo + "##IDS##1##IDS##" + lLastId + "##IDS##" + strLastDate);
	}

	// init lists the devices and runs the search it carries: the month's logs, newest first, joined to device, employee and verify mode
	@Test
	public void InitListsDevicesAndTheLogsOfOneMonth() throws Exception {
		// Init carries its own search with 0 in the fifth field, where Search always sends 1.
		String strResponse = m_oClient.Api(302, 30201, m_nUserId, "CDeviceLogsInit", String.valueOf(m_nUserId), "CDeviceLogsSearch",
				m_nUserId + "##IDS##" + m_strDeviceId + "##IDS##2019-03-01##IDS##2019-03-31##IDS##0##IDS##0##IDS##1900-01-01 00:00:00");
		assertTrue(strResponse, strResponse.contains("{\"data\" : \"" + m_strDeviceId + "##IDS##LOGGATE##IDS##" + m_strDeviceId + "##IDS##LOGSN01##IDS##\"}"));
		// Taking the text after SDeviceLogsList keeps the device list out of the checks below.
		String strLogs = strResponse.split("SDeviceLogsList")[1];
		assertTrue(strLogs, strLogs.contains("{\"data\" : \"22##IDS##LOGGATE##IDS##LOGSN01##IDS##Hall##IDS##701##IDS##Log Person##IDS##2019-03-06 08:20:00##IDS##"));
		// After Card come two empty columns for the unset C6 and C7, then a photo name built from
		// the log date's digits and the pin: 2019-03-06 08:20:00 and 701 give 20190306082000-701.
		assertTrue(strLogs, strLogs.contains("##IDS##Card##IDS####IDS####IDS##20190306082000-701##IDS##\"}"));
		// Comparing positions requires log 22, from March 6, to come before log 21, from March 5.
		assertTrue(strLogs, strLogs.indexOf("\"22##IDS##") < strLogs.indexOf("\"21##IDS##"));
		assertTrue(strLogs, strLogs.contains("##IDS##Face##IDS##"));
		// Log 11 is dated in February, outside this March range.
		assertFalse(strLogs, strLogs.contains("\"11##IDS##"));
	}

	// a range over two months reads both monthly tables with the same columns
	@Test
	public void SearchOverTwoMonthsListsTheLogsOfBoth() throws Exception {
		// The range covers log 11 (Feb 27) and log 21 (Mar 5, 08:15), so the end date includes the
		// whole of that day. Log 22 (Mar 6) falls outside.
		String strResponse = Search(30202, "CDeviceLogsSearch", "2019-02-15", "2019-03-05", 0, "1900-01-01 00:00:00");
		assertTrue(strResponse, strResponse.contains("\"11##IDS##LOGGATE##IDS##LOGSN01##IDS##Hall##IDS##701##IDS##Log Person##IDS##2019-02-27 17:30:00##IDS##"));
		assertTrue(strResponse, strResponse.contains("##IDS##Fingerprint##IDS##12.5##IDS##77.1##IDS##20190227173000-701##IDS##\"}"));
		assertTrue(strResponse, strResponse.contains("\"21##IDS##"));
		assertFalse(strResponse, strResponse.contains("\"22##IDS##"));
	}

	// auto-refresh answers only the logs after the last id and date the screen holds
	@Test
	public void AutoRefreshListsOnlyNewerLogs() throws Exception {
		// Logs 21 and 22 come after both id 11 and 2019-03-01, while log 11 itself does not.
		String strResponse = Search(30203, "CDeviceLogsAutoRefresh", "2019-02-01", "2019-03-31", 11, "2019-03-01 00:00:00");
		assertTrue(strResponse, strResponse.contains("\"22##IDS##") && strResponse.contains("\"21##IDS##"));
		assertFalse(strResponse, strResponse.contains("\"11##IDS##"));
	}

	// months without a table are skipped; no table at all answers no list and no error
	@Test
	public void MonthsWithoutTableAreSkipped() throws Exception {
		// January 2019 has no table, yet February's log 11 is still found.
		assertTrue(Search(30202, "CDeviceLogsSearch", "2019-01-01", "2019-02-28", 0, "1900-01-01 00:00:00").contains("\"11##IDS##"));
		// The whole answer is compared, so both the data list and the error array must be empty.
		assertEquals("{\"SProcessDBData\" : [{\"data\" :  []  }] ,\"SErrorMessage\" : [{\"data\" : [ ]}] }",
				Search(30202, "CDeviceLogsSearch", "2018-01-01", "2018-01-31", 0, "1900-01-01 00:00:00"));
	}
}
