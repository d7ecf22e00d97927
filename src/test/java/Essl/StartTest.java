package Essl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.HikariCPConfiguration;

public class StartTest {

	// init reads web.xml and the DB properties, makes its folders and opens the pool without an error: a web API request without a session is refused
	@Test
	public void StartsAndRefusesTheWebApiWithoutSession() throws Exception {
		assertEquals("LOGOUT", new AppServer.Client().Api(302, 30201, 1, "CDeviceLogsInit", "1"));
		assertTrue(Files.isDirectory(AppServer.UploadDir().resolve("Processed")));
		assertTrue(Files.isDirectory(AppServer.UploadDir().resolve("Error")));
		assertTrue(Files.isDirectory(AppServer.WebAppDir().resolve("LogImages")));
		assertFalse(AppServer.ErrorLog().contains("Essl.EsslServlet>>"));
	}

	// a pool that cannot be built, here from a pool size that is no number, is reported invalid and closes without an error
	@Test
	public void PoolThatCannotBeBuiltIsInvalid() throws Exception {
		AppServer.BaseUrl();
		String strMaxPoolSize = HikariCPConfiguration.GetHikariCP_MaxPoolSize();
		HikariCPConfiguration.SetHikariCP_MaxPoolSize("none");
		EsslDBConnection oDBConnection;
		try {
			oDBConnection = new EsslDBConnection();
		} finally {
			HikariCPConfiguration.SetHikariCP_MaxPoolSize(strMaxPoolSize);
		}
		assertFalse(oDBConnection.IsValidConnection());
		oDBConnection.CloseConnectionPool();
	}

	// a second copy of the webapp started without the DB properties file serves the configuration request and sends the web API to the configuration page
	@Test
	public void StartsWithoutDatabaseSettingsAndServesTheConfiguration() throws Exception {
		Path oWebApp = Files.createTempDirectory("essl-nodb");
		Files.createDirectories(oWebApp.resolve("WEB-INF"));
		Files.copy(AppServer.WebAppDir().resolve("WEB-INF/web.xml"), oWebApp.resolve("WEB-INF/web.xml"));
		String strErrorLogFile = EsslApplicationConfiguration.GetErrorLogFile();
		Server oServer = AppServer.StartWebApp(oWebApp);
		try {
			AppServer.Client oClient = new AppServer.Client(AppServer.Url(oServer));
			AppServer.Response oConfig = oClient.Send("POST", "/api?DBConfig=1&EPS=1", "text/plain", AppServer.Body(10, 1001, 0, "CDBConfigInfo", "2##IDS##org.mariadb.jdbc.Driver##IDS##" + AppServer.DB_HOST + AppServer.DB_NAME + "##IDS##root##IDS####IDS##nimda").getBytes(StandardCharsets.UTF_8));
			assertEquals(200, oConfig.nStatus);
			assertEquals("10001", AppServer.Errors(oConfig.strBody));
			AppServer.Response oApi = oClient.Send("POST", "/api?EPS=1", "text/plain", AppServer.Body(11, 1102, 0, "CLoginInfo", "48##IDS##admin##IDS##admin").getBytes(StandardCharsets.UTF_8));
			assertEquals(302, oApi.nStatus);
			assertTrue(oApi.strLocation.endsWith("databaseconfig.jsp"));
			assertFalse(Files.exists(oWebApp.resolve("WEB-INF/EsslDB.properties")));
		} finally {
			oServer.stop();
			EsslApplicationConfiguration.SetErrorLogFile(strErrorLogFile);
			org.apache.commons.io.FileUtils.deleteDirectory(oWebApp.toFile());
		}
	}
}
