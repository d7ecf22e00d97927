package Essl.Logics.Main.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import Essl.AppServer;

import java.util.List;

import org.junit.Test;

public class LoginBLTest {

	private static final String USER_SEARCH = "-1##IDS##0##IDS##-1";

	@Test
	public void InitAnswersTheLanguageList() throws Exception {
		List<String[]> arrRows = AppServer.Rows(new AppServer.Client().Api(11, 1101, 0), "SLanguageList");
		assertEquals(4, arrRows.size());
		assertEquals("48", arrRows.get(0)[0]);
		assertEquals("en", arrRows.get(0)[3]);
	}

	// the seeded admin gets its user row, its last login is stored, and the session lets it use the menus
	@Test
	public void LoginAnswersTheUserAndOpensTheSession() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		String strResponse = oClient.Api(11, 1102, 0, "CLoginInfo", "48##IDS##admin##IDS##admin");
		String[] arrUser = AppServer.Rows(strResponse, "SUserInfo").get(0);
		assertEquals("1", arrUser[0]);
		assertEquals("admin", arrUser[1]);
		assertEquals("", AppServer.Errors(strResponse));
		assertNotNull(AppServer.QueryValue("SELECT C7 FROM Users WHERE UserId = 1"));
		assertNotEquals("LOGOUT", oClient.Api(99, 9902, 1, "CUserInfoSearch", USER_SEARCH));
	}

	// a password stored as plain MD5 by an earlier installation still logs in, and that login stores it salted
	@Test
	public void Md5PasswordLogsInAndIsStoredSalted() throws Exception {
		String strName = "login_" + System.nanoTime();
		AppServer.Execute("INSERT INTO Users (LoginName, LoginPassword, IsAdmin, AccessI, C6) VALUES (?, MD5('pw'), 0, 1, '1')", strName);
		int nUserId = new AppServer.Client().Login(strName, "pw");
		assertEquals("0", AppServer.QueryValue("SELECT COUNT(*) FROM Users WHERE UserId = ? AND LoginPassword = MD5('pw')", nUserId));
		assertEquals(nUserId, new AppServer.Client().Login(strName, "pw"));
		assertEquals("11002", AppServer.Errors(new AppServer.Client().Api(11, 1102, 0, "CLoginInfo", "48##IDS##" + strName + "##IDS##wrong")));
	}

	// a failed login also ends the session the browser had
	@Test
	public void WrongPasswordAnswers11002AndOpensNoSession() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		String strResponse = oClient.Api(11, 1102, 0, "CLoginInfo", "48##IDS##admin##IDS##wrong");
		assertEquals("11002", AppServer.Errors(strResponse));
		assertEquals(0, AppServer.Rows(strResponse, "SUserInfo").size());
		assertEquals("LOGOUT", oClient.Api(99, 9902, nUserId, "CUserInfoSearch", USER_SEARCH));
	}
}
