/*
 * Adds two active employees and one inactive employee, then checks that init (101/10101) lists
 * only the active ones and that search by id returns a single row with the expected values at
 * fixed column positions.
 */
package Essl.Logics.Master.EmployeeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Essl.AppServer;

import java.util.List;

import org.junit.Test;

public class EmployeeInfoBLTest {

	// init lists the active employees in DS_EmployeeInfo's 51 columns; search lists the chosen one
	@Test
	public void ListsAndSearchesActiveEmployees() throws Exception {
		AppServer.Client oClient = new AppServer.Client();
		int nUserId = oClient.Login();
		AppServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, EmployeeDevicePassword, RecordStatus) VALUES "
				+ "('Ann', 'EI-1', 'EI-1', '111', 1), ('Bob', 'EI-2', 'EI-2', '', 1), ('Cid', 'EI-3', 'EI-3', '', 0)");
		String strId = AppServer.QueryValue("SELECT EmployeeId FROM Employees WHERE EmployeeCode = 'EI-1'");

		String strInit = oClient.Api(101, 10101, nUserId, "CEmployeeInfoInit", nUserId + "");
		assertTrue(strInit.contains("##IDS##Bob##IDS##EI-2##IDS##"));
		// Cid has RecordStatus 0 and so is left out.
		assertFalse(strInit.contains("##IDS##Cid##IDS##"));

		List<String> arrRows = AppServer.RowTexts(oClient.Api(101, 10102, nUserId, "CEmployeeInfoSearch", nUserId + "##IDS##" + strId), "SEmployeeInfoList");
		assertEquals(1, arrRows.size());
		// The -1 limit keeps empty trailing fields, so every separator-delimited piece is counted.
		String[] arrColumns = arrRows.get(0).split("##IDS##", -1);
		assertEquals(52, arrColumns.length);
		// Positions 0, 1, 13, 17 and 30 hold the id, name, code, device password and status.
		assertEquals(strId + "|Ann|EI-1|111|1", String.join("|", arrColumns[0], arrColumns[1], arrColumns[13], arrColumns[17], arrColumns[30]));
	}
}
