/*
 * Integration tests that write device upload files straight into the upload folder, then check the
 * rows and files the workers produce. Each file is named the way a device request's file is named,
 * and the file name carries the device id and serial number. Each test waits until its file
 * appears in the Processed or Error subfolder, then queries the database. The queries run right
 * after the file appears, so the tests assume the database writes are finished by then. AddDevice
 * supplies the id for the file name in the operation-log tests, while the attendance tests use
 * device ids that have no Devices row.
 */
package Essl.Logics.DeviceManagement.DeviceFiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

import Essl.AppServer;

// The three ProcessDeviceFiles workers started by the servlet, fed with files in the upload folder.
public class ProcessDeviceFilesTest {

	// a device row without a valid C6: the file workers do not check it
	private static String AddDevice(String strSerialNumber) throws Exception {
		AppServer.BaseUrl();
		AppServer.Execute("INSERT INTO Devices (DeviceFName, SerialNumber, C6) VALUES (?, ?, '')", strSerialNumber, strSerialNumber);
		// The id is looked up by serial number, so each test passes a serial number that no other
		// test uses.
		return AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = ?", strSerialNumber);
	}

	// the name ProcessDeviceRequest.GetFileName writes
	private static String FileName(String strType, String strDeviceId, String strSerialNumber) {
		// For example, FileName("OPERLOG", "12", "OPSN1") gives
		// OPERLOG_1_12_OPSN1_in_2024_01_15_09_00_00_0000001.txt. The time and counter are fixed,
		// so names differ only by type, id and serial number.
		return strType + "_1_" + strDeviceId + "_" + strSerialNumber + "_in_2024_01_15_09_00_00_0000001.txt";
	}

	/**
	 * Polls up to 100 times with 200 ms sleeps, about 20 seconds in all, and stops as soon as the
	 * path exists. The final check returns false if the path never appeared, so the caller's
	 * assertTrue fails instead of hanging.
	 */
	private static boolean WaitForFile(Path oPath) throws Exception {
		for (int nTry = 0; nTry < 100 && !Files.exists(oPath); nTry++) {
			Thread.sleep(200);
		}
		return Files.exists(oPath);
	}

	// USER of a first-seen pin keeps password, card and group; FP and FACE of another first-seen pin
	// are stored under its new id, the face template as sent; OPLOG becomes an operation-log row
	@Test
	public void OperationLogFileBecomesEmployeesBioAndOperationLogRows() throws Exception {
		String strName = FileName("OPERLOG", AddDevice("OPSN1"), "OPSN1");
		// Pin 501 appears only in the USER record and pin 502 only in the FP and FACE records, so
		// the employee for 502 has to be created from the bio records alone.
		AppServer.DropFile(strName, ("USER PIN=501\tName=Ann\tPri=0\tPasswd=1234\tCard=[0000012345]\tGrp=2\tTZ=0\n"
				+ "FP PIN=502\tFID=6\tSize=1000\tValid=1\tTMP=FpTmpl+ab==\n"
				+ "FACE PIN=502\tFID=0\tSIZE=1000\tVALID=1\tTMP=FaceTmpl+cd==\n"
				+ "OPLOG 4\t0\t2024-01-15 09:00:00\t0\t0\t0\t0\n").getBytes(StandardCharsets.UTF_8));

		assertTrue(WaitForFile(AppServer.UploadDir().resolve("Processed").resolve(strName)));
		assertEquals(Arrays.asList(Arrays.asList("Ann", "1234", "[0000012345]", "2")), AppServer.Query(
				"SELECT EmployeeName, EmployeeDevicePassword, EmployeeRFIDNumber, EmployeeDeviceGroup FROM Employees WHERE EmployeeCodeInDevice = '501'"));
		// ORDER BY BioType puts Face before Fingerprint, which makes the expected list order
		// fixed.
		assertEquals(Arrays.asList(Arrays.asList("Face", "FaceTmpl+cd=="), Arrays.asList("Fingerprint", "FpTmpl+ab==")), AppServer.Query(
				"SELECT BioType, Bio FROM EmployeesBio b JOIN Employees e ON e.EmployeeId = b.EmployeeId WHERE e.EmployeeCodeInDevice = '502' ORDER BY BioType"));
		// No bio row may end up under EmployeeId 0, which shows that the FP and FACE rows took the
		// new employee's id.
		assertEquals("0", AppServer.QueryValue("SELECT COUNT(*) FROM EmployeesBio WHERE EmployeeId = 0"));
		// The first OPLOG field, 4, is the code stored against the device's serial number.
		assertEquals("4", AppServer.QueryValue("SELECT DeviceOperationLogCode FROM DeviceOperationLogs WHERE SerialNumber = 'OPSN1'"));
	}

	// the rows land in DeviceLogs; the staged-logs worker may already have moved them to its archive
	@Test
	public void AttendanceFileBecomesDeviceLogsOfItsDevice() throws Exception {
		String strName = FileName("ATTLOG", "77", "ATTSN1");
		// Lines end in CRLF, and the third field, 0 then 1, becomes the in and out directions
		// expected below.
		AppServer.DropFile(strName, "601\t2024-01-15 09:00:00\t0\t1\t0\t0\t0\r\n601\t2024-01-15 18:00:00\t1\t1\t0\t0\t0\r\n".getBytes(StandardCharsets.UTF_8));

		assertTrue(WaitForFile(AppServer.UploadDir().resolve("Processed").resolve(strName)));
		// ORDER BY LogDate fixes the order as 09:00 first and 18:00 second, whichever table each
		// row sits in.
		assertEquals(Arrays.asList(Arrays.asList("77", "2024-01-15 09:00:00", "in"), Arrays.asList("77", "2024-01-15 18:00:00", "out")), AppServer.Query(
				"SELECT DeviceId, LogDate, Direction FROM (SELECT DeviceId, LogDate, Direction, UserId FROM DeviceLogs"
						+ " UNION ALL SELECT DeviceId, LogDate, Direction, UserId FROM DeviceLogs_Processed) AS Logs WHERE UserId = '601' ORDER BY LogDate"));
	}

