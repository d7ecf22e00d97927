package Essl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.HikariCPConfiguration;

/**
 * Test helper: one embedded Jetty per test JVM that runs a copy of src/main/webapp against a
 * fresh MariaDB database built from the shipped schema. The database is dropped at exit.
 */
public class AppServer {

	public static final String DB_HOST = "jdbc:mariadb://127.0.0.1:3306/";
	public static final String DB_NAME = "essl_test_" + System.currentTimeMillis();

	private static String m_strBaseUrl = null;
	private static Path m_oWebAppDir = null;

	public static synchronized String BaseUrl() throws Exception {
		if (m_strBaseUrl == null) {
			Start();
		}
		return m_strBaseUrl;
	}

	public static Path WebAppDir() throws Exception {
		BaseUrl();
		return m_oWebAppDir;
	}

	public static Path UploadDir() throws Exception {
		return WebAppDir().resolve("WEB-INF/DeviceFiles");
	}

	private static void Start() throws Exception {
		try (Connection oConnection = DriverManager.getConnection(DB_HOST, "root", ""); Statement oStatement = oConnection.createStatement()) {
			oStatement.execute("CREATE DATABASE " + DB_NAME);
		}
		String strSchema = new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8);
		for (String strSql : strSchema.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
			if (!strSql.trim().isEmpty()) {
				Execute(strSql);
			}
		}

