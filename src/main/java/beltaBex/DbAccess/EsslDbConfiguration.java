/*
 * Holds five database connection settings (connect, driver, URL, user name, password) in static
 * fields shared process-wide, so instances add no state and a set from anywhere is seen by every
 * later get. Values are stored as given and trimmed only when read.
 */
package beltaBex.DbAccess;

import beltaBex.EsslObject;

public class EsslDbConfiguration extends EsslObject {

	public static final String DB_CONNECT = "DB_CONNECT";
	public static final String DB_DRIVER = "DB_DRIVER";
	public static final String DB_URL = "DB_URL";
	public static final String DB_USERNAME = "DB_USERNAME";
	public static final String DB_PASSWORD = "DB_PASSWORD";

	/**
	 * Every field defaults to empty, so reading before any set yields an empty string, not null.
	 */
	private static String m_strDBConnect = "";
	private static String m_strDBDriver = "";
	private static String m_strDBUrl = "";
	private static String m_strDBUserName = "";
	private static String m_strDBPassword = "";

	public EsslDbConfiguration() {

	}

	public static void SetDBConnect(String strDBConnect) {
		m_strDBConnect = strDBConnect;
	}

	public static String GetDBConnect() {
		return m_strDBConnect.trim();
	}

	public static void SetDBDriver(String strDBDriver) {
		m_strDBDriver = strDBDriver;
	}

	public static String GetDBDriver() {
		return m_strDBDriver.trim();
	}

	public static void SetDBUrl(String strDBUrl) {
		m_strDBUrl = strDBUrl;
	}

	public static String GetDBUrl() {
		return m_strDBUrl.trim();
	}

	public static void SetDBUserName(String strDBUserName) {
		m_strDBUserName = strDBUserName;
	}

	public static String GetDBUserName() {
		return m_strDBUserName.trim();
	}

	/**
	 * No validation happens on set; a null stored here makes GetDBPassword throw
	 * NullPointerException when it calls trim.
	 */
	public static void SetDBPassword(String strDBPassword) {
		m_strDBPassword = strDBPassword;
	}

	public static String GetDBPassword() {
		return m_strDBPassword.trim();
	}

}
