package Essl.Logics.Main.Admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Essl.AppServer;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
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
		assertFalse(AppServer.ErrorLog().contains("has been closed"));
	}

	// settings of a database without the program's tables are saved, but the web API goes to the configuration page until working settings are saved
	@Test
	public void DatabaseWithoutTablesSendsTheWebApiToTheConfigurationPage() throws Exception {
		AppServer.BaseUrl();
		try (Connection oConnection = DriverManager.getConnection(AppServer.DB_HOST, "root", ""); Statement oStatement = oConnection.createStatement()) {
			oStatement.execute("CREATE DATABASE " + AppServer.DB_NAME + "_empty");
		}
		try {
			assertEquals("DBCONFIGSUCCESS", Save("2", AppServer.DB_HOST + AppServer.DB_NAME + "_empty", "admin"));
			AppServer.Response oResponse = new AppServer.Client().Send("POST", "/api?EPS=1", "text/plain", AppServer.Body(11, 1102, 0, "CLoginInfo", "48##IDS##admin##IDS##admin").getBytes(StandardCharsets.UTF_8));
			assertEquals(302, oResponse.nStatus);
			assertTrue(oResponse.strLocation.endsWith("databaseconfig.jsp"));
		} finally {
			assertEquals("DBCONFIGSUCCESS", Save("2", WORKING_URL, "admin"));
			try (Connection oConnection = AppServer.Connect(); Statement oStatement = oConnection.createStatement()) {
				oStatement.execute("DROP DATABASE " + AppServer.DB_NAME + "_empty");
			}
		}
		assertEquals(1, new AppServer.Client().Login());
	}

	// logins sent while a save opens the new pool wait for it instead of opening pools of their own: one staged-logs worker runs afterwards
	@Test
	public void RequestsDuringASaveStartOneWorker() throws Exception {
		AppServer.BaseUrl();
		AtomicBoolean bSaving = new AtomicBoolean(true);
		ExecutorService oExecutor = Executors.newFixedThreadPool(4);
		for (int nIndex = 0; nIndex < 4; nIndex++) {
			oExecutor.submit(() -> {
				while (bSaving.get()) {
					try {
						new AppServer.Client().Login();
					} catch (Exception oException) {
						// a login in flight when the old pool closes fails
					}
				}
				return null;
			});
		}
		Thread.sleep(200);
		assertEquals("DBCONFIGSUCCESS", Save("2", WORKING_URL, "admin"));
		Thread.sleep(200);
		bSaving.set(false);
		oExecutor.shutdown();
		oExecutor.awaitTermination(40, TimeUnit.SECONDS);
		// the workers of the closed pool stop within their sleep
		Thread.sleep(1500);
		assertEquals(1, Thread.getAllStackTraces().values().stream().filter(arrFrames -> Arrays.stream(arrFrames)
				.anyMatch(oFrame -> oFrame.getClassName().endsWith(".ProcessDeviceLogs") && oFrame.getMethodName().equals("call"))).count());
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
