/*
 * Tests the dashboard menu (12) through a logged-in AppServer.Client, whose session carries over
 * between its calls: init (1201) answers the SStatisticsInfo counts, 1202 changes the password and
 * 1203 logs out. Every row a test adds carries a System.nanoTime() suffix, so runs against the
 * same database do not collide, and the counts are checked as differences from a reading taken
 * just before the inserts, not as absolute values.
 */
package Essl.Logics.Main.Dashboard;

import static org.junit.Assert.assertEquals;

import Essl.AppServer;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.Test;

public class DashBoardBLTest {

	/**
	 * Field separator inside a request's data string and inside answered rows.
	 */
	private static final String S = "##IDS##";

	/**
	 * Reads the first SStatisticsInfo row as four integers; the asserts below use them in order as
	 * active employees, devices, logs this month and logs today. get(0) throws if the answer has
	 * no such row.
	 */
	private static int[] Counts(AppServer.Client oClient, int nUserId) throws Exception {
		String[] arrRow = AppServer.Rows(oClient.Api(12, 1201, nUserId), "SStatisticsInfo").get(0);
		return new int[] { Integer.parseInt(arrRow[0]), Integer.parseInt(arrRow[1]), Integer.parseInt(arrRow[2]), Integer.parseInt(arrRow[3]) };
	}

	// init counts active employees, devices, and the logs of this month's table for the month and for today
	@Test
	public void InitAnswersTheCounts() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		LocalDate oToday = LocalDate.now();
		// The month value is not zero-padded, so the third month gives DeviceLogs_3_ followed by
		// the year.
		String strTable = "DeviceLogs_" + oToday.getMonthValue() + "_" + oToday.getYear();
		// the server's own layout of a month's log table (ServiceManagement.CreateDeviceLogTable)
		AppServer.Execute("CREATE TABLE IF NOT EXISTS " + strTable + " (DeviceLogId bigint(20) NOT NULL AUTO_INCREMENT, DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
				+ "DeviceId bigint(20) NOT NULL, UserId varchar(50) NOT NULL, LogDate TIMESTAMP NOT NULL, Direction varchar(255) DEFAULT NULL, AttDirection varchar(255) DEFAULT NULL, "
				+ "C1 varchar(255) DEFAULT NULL, C2 varchar(255) DEFAULT NULL, C3 varchar(255) DEFAULT NULL, C4 varchar(255) DEFAULT NULL, C5 varchar(255) DEFAULT NULL, "
				+ "C6 varchar(255) DEFAULT NULL, C7 varchar(255) DEFAULT NULL, WorkCode varchar(255) DEFAULT NULL, hrapp_syncstatus tinyint DEFAULT NULL, "
				+ "Primary Key (DeviceLogId, LogDate, UserId), UNIQUE KEY PK_" + strTable + "_01 (LogDate DESC, UserId ASC))");
		// Taken after the table exists, so the month and today counts have a table to read before
		// rows are added.
		int[] arrBefore = Counts(oClient, nUserId);

		String strCode = "dash" + System.nanoTime();
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, RecordStatus) VALUES (?, ?, ?, 1)", strCode, strCode, strCode);
		// RecordStatus 0 marks this employee inactive, so only the row above adds to the employee
		// count; its code is distinct from the active one.
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, RecordStatus) VALUES (?, ?, ?, 0)", strCode, strCode + "x", strCode + "x");
		AppServer.Execute("INSERT INTO Devices (SerialNumber) VALUES (?)", strCode);
		AppServer.Execute("INSERT INTO " + strTable + " (DeviceId, UserId, LogDate) VALUES (1, ?, ?)", strCode, LocalDateTime.now().withNano(0));
		// The first of the month at midnight and one second later, each with its own UserId, stay
		// clear of the unique key on (LogDate, UserId).
		AppServer.Execute("INSERT INTO " + strTable + " (DeviceId, UserId, LogDate) VALUES (1, ?, ?)", strCode, oToday.withDayOfMonth(1).atStartOfDay());
		AppServer.Execute("INSERT INTO " + strTable + " (DeviceId, UserId, LogDate) VALUES (1, ?, ?)", strCode + "x", oToday.withDayOfMonth(1).atStartOfDay().plusSeconds(1));

		int[] arrAfter = Counts(oClient, nUserId);
		// All three logs fall on today only when today is the first of the month; on any other day
		// only the log stamped now counts, e.g. on the fifth the expectation is 1.
		int nTodayLogs = oToday.getDayOfMonth() == 1 ? 3 : 1;
		assertEquals("employees", arrBefore[0] + 1, arrAfter[0]);
		assertEquals("devices", arrBefore[1] + 1, arrAfter[1]);
		assertEquals("logs this month", arrBefore[2] + 3, arrAfter[2]);
		assertEquals("logs today", arrBefore[3] + nTodayLogs, arrAfter[3]);
	}

	// a wrong old password answers 12001, changes nothing and keeps the session; the right one stores the new
	// password salted, as login checks it, and ends the session
	@Test
	public void ChangePasswordNeedsTheOldPasswordAndEndsTheSession() throws Exception {
		String strName = "dash_" + System.nanoTime();
		AppServer.Execute("INSERT INTO Users (LoginName, LoginPassword, IsAdmin, AccessI, C6) VALUES (?, MD5('old'), 0, 1, '1')", strName);
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login(strName, "old");

		// Read after login, because a login stores the password again, so this value differs from
		// MD5('old').
		String strStored = AppServer.QueryValue("SELECT LoginPassword FROM Users WHERE UserId = ?", nUserId);
		assertEquals("12001", AppServer.Errors(oClient.Api(12, 1202, nUserId, "CChangePassword", "wrong" + S + "new")));
		assertEquals(strStored, AppServer.QueryValue("SELECT LoginPassword FROM Users WHERE UserId = ?", nUserId));
		// The session still answers init with one row, so the failed change did not end it.
		assertEquals(1, AppServer.Rows(oClient.Api(12, 1201, nUserId), "SStatisticsInfo").size());

		assertEquals("", AppServer.Errors(oClient.Api(12, 1202, nUserId, "CChangePassword", "old" + S + "new")));
		// After a successful change the same client's session is gone, and init answers LOGOUT.
		assertEquals("LOGOUT", oClient.Api(12, 1201, nUserId));
		// The new password is not stored as plain MD5; the next line proves it is still accepted.
		assertEquals("0", AppServer.QueryValue("SELECT COUNT(*) FROM Users WHERE UserId = ? AND LoginPassword = MD5('new')", nUserId));
		assertEquals(nUserId, new AppServer.Client().Login(strName, "new"));
		assertEquals("11002", AppServer.Errors(new AppServer.Client().Api(11, 1102, 0, "CLoginInfo", "48" + S + strName + S + "old")));
	}

	@Test
	public void LogoutEndsTheSession() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		// A logout answers an empty body.
		assertEquals("", oClient.Api(12, 1203, nUserId));
		assertEquals("LOGOUT", oClient.Api(12, 1201, nUserId));
	}
}