	// a short line in the middle is skipped, the records after it are still stored
	@Test
	public void AttendanceFileKeepsRecordsAfterShortLine() throws Exception {
		String strName = FileName("ATTLOG", "78", "ATTSN2");
		// The middle line holds only the pin, while the other two lines carry a date. A count of 2
		// therefore means only the short line was dropped.
		AppServer.DropFile(strName, "602\t2024-01-15 09:00:00\t0\r\n602\r\n602\t2024-01-15 18:00:00\t1\r\n".getBytes(StandardCharsets.UTF_8));

		assertTrue(WaitForFile(AppServer.UploadDir().resolve("Processed").resolve(strName)));
		assertEquals("2", AppServer.QueryValue("SELECT COUNT(*) FROM (SELECT UserId FROM DeviceLogs"
				+ " UNION ALL SELECT UserId FROM DeviceLogs_Processed) AS Logs WHERE UserId = '602'"));
	}

	// OPLOG 9 keeps its operation-log row and marks the employee of its pin deleted
	@Test
	public void DeleteUserOperationLogDeletesEmployee() throws Exception {
		String strName = FileName("OPERLOG", AddDevice("OPSN2"), "OPSN2");
		// Passwd and Card are empty, and the fourth OPLOG field, 511, is the pin whose employee is
		// deleted.
		AppServer.DropFile(strName, ("USER PIN=511\tName=Bob\tPri=0\tPasswd=\tCard=\tGrp=1\n"
				+ "OPLOG 9\t0\t2024-01-15 09:05:00\t511\t0\t0\t0\n").getBytes(StandardCharsets.UTF_8));

		assertTrue(WaitForFile(AppServer.UploadDir().resolve("Processed").resolve(strName)));
		// A single row with status 0 shows that the employee is marked rather than removed, and
		// that it is not duplicated.
		assertEquals(Arrays.asList(Arrays.asList("0")), AppServer.Query("SELECT RecordStatus FROM Employees WHERE EmployeeCodeInDevice = '511'"));
		assertEquals("9", AppServer.QueryValue("SELECT DeviceOperationLogCode FROM DeviceOperationLogs WHERE SerialNumber = 'OPSN2'"));
	}

	/**
	 * An ATTPHOTO file is a text header ended by a NUL byte, followed by the image bytes. The PIN
	 * value names the stored image, and size=8 matches the eight image bytes.
	 */
	@Test
	public void PhotoFileBecomesImageInLogImageFolder() throws Exception {
		String strName = FileName("ATTPHOTO", "1", "PHSN1");
		// The Devices row for PHSN1 exists, but its id is not used: the file name carries device
		// id 1.
		AddDevice("PHSN1");
		byte[] arrImage = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x00, 0x0A, (byte) 0xE9, (byte) 0xFF, (byte) 0xD9 };
		// ISO_8859_1 turns each character into exactly one byte, so \0 becomes the single zero
		// byte that ends the header.
		byte[] arrHead = "PIN=20240115090000-701.jpg\nSN=PHSN1\nsize=8\nCMD=uploadphoto\0".getBytes(StandardCharsets.ISO_8859_1);
		// copyOf pads the copy with zeros up to the full length, and the arraycopy then fills that
		// tail with the image bytes.
		byte[] arrData = Arrays.copyOf(arrHead, arrHead.length + arrImage.length);
		System.arraycopy(arrImage, 0, arrData, arrHead.length, arrImage.length);
		AppServer.DropFile(strName, arrData);

		Path oImage = AppServer.WebAppDir().resolve("LogImages/20240115090000-701.jpg");
		assertTrue(WaitForFile(oImage));
		assertTrue(WaitForFile(AppServer.UploadDir().resolve("Processed").resolve(strName)));
		// The stored image must equal the bytes after the NUL exactly, with none of the header
		// text in it.
		assertArrayEquals(arrImage, Files.readAllBytes(oImage));
	}

	/**
	 * A date field that cannot be read makes the file fail: it lands in Error, an error row keeps
	 * the line's text, and no operation-log row is stored.
	 */
	@Test
	public void FailingFileGoesToErrorFolderWithErrorMessageRow() throws Exception {
		String strName = FileName("OPERLOG", AddDevice("ERRSN1"), "ERRSN1");
		AppServer.DropFile(strName, "OPLOG 4\t0\tnot a date\t0\t0\t0\t0\n".getBytes(StandardCharsets.UTF_8));

		assertTrue(WaitForFile(AppServer.UploadDir().resolve("Error").resolve(strName)));
		// The error row is polled for rather than read once. LIKE 'OPLOG 4%' matches the failing
		// line at the start of LogStream.
		assertTrue(AppServer.WaitFor("1", "SELECT COUNT(*) FROM DeviceErrorMessages WHERE SerialNumber = 'ERRSN1' AND LogStream LIKE 'OPLOG 4%'"));
		assertEquals("0", AppServer.QueryValue("SELECT COUNT(*) FROM DeviceOperationLogs WHERE SerialNumber = 'ERRSN1'"));
	}
}