		m_oWebAppDir = Files.createTempDirectory("essl-webapp");
		Path oSource = Paths.get("src/main/webapp");
		try (Stream<Path> oPaths = Files.walk(oSource)) {
			for (Path oPath : (Iterable<Path>) oPaths::iterator) {
				Path oTarget = m_oWebAppDir.resolve(oSource.relativize(oPath).toString());
				if (Files.isDirectory(oPath)) {
					Files.createDirectories(oTarget);
				} else {
					Files.copy(oPath, oTarget, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Path oProperties = m_oWebAppDir.resolve("WEB-INF/EsslDB.properties");
		Files.write(oProperties, new String(Files.readAllBytes(oProperties), StandardCharsets.UTF_8)
				.replace("/essl", "/" + DB_NAME).getBytes(StandardCharsets.UTF_8));
		// the workers run faster than in production
		Path oWebXml = m_oWebAppDir.resolve("WEB-INF/web.xml");
		Files.write(oWebXml, new String(Files.readAllBytes(oWebXml), StandardCharsets.UTF_8)
				.replace("<param-name>PROCESS_DEVICE_INFO_SLEEP_TIME</param-name><param-value>30000", "<param-name>PROCESS_DEVICE_INFO_SLEEP_TIME</param-name><param-value>500")
				.replace("<param-name>PROCESSLOG_SLEEP_TIME</param-name><param-value>2000", "<param-name>PROCESSLOG_SLEEP_TIME</param-name><param-value>300")
				.replace("<param-name>HIKARICP_MAXPOOLSIZE</param-name><param-value>60", "<param-name>HIKARICP_MAXPOOLSIZE</param-name><param-value>20")
				.getBytes(StandardCharsets.UTF_8));

		Server oServer = StartWebApp(m_oWebAppDir);
		m_strBaseUrl = Url(oServer);

		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				oServer.stop();
			} catch (Exception oException) {
			}
			try (Connection oConnection = DriverManager.getConnection(DB_HOST, "root", ""); Statement oStatement = oConnection.createStatement()) {
				oStatement.execute("DROP DATABASE IF EXISTS " + DB_NAME);
			} catch (Exception oException) {
			}
			try (Stream<Path> oPaths = Files.walk(m_oWebAppDir)) {
				oPaths.sorted(java.util.Comparator.reverseOrder()).forEach(oPath -> oPath.toFile().delete());
			} catch (Exception oException) {
			}
		}));
	}

	// an embedded Jetty on a free port that runs the webapp in the folder with its WEB-INF/web.xml
	public static Server StartWebApp(Path oWebAppDir) throws Exception {
		Server oServer = new Server();
		ServerConnector oConnector = new ServerConnector(oServer);
		oConnector.setHost("127.0.0.1");
		oServer.addConnector(oConnector);
		WebAppContext oContext = new WebAppContext();
		oContext.setContextPath("/");
		oContext.setResourceBase(oWebAppDir.toString());
		oContext.setDescriptor(oWebAppDir.resolve("WEB-INF/web.xml").toString());
		oContext.setParentLoaderPriority(true);
		oServer.setHandler(oContext);
		oServer.start();
		return oServer;
	}

	public static String Url(Server oServer) {
		return "http://127.0.0.1:" + ((ServerConnector) oServer.getConnectors()[0]).getLocalPort();
	}

	// what the app has written to its error log so far
	public static String ErrorLog() throws Exception {
		Path oErrorLog = WebAppDir().resolve("WEB-INF/EsslErrorLog.txt");
		return Files.exists(oErrorLog) ? new String(Files.readAllBytes(oErrorLog), StandardCharsets.UTF_8) : "";
	}

	private static EsslDBConnection m_oDBConnection = null;

	// one small pool of the app's own kind for the workers a test starts, once init has set the DB configuration
	public static synchronized EsslDBConnection DBConnection() throws Exception {
		BaseUrl();
		if (m_oDBConnection == null) {
			String strMaxPoolSize = HikariCPConfiguration.GetHikariCP_MaxPoolSize();
			HikariCPConfiguration.SetHikariCP_MaxPoolSize("4");
			m_oDBConnection = new EsslDBConnection();
			HikariCPConfiguration.SetHikariCP_MaxPoolSize(strMaxPoolSize);
		}
		return m_oDBConnection;
	}

	// submits a worker to an executor as the servlet does, on a daemon thread since workers never end; shutdownNow interrupts it
	public static ExecutorService StartWorker(Callable<?> oWorker) {
		ExecutorService oExecutor = Executors.newSingleThreadExecutor(oRunnable -> {
			Thread oThread = new Thread(oRunnable);
			oThread.setDaemon(true);
			return oThread;
		});
		oExecutor.submit(oWorker);
		return oExecutor;
	}

	public static Connection Connect() throws Exception {
		return DriverManager.getConnection(DB_HOST + DB_NAME, "root", "");
	}

	public static int Execute(String strSql, Object... arrValues) throws Exception {
		try (Connection oConnection = Connect(); java.sql.PreparedStatement oStatement = oConnection.prepareStatement(strSql)) {
			for (int nIndex = 0; nIndex < arrValues.length; nIndex++) {
				oStatement.setObject(nIndex + 1, arrValues[nIndex]);
			}
			return oStatement.executeUpdate();
		}
	}

	// the rows of a query, each row as its columns' text
	public static List<List<String>> Query(String strSql, Object... arrValues) throws Exception {
		List<List<String>> arrRows = new ArrayList<>();
		try (Connection oConnection = Connect(); java.sql.PreparedStatement oStatement = oConnection.prepareStatement(strSql)) {
			for (int nIndex = 0; nIndex < arrValues.length; nIndex++) {
				oStatement.setObject(nIndex + 1, arrValues[nIndex]);
			}
			try (ResultSet oResultSet = oStatement.executeQuery()) {
				while (oResultSet.next()) {
					List<String> arrRow = new ArrayList<>();
					for (int nColumn = 1; nColumn <= oResultSet.getMetaData().getColumnCount(); nColumn++) {
						arrRow.add(oResultSet.getString(nColumn));
					}
					arrRows.add(arrRow);
				}
			}
		}
		return arrRows;
	}

	public static String QueryValue(String strSql, Object... arrValues) throws Exception {
		List<List<String>> arrRows = Query(strSql, arrValues);
		return arrRows.isEmpty() ? null : arrRows.get(0).get(0);
	}

	// waits up to the given time for the query's first value to equal the expected one
	public static boolean WaitFor(String strExpected, String strSql, Object... arrValues) throws Exception {
		for (int nTry = 0; nTry < 100; nTry++) {
			if (strExpected.equals(QueryValue(strSql, arrValues))) {
				return true;
			}
			Thread.sleep(200);
		}
		return false;
	}

	// a file appears in the upload folder all at once, as a device handler would leave it
	public static void DropFile(String strName, byte[] arrData) throws Exception {
		Path oTemp = UploadDir().getParent().resolve(strName + ".part");
		Files.write(oTemp, arrData);
		Files.move(oTemp, UploadDir().resolve(strName), StandardCopyOption.ATOMIC_MOVE);
	}

	/** An HTTP client that keeps its session cookie. */
	public static class Client {

		private String m_strCookie = null;
		private final String m_strBaseUrl;

		public Client() {
			m_strBaseUrl = null;
		}

		// a client of another running copy of the webapp
		public Client(String strBaseUrl) {
			m_strBaseUrl = strBaseUrl;
		}

		public Response Send(String strMethod, String strPathAndQuery, String strContentType, byte[] arrBody) throws Exception {
			HttpURLConnection oConnection = (HttpURLConnection) new URL((m_strBaseUrl != null ? m_strBaseUrl : BaseUrl()) + strPathAndQuery).openConnection();
			oConnection.setInstanceFollowRedirects(false);
			oConnection.setRequestMethod(strMethod);
			if (m_strCookie != null) {
				oConnection.setRequestProperty("Cookie", m_strCookie);
			}
			if (arrBody != null) {
				oConnection.setDoOutput(true);
				oConnection.setRequestProperty("Content-Type", strContentType);
				try (OutputStream oOut = oConnection.getOutputStream()) {
					oOut.write(arrBody);
				}
			}
			Response oResponse = new Response();
			oResponse.nStatus = oConnection.getResponseCode();
			oResponse.strLocation = oConnection.getHeaderField("Location");
			String strSetCookie = oConnection.getHeaderField("Set-Cookie");
			if (strSetCookie != null) {
				m_strCookie = strSetCookie.split(";")[0];
			}
			InputStream oIn = oResponse.nStatus >= 400 ? oConnection.getErrorStream() : oConnection.getInputStream();
			ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
			if (oIn != null) {
				oIn.transferTo(oBytes);
				oIn.close();
			}
			oResponse.strBody = oBytes.toString("ISO-8859-1");
			return oResponse;
		}

		// a web API request: menu, process, the CUserInfo user id and tags given as "Tag", "f0##IDS##f1..." pairs
		public String Api(double dMenuId, double dProcessId, int nUserId, String... arrTagsAndData) throws Exception {
			return Send("POST", "/api?EPS=1", "text/plain;charset=UTF-8", Body(dMenuId, dProcessId, nUserId, arrTagsAndData).getBytes(StandardCharsets.UTF_8)).strBody;
		}

		// logs in as the seeded administrator and gives its user id
		public int Login() throws Exception {
			return Login("admin", "admin");
		}

		// logs in as the given user and gives its user id
		public int Login(String strLoginName, String strPassword) throws Exception {
			String strResponse = Api(11, 1102, 0, "CLoginInfo", "48##IDS##" + strLoginName + "##IDS##" + strPassword);
			return Integer.parseInt(strResponse.split("\"SUserInfo\" : \\[\\{\"data\" : \"")[1].split("##IDS##")[0]);
		}
	}

	public static String Body(double dMenuId, double dProcessId, int nUserId, String... arrTagsAndData) {
		StringBuilder strData = new StringBuilder();
		for (int nIndex = 0; nIndex < arrTagsAndData.length; nIndex += 2) {
			strData.append(nIndex > 0 ? "," : "").append("{\"").append(arrTagsAndData[nIndex]).append("\":[{\"data\":")
					.append(org.json.JSONObject.quote(arrTagsAndData[nIndex + 1])).append("}]}");
		}
		return "{\"CUserInfo\":[{\"data\":\"48##IDS##en##IDS##" + nUserId + "\"}],"
				+ "\"CProcessDBInfo\":[{\"data\":\"" + (long) dMenuId + "##IDS##" + (long) dProcessId + "\"}],"
				+ "\"CProcessDBData\":[{\"data\":[" + strData + "]}]}";
	}

	// the rows a web API answer lists under the tag, each as its "data" text
	public static List<String> RowTexts(String strResponse, String strTag) {
		List<String> arrRows = new ArrayList<>();
		org.json.JSONArray arrItems = new org.json.JSONObject(strResponse).getJSONArray("SProcessDBData").getJSONObject(0).getJSONArray("data");
		for (int nItem = 0; nItem < arrItems.length(); nItem++) {
			org.json.JSONArray arrTagRows = arrItems.getJSONObject(nItem).optJSONArray(strTag);
			for (int nRow = 0; arrTagRows != null && nRow < arrTagRows.length(); nRow++) {
				arrRows.add(arrTagRows.getJSONObject(nRow).getString("data"));
			}
		}
		return arrRows;
	}

	// the rows of one tag of a web API answer, each row split into its fields
	public static List<String[]> Rows(String strResponse, String strTag) {
		List<String[]> arrRows = new ArrayList<>();
		for (String strRow : RowTexts(strResponse, strTag)) {
			arrRows.add(strRow.split("##IDS##", -1));
		}
		return arrRows;
	}

	// the error ids of a web API answer, as text
	public static String Errors(String strResponse) {
		return new org.json.JSONObject(strResponse).getJSONArray("SErrorMessage").getJSONObject(0).getJSONArray("data").join(",").replace("\"", "");
	}

	public static class Response {
		public int nStatus;
		public String strLocation;
		public String strBody;
	}
}
