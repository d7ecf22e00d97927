/*
 * Tests of the device command screen's web API (menu 303: init 30301, search 30302, delete 30303).
 * SetUp seeds one device, CMDSN01 in the Lobby. AddCommand writes commands straight into the table
 * with chosen creation dates, and each test searches its own date range, so rows added by other
 * tests stay out of its answers. SearchData builds the search request that init and delete also
 * answer with.
 */
package Essl.Logics.DeviceManagement.DeviceCommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Essl.AppServer;

public class DeviceCommandsBLTest {

	private static AppServer.Client m_oClient = new AppServer.Client();
	private static int m_nUserId;
	private static String m_strDeviceId;

	@BeforeClass
	public static void SetUp() throws Exception {
		m_nUserId = m_oClient.Login();
		AppServer.Execute("INSERT INTO Devices (DeviceFName, DeviceSName, SerialNumber, DeviceLocation) VALUES ('Cmd Gate', 'CMDGATE', 'CMDSN01', 'Lobby')");
		m_strDeviceId = AppServer.QueryValue("SELECT DeviceId FROM Devices WHERE SerialNumber = 'CMDSN01'");
	}

	/**
	 * Returns MAX(DeviceCommandId) as the new row's id, which holds while commands are inserted
	 * one at a time.
	 */
	private static String AddCommand(String strTitle, String strStatus, String strCreationDate) throws Exception {
		AppServer.Execute("INSERT INTO DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) VALUES (?, 'DATA USER PIN=1', 'CMDSN01', ?, 'ADD USER', ?)",
				strTitle, strStatus, strCreationDate);
		return AppServer.QueryValue("SELECT MAX(DeviceCommandId) FROM DeviceCommands");
	}

	private static String SearchData(String strFrom, String strTo, int nStatusTypeId, String strCommandId) {
		// Fields: user id, device id, from date, to date, a fixed 1, status type id and command
		// id; the tests use status type 0 to get every status and 1 to keep only PENDING.
		return m_nUserId + "##IDS##" + m_strDeviceId + "##IDS##" + strFrom + "##IDS##" + strTo + "##IDS##1##IDS##" + nStatusTypeId + "##IDS##" + strCommandId;
	}

	// init lists the devices and the device's commands of the dates, newest first
	@Test
	public void InitListsDevicesAndCommands() throws Exception {
		String strFirst = AddCommand("ADD USER 11", "PENDING", "2019-04-02 10:00:00");
		String strSecond = AddCommand("ADD USER 12", "SUCCESS", "2019-04-03 11:00:00");
		// Init and search go in one request, so the one answer carries both the device list and
		// the commands.
		String strResponse = m_oClient.Api(303, 30301, m_nUserId, "CDeviceCommandsInit", String.valueOf(m_nUserId), "CDeviceCommandsSearch", SearchData("2019-04-02", "2019-04-03", 0, "0"));
		assertTrue(strResponse, strResponse.contains("\"SDeviceList\"") && strResponse.contains("##IDS##CMDGATE##IDS##"));
		// The full row of the newer command: id, short name, serial, location, title, creation
		// date, "-", status and a trailing empty field.
		assertTrue(strResponse, strResponse.contains("\"" + strSecond + "##IDS##CMDGATE##IDS##CMDSN01##IDS##Lobby##IDS##ADD USER 12##IDS##2019-04-03 11:00:00##IDS##-##IDS##SUCCESS##IDS##\""));
		String strCommands = strResponse.split("SDeviceCommandsList")[1];
		// The leading quote anchors each id to the start of a row; the newer command must come
		// first.
		assertTrue(strResponse, strCommands.indexOf("\"" + strSecond + "##IDS##") < strCommands.indexOf("\"" + strFirst + "##IDS##"));
	}

	// search keeps the status asked for and the date range; nothing found answers 303001
	@Test
	public void SearchFiltersByStatusAndDates() throws Exception {
		String strPending = AddCommand("ADD USER 21", "PENDING", "2019-05-02 10:00:00");
		String strFailed = AddCommand("ADD USER 22", "FAILURE", "2019-05-02 12:00:00");
		// Created at midnight of the next day, so a range ending 2019-05-02 must leave it out.
		AddCommand("ADD USER 23", "PENDING", "2019-05-03 00:00:00");
		String strResponse = m_oClient.Api(303, 30302, m_nUserId, "CDeviceCommandsSearch", SearchData("2019-05-02", "2019-05-02", 1, "0"));
		assertTrue(strResponse, strResponse.contains("\"" + strPending + "##IDS##"));
		assertFalse(strResponse, strResponse.contains("\"" + strFailed + "##IDS##") || strResponse.contains("ADD USER 23"));
		// With nothing found the whole answer is an empty data list plus error 303001, compared as
		// exact text including its spacing.
		assertEquals("{\"SProcessDBData\" : [{\"data\" :  []  }] ,\"SErrorMessage\" : [{\"data\" : [ \"303001\" ]}] }",
				m_oClient.Api(303, 30302, m_nUserId, "CDeviceCommandsSearch", SearchData("2019-05-04", "2019-05-31", 0, "0")));
	}

	// delete removes the one command and answers the list without it
	@Test
	public void DeleteRemovesTheCommand() throws Exception {
		String strKept = AddCommand("ADD USER 31", "PENDING", "2019-06-02 10:00:00");
		String strDeleted = AddCommand("ADD USER 32", "PENDING", "2019-06-02 11:00:00");
		// Delete and search in one request; the answer's list must already lack the deleted row.
		String strResponse = m_oClient.Api(303, 30303, m_nUserId, "CDeviceCommandsDelete", strDeleted, "CDeviceCommandsSearch", SearchData("2019-06-02", "2019-06-02", 0, "0"));
		assertEquals("0", AppServer.QueryValue("SELECT COUNT(*) FROM DeviceCommands WHERE DeviceCommandId = ?", strDeleted));
		assertTrue(strResponse, strResponse.contains("\"" + strKept + "##IDS##") && !strResponse.contains("\"" + strDeleted + "##IDS##"));
	}
}
