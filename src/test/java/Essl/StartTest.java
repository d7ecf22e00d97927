package Essl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class StartTest {

	// init reads web.xml and the DB properties, makes its folders and opens the pool: a web API request without a session is refused
	@Test
	public void StartsAndRefusesTheWebApiWithoutSession() throws Exception {
		assertEquals("LOGOUT", new AppServer.Client().Api(302, 30201, 1, "CDeviceLogsInit", "1"));
		assertTrue(Files.isDirectory(AppServer.UploadDir().resolve("Processed")));
		assertTrue(Files.isDirectory(AppServer.UploadDir().resolve("Error")));
		assertTrue(Files.isDirectory(AppServer.WebAppDir().resolve("LogImages")));
		// other tests in this JVM may log their own errors: init logs none of its own
		Path oErrorLog = AppServer.WebAppDir().resolve("WEB-INF/EsslErrorLog.txt");
		assertTrue(!Files.exists(oErrorLog) || !new String(Files.readAllBytes(oErrorLog), StandardCharsets.UTF_8).contains("Essl.EsslServlet>>"));
	}
}
