package Essl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WebApiSessionTest {

	// a menu other than login answers LOGOUT until the session's own user sends it
	@Test
	public void OtherMenusNeedTheSessionOfTheirUser() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		assertEquals("LOGOUT", oClient.Api(12, 1201, 1));
		int nUserId = oClient.Login();
		assertEquals(1, AppServer.Rows(oClient.Api(12, 1201, nUserId), "SStatisticsInfo").size());
		assertEquals("LOGOUT", oClient.Api(12, 1201, nUserId + 1000));
	}
}
