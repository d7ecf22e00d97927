/*
 * Web API tests for uploading employees to devices (process 351) and deleting them from devices
 * (process 352). SetUp runs once and inserts two devices, an active employee 801 with a password,
 * a card, one fingerprint and one face, and an employee 802 with RecordStatus 0. The tests then
 * call the API and read the DeviceCommands rows queued for each serial number. The static client
 * and ids are shared, so each test depends on SetUp.
 */
package Essl.Logics.DeviceManagement.UploadEmployees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import Essl.AppServer;

public class UploadEmployeesBLTest {

	private static AppServer.Client m_oClient = new AppServer.Client();
	private static int m_nUserId;
	private static String m_strEmployeeId;
	private static String m_strLeftEmployeeId;

	@BeforeClass
	public static void SetUp() throws Exception {
		m_nUserId = m_oClient.Login();
		AppServer.Execute("INSERT INTO Devices (DeviceFName, DeviceSName, SerialNumber) VALUES ('Upload Gate', 'UPGATE', 'UPSN01'), ('Pool Gate', 'POOLGATE', 'UPSN02')");
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, EmployeeDevicePassword, EmployeeRFIDNumber) VALUES ('Up Person', 'U801', '801', '123', '9001')");
		m_strEmployeeId = AppServer.QueryValue("SELECT EmployeeId FROM Employees WHERE EmployeeCode = 'U801'");
		// RecordStatus 0 keeps 802 out of the init list and out of the queued commands, even
		// though the upload request names it.
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, RecordStatus) VALUES ('Left Person', 'U802', '802', 0)");
		m_strLeftEmployeeId = AppServer.QueryValue("SELECT EmployeeId FROM Employees WHERE EmployeeCode = 'U802'");
		// FPDATA has six characters and FACEDATA eight, which are the Size and SIZE values
		// expected in the queued commands.
		AppServer.Execute("INSERT INTO EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio) VALUES (?, 'Fingerprint', '10', 6, 'FPDATA'), (?, 'Face', '9', 50, 'FACEDATA')", m_strEmployeeId, m_strEmployeeId);
	}

	private static String DeviceId(String strSerialNumber) throws Exception {
		return AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = ?", strSerialNumber);
	}

	// init lists the active employees and the devices' full names
	@Test
	public void InitListsEmployeesAndDevices() throws Exception {
		String strResponse = m_oClient.Api(351, 35101, m_nUserId, "CUploadEmployeesInit", String.valueOf(m_nUserId));
		// An employee row is id, name, id again, then the code in the device.
		assertTrue(strResponse, strResponse.contains("{\"data\" : \"" + m_strEmployeeId + "##IDS##Up Person##IDS##" + m_strEmployeeId + "##IDS##801##IDS##\"}"));
		assertFalse(strResponse, strResponse.contains("Left Person"));
		assertTrue(strResponse, strResponse.split("SDeviceFNameList")[1].contains("##IDS##Upload Gate##IDS##"));
	}

	// upload queues, per device, the user, then the fingerprints, then the faces of the active employees chosen
	@Test
	public void UploadQueuesUserFingerprintAndFaceCommands() throws Exception {
		// The request holds user id, three 1 fields, the employee ids joined by ##IDSL01##, and
		// the device id.
		m_oClient.Api(351, 35102, m_nUserId, "CUploadEmployeesUpload",
				m_nUserId + "##IDS##1##IDS##1##IDS##1##IDS##" + m_strEmployeeId + "##IDSL01##" + m_strLeftEmployeeId + "##IDS##" + DeviceId("UPSN01"));
		// Ordering by DeviceCommandId gives the order in which the commands were queued.
		List<List<String>> arrRows = AppServer.Query("SELECT Title, Type, Status, DeviceCommand FROM DeviceCommands WHERE SerialNumber = 'UPSN01' ORDER BY DeviceCommandId");
		// FID comes from BioId and Size from the template's length, and the user command carries
		// the password and card number.
		assertEquals(Arrays.asList(
				Arrays.asList("ADD USER 801", "ADD USER", "PENDING", "DATA USER PIN=801\tName=Up Person\tPasswd=123\tCard=9001"),
				Arrays.asList("ADD USER 801 FINGERPRINT 6", "ADD USER FINGERPRINT", "PENDING", "DATA FP PIN=801\tFID=6\tSize=6\tValid=1\tTMP=FPDATA"),
				Arrays.asList("ADD USER 801 FACE 50", "ADD USER FACE", "PENDING", "DATA FACE PIN=801\tFID=50\tSIZE=8\tVALID=1\tTMP=FACEDATA")), arrRows);
	}

	// each upload and delete hands back the connections its lookups take: more of them than the pool holds (60) still work
	@Test
	public void RepeatedUploadsAndDeletesKeepThePoolUsable() throws Exception {
		for (int nIndex = 0; nIndex < 12; nIndex++) {
			m_oClient.Api(351, 35102, m_nUserId, "CUploadEmployeesUpload", m_nUserId + "##IDS##1##IDS##1##IDS##1##IDS##" + m_strEmployeeId + "##IDS##" + DeviceId("UPSN02"));
			m_oClient.Api(352, 35202, m_nUserId, "CDeleteEmployeesDelete", m_nUserId + "##IDS##" + m_strEmployeeId + "##IDS##" + DeviceId("UPSN02"));
		}
		// Each round queues three upload commands and one delete command, so 12 rounds give 48
		// rows for UPSN02, which only this test uses.
		assertEquals("48", AppServer.QueryValue("SELECT COUNT(*) FROM DeviceCommands WHERE SerialNumber = 'UPSN02'"));
	}
}
