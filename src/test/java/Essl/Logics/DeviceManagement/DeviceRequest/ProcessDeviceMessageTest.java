package Essl.Logics.DeviceManagement.DeviceRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import org.junit.Test;

import Essl.AppServer;
import Essl.Logics.Data.Master.Device;

public class ProcessDeviceMessageTest {

	private static final String DEVICE_ROW = "SELECT TransactionStamp, OpStamp, C7, C6, LastPing, LastLogDownloadDate FROM Devices WHERE SerialNumber=?";

	// an SN that is not in Devices: the servlet answers nothing and nothing is stored
	@Test
	public void UnknownDeviceGetsAnEmptyAnswer() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		AppServer.Response oGet = oClient.Send("GET", "/iclock/cdata?SN=UNKNOWN6&options=all", null, null);
		AppServer.Response oPost = oClient.Send("POST", "/iclock/cdata?SN=UNKNOWN6&table=ATTLOG&Stamp=10", "text/plain", "1\t2024-01-01 10:00:00\t0\t1\t0\n".getBytes(StandardCharsets.UTF_8));

		assertEquals(Arrays.asList(200, "", 200, ""), Arrays.asList(oGet.nStatus, oGet.strBody, oPost.nStatus, oPost.strBody));
		assertEquals("0", AppServer.QueryValue("SELECT COUNT(*) FROM Devices WHERE SerialNumber='UNKNOWN6'"));
		assertFalse(HasFileOf("UNKNOWN6"));
	}

	// a device whose C6 is not its licence value is redirected on every path, and nothing it sends is stored or answered
	@Test
	public void RefusedDeviceIsRedirectedOnEveryPath() throws Exception {
		AppServer.BaseUrl();
		AppServer.Execute("INSERT INTO Devices (DeviceFName, SerialNumber, C6, C7, TransactionStamp, OpStamp, LastPing, LastLogDownloadDate) VALUES ('Gate', 'REFUSED6', 'no licence', '30', '10', '20', '2024-01-01 08:00:00', '2024-01-01 08:00:00')");
		AppServer.Execute("INSERT INTO DeviceCommands (Title, DeviceCommand, SerialNumber, Status) VALUES ('Info', 'INFO', 'REFUSED6', 'PENDING')");
		String strCommandId = AppServer.QueryValue("SELECT DeviceCommandId FROM DeviceCommands WHERE SerialNumber='REFUSED6'");
		List<List<String>> arrBefore = AppServer.Query(DEVICE_ROW, "REFUSED6");

		AppServer.Client oClient = new AppServer.Client();
		AppServer.Response[] arrResponses = {
				oClient.Send("GET", "/iclock/cdata?SN=REFUSED6&options=all&pushver=2.4.1", null, null),
				oClient.Send("POST", "/iclock/cdata?SN=REFUSED6&table=ATTLOG&Stamp=11", "text/plain", "1\t2024-01-01 10:00:00\t0\t1\t0\n".getBytes(StandardCharsets.UTF_8)),
				oClient.Send("POST", "/iclock/cdata?SN=REFUSED6&table=ATTPHOTO&Stamp=31", "text/plain", "PIN=20240101100000-1.jpg\nSN=REFUSED6\nsize=3\nCMD=uploadphoto\0\u00ff\u00d8\u00ff".getBytes(StandardCharsets.ISO_8859_1)),
				oClient.Send("GET", "/iclock/getrequest?SN=REFUSED6", null, null),
				oClient.Send("POST", "/iclock/devicecmd?SN=REFUSED6", "text/plain", ("ID=" + strCommandId + "&Return=0&CMD=INFO\n").getBytes(StandardCharsets.UTF_8)) };

		for (AppServer.Response oResponse : arrResponses) {
			assertEquals(302, oResponse.nStatus);
			assertFalse(oResponse.strBody, oResponse.strBody.contains("C:") || oResponse.strBody.contains("OK") || oResponse.strBody.contains("Stamp="));
		}
		// the device-info worker writes the cached devices back every half second in the tests
		Thread.sleep(1500);
		assertFalse(HasFileOf("REFUSED6"));
		assertEquals(Arrays.asList(Arrays.asList("PENDING", null)), AppServer.Query("SELECT Status, ExecutionDate FROM DeviceCommands WHERE DeviceCommandId=?", strCommandId));
		assertEquals(arrBefore, AppServer.Query(DEVICE_ROW, "REFUSED6"));
	}

	// every ping sweeps the cached devices: one that pinged a second ago stays however old its entry, one silent for ten minutes leaves at any minute of the hour
	@Test
	public void PingKeepsDevicesThatPingedAndDropsSilentOnes() {
		long lNow = System.currentTimeMillis();
		Device oPinged = new Device("SWEEP1");
		oPinged.SetCreatedDate(new java.sql.Date(lNow - 6 * 60000));
		oPinged.SetLastPingDate(new java.sql.Date(lNow - 1000));
		Device oSilent = new Device("SWEEP2");
		oSilent.SetCreatedDate(new java.sql.Date(lNow - 62 * 60000));
		oSilent.SetLastPingDate(new java.sql.Date(lNow - 10 * 60000));
		Queue<Device> oDevices = new ConcurrentLinkedQueue<>(Arrays.asList(oPinged, oSilent));

		// the pinging serial number is not cached, so it is refused
		assertFalse(new ProcessCData1(null, null, null, null, oDevices, null).UpdateDeviceLastPingBySerialNumber("REFUSED7", "2024-01-01 10:00:00"));
		assertEquals(Arrays.asList(oPinged), new ArrayList<>(oDevices));
	}

	// a file of this device anywhere under the upload folder, processed and error folders included
	private static boolean HasFileOf(String strSerialNumber) throws Exception {
		try (Stream<java.nio.file.Path> oPaths = Files.walk(AppServer.UploadDir())) {
			return oPaths.anyMatch(oPath -> oPath.getFileName().toString().contains("_" + strSerialNumber + "_"));
		}
	}
}
