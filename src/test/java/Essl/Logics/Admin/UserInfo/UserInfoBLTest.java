/*
 * Tests of the user administration web API (menu 99: search, insert and update processes) run
 * against AppServer's embedded copy of the webapp, logged in as the seeded administrator. Each
 * test checks the API's answers and also reads the Users table directly. User names come from
 * System.nanoTime(), so the tests can share the one database without their users clashing. The
 * list rows are split on ##IDS##: field 0 is the user id, field 1 the login name, field 2 the
 * admin flag, and field 7 matches the C6 value the tests insert.
 */
package Essl.Logics.Admin.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.AppServer;

import java.util.List;

import org.junit.Test;

public class UserInfoBLTest {

	/**
	 * The search data is admin flag, top type and enabled flag, in that order; -1 for both flags
	 * with top type 0 is what the tests use to get every user, more than ten included.
	 */
	private static final String ALL_USERS = "-1##IDS##0##IDS##-1";
	private static final String S = "##IDS##";

	/**
	 * Gives the first SUserInfoList row whose login name field equals the name, or null; callers
	 * index the result at once, so a missing user fails the test with a NullPointerException.
	 */
	private static String[] Find(String strResponse, String strLoginName) {
		for (String[] arrRow : AppServer.Rows(strResponse, "SUserInfoList")) {
			if (arrRow[1].equals(strLoginName)) {
				return arrRow;
			}
		}
		return null;
	}

	/**
	 * If no user has the name, QueryValue gives null and parseInt throws.
	 */
	private static int UserId(String strLoginName) throws Exception {
		return Integer.parseInt(AppServer.QueryValue("SELECT UserId FROM Users WHERE LoginName = ?", strLoginName));
	}

	// a user that is not an admin, with the password "pw"
	private static String NewUser(String strEnabled) throws Exception {
		// nanoTime keeps the names of consecutive calls apart.
		String strName = "user_" + System.nanoTime();
		// Bypasses the API and stores the unsalted MD5('pw'), the exact form the later checks look
		// for; C6 takes the enabled flag.
		AppServer.Execute("INSERT INTO Users (LoginName, LoginPassword, IsAdmin, AccessI, C6) VALUES (?, MD5('pw'), 0, 1, ?)", strName, strEnabled);
		return strName;
	}

	// an inserted user is listed and logs in with its password; an update renames it and changes the password
	@Test
	public void InsertsAndUpdatesUsers() throws Exception {
		AppServer.Client oAdmin = new AppServer.Client();
		int nAdminId = oAdmin.Login();
		String strName = "user_" + System.nanoTime();

		// Insert data is id 0, name, password, admin flag and enabled flag; the search in the same
		// request answers the list that now holds the new user.
		String strResponse = oAdmin.Api(99, 9903, nAdminId, "CUserInfoInsert", "0" + S + strName + S + "pw1" + S + "0" + S + "1", "CUserInfoSearch", ALL_USERS);
		String[] arrRow = Find(strResponse, strName);
		assertEquals("0", arrRow[2]);
		assertEquals("1", arrRow[7]);
		// A fresh client logs in, so the admin client's session cookie is untouched.
		assertEquals(Integer.parseInt(arrRow[0]), new AppServer.Client().Login(strName, "pw1"));

		// Update data is user id, new name, password, change-password flag, admin flag and enabled
		// flag; here all three flags are 1.
		strResponse = oAdmin.Api(99, 9904, nAdminId, "CUserInfoUpdate", arrRow[0] + S + strName + "_b" + S + "pw2" + S + "1" + S + "1" + S + "1", "CUserInfoSearch", ALL_USERS);
		assertEquals("", AppServer.Errors(strResponse));
		assertEquals("1", Find(strResponse, strName + "_b")[2]);
		assertEquals(Integer.parseInt(arrRow[0]), new AppServer.Client().Login(strName + "_b", "pw2"));
		// The old password is refused with 11002, checked through the raw login call because
		// Login() would fail to parse an answer with no SUserInfo.
		assertEquals("11002", AppServer.Errors(new AppServer.Client().Api(11, 1102, 0, "CLoginInfo", "48" + S + strName + "_b" + S + "pw1")));
	}

