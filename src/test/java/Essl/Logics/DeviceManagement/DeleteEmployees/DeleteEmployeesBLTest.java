/*
 * Tests of the employee delete screen's web API (menu 352: init 35201 and delete 35202). SetUp
 * logs in once and seeds three devices and two employees, one of them with RecordStatus 0. Each
 * test uses its own device serial numbers, so the command rows of one test never show up in
 * another's query. Delete data is the user id, then the employee ids joined by ##IDSL01##, then
 * the device ids joined the same way, with ##IDS## between the three parts.
 */
package Essl.Logics.DeviceManagement.DeleteEmployees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import Essl.AppServer;

public class DeleteEmployeesBLTest {

	/**
	 * One client and one login shared by every test of the class.
	 */
	private static AppServer.Client m_oClient = new AppServer.Client();
	private static int m_nUserId;
	private static String m_strEmployeeId;
	/**
	 * Id of the employee with RecordStatus 0, used to show that delete ignores the status.
	 */
	private static String m_strLeftEmployeeId;

	@BeforeClass
	public static void SetUp() throws Exception {
		m_nUserId = m_oClient.Login();
		AppServer.Execute("INSERT INTO Devices (DeviceFName, DeviceSName, SerialNumber) VALUES ('Delete Gate A', 'DELA', 'DELSN01'), ('Delete Gate B', 'DELB', 'DELSN02'), ('Delete Gate C', 'DELC', 'DELSN03')");
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice) VALUES ('Del Person', 'D901', '901')");
		m_strEmployeeId = AppServer.QueryValue("SELECT EmployeeId FROM Employees WHERE EmployeeCode = 'D901'");
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, RecordStatus) VALUES ('Gone Person', 'D902', '902', 0)");
		m_strLeftEmployeeId = AppServer.QueryValue("SELECT EmployeeId FROM Employees WHERE EmployeeCode = 'D902'");
	}

	private static String DeviceId(String strSerialNumber) throws Exception {
		return AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = ?", strSerialNumber);
	}

	// init lists the employees and the devices' full names
	@Test
	public void InitListsEmployeesAndDevices() throws Exception {
		String strResponse = m_oClient.Api(352, 35201, m_nUserId, "CDeleteEmployeesInit", String.valueOf(m_nUserId));
		// Looks only after the first mention of the tag; the ##IDS## on both sides makes the name
		// a whole field.
		assertTrue(strResponse, strResponse.split("SEmployeeList")[1].contains("##IDS##Del Person##IDS##"));
		assertTrue(strResponse, strResponse.split("SDeviceFNameList")[1].contains("##IDS##Delete Gate A##IDS##"));
	}

	// delete queues one delete-user command per chosen device and employee, whatever the employee's record status
	@Test
	public void DeleteQueuesOneCommandPerEmployeeAndDevice() throws Exception {
		m_oClient.Api(352, 35202, m_nUserId, "CDeleteEmployeesDelete",
				m_nUserId + "##IDS##" + m_strEmployeeId + "##IDSL01##" + m_strLeftEmployeeId + "##IDS##" + DeviceId("DELSN01") + "##IDSL01##" + DeviceId("DELSN02"));
		// Ordering by DeviceCommandId gives queue order: devices outer, employees inner, with
		// titles and PINs taken from EmployeeCodeInDevice.
		List<List<String>> arrRows = AppServer.Query("SELECT SerialNumber, Title, Type, Status, DeviceCommand FROM DeviceCommands WHERE SerialNumber IN ('DELSN01', 'DELSN02') ORDER BY DeviceCommandId");
		assertEquals(Arrays.asList(
				Arrays.asList("DELSN01", "DELETE USER 901", "DELETE USER", "PENDING", "DATA DELETE USER PIN=901"),
				Arrays.asList("DELSN01", "DELETE USER 902", "DELETE USER", "PENDING", "DATA DELETE USER PIN=902"),
				Arrays.asList("DELSN02", "DELETE USER 901", "DELETE USER", "PENDING", "DATA DELETE USER PIN=901"),
				Arrays.asList("DELSN02", "DELETE USER 902", "DELETE USER", "PENDING", "DATA DELETE USER PIN=902")), arrRows);
	}

	// more than a full chunk of 1000 employee ids, and of device ids, is read in two chunks
	@Test
	public void DeleteReadsMoreThanAThousandIds() throws Exception {
		StringBuilder strIds = new StringBuilder();
		// 1000 filler ids (500000 to 500999), so the real id is number 1001 and falls in the
		// second chunk of each list.
		for (int nId = 500000; nId < 501000; nId++) {
			strIds.append(nId).append("##IDSL01##");
		}
		m_oClient.Api(352, 35202, m_nUserId, "CDeleteEmployeesDelete", m_nUserId + "##IDS##" + strIds + m_strEmployeeId + "##IDS##" + strIds + DeviceId("DELSN03"));
		// GROUP_CONCAT yielding exactly one title shows that DELSN03 was reached from the second
		// device chunk and that no filler id queued a command.
		assertEquals("DELETE USER 901", AppServer.QueryValue("SELECT GROUP_CONCAT(Title) FROM DeviceCommands WHERE SerialNumber = 'DELSN03'"));
	}
}
