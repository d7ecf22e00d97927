package Essl.Logics.Main.Admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.AppServer;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.Test;

public class AdminBLTest {

	private static final String WORKING_URL = AppServer.DB_HOST + AppServer.DB_NAME + "?connectTimeout=10000";

	// the configuration request, as databaseconfig.jsp posts it
	private static String Save(String strDBConnect, String strUrl, String strConfigPassword) throws Exception {
		String strBody = AppServer.Body(10, 1001, 0, "CDBConfigInfo",
				strDBConnect + "##IDS##org.mariadb.jdbc.Driver##IDS##" + strUrl + "##IDS##root##IDS####IDS##" + strConfigPassword);
		return new AppServer.Client().Send("POST", "/api?DBConfig=1&EPS=1", "text/plain;charset=UTF-8", strBody.getBytes(StandardCharsets.UTF_8)).strBody;
	}

	private static Path PropertiesFile() throws Exception {
		return AppServer.WebAppDir().resolve("WEB-INF/EsslDB.properties");
	}

	// the right password and settings that connect: the file holds them, and the app starts again on them
	@Test
	public void SavesWorkingSettings() throws Exception {
		assertEquals("DBCONFIGSUCCESS", Save("2", WORKING_URL, "admin"));

		Properties oProperties = new Properties();
		try (FileInputStream oIn = new FileInputStream(PropertiesFile().toFile())) {
			oProperties.load(oIn);
		}
		assertEquals("2", oProperties.getProperty("DB_CONNECT"));
		assertEquals("org.mariadb.jdbc.Driver", oProperties.getProperty("DB_DRIVER_MYSQL"));
		assertEquals(WORKING_URL, oProperties.getProperty("DB_URL_MYSQL"));
		assertEquals("root", oProperties.getProperty("DB_USERNAME_MYSQL"));
		assertEquals("", oProperties.getProperty("DB_PASSWORD_MYSQL"));
		assertEquals(1, new AppServer.Client().Login());
		// the workers of the closed pool stop instead of failing on it
		Thread.sleep(1000);
		Path oErrorLog = AppServer.WebAppDir().resolve("WEB-INF/EsslErrorLog.txt");
		assertTrue(!Files.exists(oErrorLog) || !new String(Files.readAllBytes(oErrorLog), StandardCharsets.UTF_8).contains("has been closed"));
	}

	@Test
	public void WrongPasswordAnswers10001AndKeepsTheFile() throws Exception {
		byte[] arrBefore = Files.readAllBytes(PropertiesFile());
		assertEquals("10001", AppServer.Errors(Save("2", WORKING_URL, "nimda")));
		assertArrayEquals(arrBefore, Files.readAllBytes(PropertiesFile()));
	}

	// an unknown database, or a database kind other than 1..3, is refused even with the right password
	@Test
	public void SettingsThatDoNotConnectAnswer10002AndKeepTheFile() throws Exception {
		byte[] arrBefore = Files.readAllBytes(PropertiesFile());
		assertEquals("10002", AppServer.Errors(Save("2", AppServer.DB_HOST + "no_such_database", "admin")));
		assertEquals("10002", AppServer.Errors(Save("4", WORKING_URL, "admin")));
		assertArrayEquals(arrBefore, Files.readAllBytes(PropertiesFile()));
		assertTrue(new AppServer.Client().Login() > 0);
	}
}