	// a password is stored salted: not as its plain MD5, and two users with the same password store different values
	@Test
	public void StoresPasswordsSalted() throws Exception {
		AppServer.Client oAdmin = new AppServer.Client();
		int nAdminId = oAdmin.Login();
		String strName = "user_" + System.nanoTime();

		oAdmin.Api(99, 9903, nAdminId, "CUserInfoInsert", "0" + S + strName + S + "pw" + S + "0" + S + "1");
		oAdmin.Api(99, 9903, nAdminId, "CUserInfoInsert", "0" + S + strName + "_b" + S + "pw" + S + "0" + S + "1");
		// A count of 2 only holds if both stored values differ from MD5('pw') and from each other.
		assertEquals("2", AppServer.QueryValue("SELECT COUNT(DISTINCT LoginPassword) FROM Users WHERE LoginName IN (?, ?) AND LoginPassword <> MD5('pw')", strName, strName + "_b"));
		// The fourth field is 1, so pw2 replaces the password.
		oAdmin.Api(99, 9904, nAdminId, "CUserInfoUpdate", UserId(strName) + S + strName + S + "pw2" + S + "1" + S + "0" + S + "1");
		assertEquals("0", AppServer.QueryValue("SELECT COUNT(*) FROM Users WHERE LoginName = ? AND LoginPassword = MD5('pw2')", strName));
		assertEquals(UserId(strName), new AppServer.Client().Login(strName, "pw2"));
	}

	// a login name is one user's: inserting it again, or renaming another user to it, answers 99001 and changes nothing
	@Test
	public void ExistingLoginNameAnswers99001() throws Exception {
		AppServer.Client oAdmin = new AppServer.Client();
		int nAdminId = oAdmin.Login();
		String strName = NewUser("1");
		int nUserId = UserId(strName);

		// Inserting the existing name must not add a second row, as the count after it shows.
		assertEquals("99001", AppServer.Errors(oAdmin.Api(99, 9903, nAdminId, "CUserInfoInsert", "0" + S + strName + S + "pw" + S + "1" + S + "1")));
		assertEquals("1", AppServer.QueryValue("SELECT COUNT(*) FROM Users WHERE LoginName = ?", strName));
		// Renaming to the seeded administrator's name "admin" clashes with another user.
		assertEquals("99001", AppServer.Errors(oAdmin.Api(99, 9904, nAdminId, "CUserInfoUpdate", nUserId + S + "admin" + S + "pw" + S + "0" + S + "0" + S + "1")));
		assertEquals(strName, AppServer.QueryValue("SELECT LoginName FROM Users WHERE UserId = ?", nUserId));
		// keeping its own name is no clash
		assertEquals("", AppServer.Errors(oAdmin.Api(99, 9904, nAdminId, "CUserInfoUpdate", nUserId + S + strName + S + "pw" + S + "0" + S + "0" + S + "1")));
	}

	// without the password flag the password stays; a disabled user cannot log in
	@Test
	public void UpdateKeepsThePasswordUnlessAskedAndDisablingBlocksLogin() throws Exception {
		AppServer.Client oAdmin = new AppServer.Client();
		int nAdminId = oAdmin.Login();
		String strName = NewUser("1");

		// The change-password flag is 0, so "other" is ignored, and the enabled flag 0 disables
		// the user.
		oAdmin.Api(99, 9904, nAdminId, "CUserInfoUpdate", UserId(strName) + S + strName + S + "other" + S + "0" + S + "0" + S + "0");
		assertEquals("1", AppServer.QueryValue("SELECT COUNT(*) FROM Users WHERE LoginName = ? AND LoginPassword = MD5('pw') AND C6 = '0'", strName));
		assertEquals("11002", AppServer.Errors(new AppServer.Client().Api(11, 1102, 0, "CLoginInfo", "48" + S + strName + S + "pw")));
	}

	// the search filters on admin and enabled, and top type 1 limits the list to 10 rows
	@Test
	public void SearchFiltersAndLimitsTheList() throws Exception {
		AppServer.Client oAdmin = new AppServer.Client();
		int nAdminId = oAdmin.Login();
		// Eleven disabled non-admins mean more than ten rows match, so a list of exactly ten shows
		// the limit at work.
		for (int nIndex = 0; nIndex < 11; nIndex++) {
			NewUser("0");
		}

		List<String[]> arrRows = AppServer.Rows(oAdmin.Api(99, 9902, nAdminId, "CUserInfoSearch", "0" + S + "1" + S + "0"), "SUserInfoList");
		assertEquals(10, arrRows.size());
		for (String[] arrRow : arrRows) {
			assertTrue(arrRow[2].equals("0") && arrRow[7].equals("0"));
		}
		arrRows = AppServer.Rows(oAdmin.Api(99, 9901, nAdminId, "CUserInfoSearch", "1" + S + "0" + S + "1"), "SUserInfoList");
		// At least one row is required, so the loop below cannot pass on an empty list.
		assertTrue(arrRows.size() >= 1);
		for (String[] arrRow : arrRows) {
			assertTrue(arrRow[2].equals("1") && arrRow[7].equals("1"));
		}
		// More than eleven: the eleven users above plus the administrator.
		assertTrue(AppServer.Rows(oAdmin.Api(99, 9902, nAdminId, "CUserInfoSearch", ALL_USERS), "SUserInfoList").size() > 11);
	}
}
