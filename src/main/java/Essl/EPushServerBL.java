package Essl;

import Essl.Logics.DataStructure.DeviceDataStructure.DS_ComboBoxList;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslBusinessLogic;
import beltaBex.EsslConstants;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLanguageInfo;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every logic class of the server: the menus of the web API, the device handlers and the
 * workers. It adds the lists and helpers the menus share to EsslBusinessLogic.
 */
public abstract class EPushServerBL extends EsslBusinessLogic {

	// row counts for the client's "top" choice 1..5; a larger id is taken as the count itself
	private static final int[] TOP_VALUES = { 10, 50, 100, 500, 1000 };

	public EPushServerBL() {

	}

	public EPushServerBL(EsslDBConnection oEsslDBConnection) {

		super(oEsslDBConnection);
	}

	protected int GetTopIdValue(int nTopTypeId) {

		if (nTopTypeId > 0 && nTopTypeId <= TOP_VALUES.length) {
			return TOP_VALUES[nTopTypeId - 1];
		}
		return nTopTypeId;
	}

	// splits a "##IDSL01##" list; an empty field gives an empty array
	protected String[] GetArrayFromLevel1(String strData) {

		if (strData == null || strData.trim().equals("")) {
			return new String[0];
		}
		return strData.split(EsslConstants.LEVEL01DATA_SEPERATOR);
	}

	// LanguageId, LanguageName, OrderId, LanguageCode
	protected void SetLanguageList(String strXmlTag, double dErrorId) {

		List<Object> oRowList = new ArrayList<Object>();
		oRowList.add(GetComboRow(EsslLanguageInfo.DB_LANGUAGEID_ENGLISH, "English", 1, "en"));
		oRowList.add(GetComboRow(EsslLanguageInfo.DB_LANGUAGEID_ARABIC_SAUDIARABIA, "Arabic", 2, EsslLanguageInfo.DB_LANGUAGEVALUE_ARABIC_SAUDIARABIA));
		oRowList.add(GetComboRow(EsslLanguageInfo.DB_LANGUAGEID_CHINESE_TRADITIONAL, "Chinese (Traditional)", 3, EsslLanguageInfo.DB_LANGUAGEVALUE_CHINESE_TRADITIONAL));
		oRowList.add(GetComboRow(EsslLanguageInfo.DB_LANGUAGEID_CHINESE_SIMPLIFIED, "Chinese (Simplified)", 4, EsslLanguageInfo.DB_LANGUAGEVALUE_CHINESE_SIMPLIFIED));
		SetSProcessDataFromDataStructure(new DS_ComboBoxList(oRowList), strXmlTag, dErrorId, new EsslErrorObj());
	}

	private String GetComboRow(int nIndex, String strValue, int nOrderId, String strOther01) {

		return nIndex + EsslConstants.DATA_SEPERATOR + strValue + EsslConstants.DATA_SEPERATOR + nOrderId + EsslConstants.DATA_SEPERATOR + strOther01 + EsslConstants.DATA_SEPERATOR;
	}

	// DeviceId, DeviceSName, OrderId, SerialNumber
	protected void SetDeviceList(String strXmlTag, double dErrorId) {

		SetComboList("Select DeviceId, DeviceSName, DeviceId As OrderId, SerialNumber From Devices Order By DeviceSName, DeviceId", strXmlTag, dErrorId);
	}

	// DeviceId, DeviceFName, OrderId, SerialNumber
	protected void SetDeviceFNameList(String strXmlTag, double dErrorId) {

		SetComboList("Select DeviceId, DeviceFName, DeviceId As OrderId, SerialNumber From Devices Order By DeviceFName, DeviceId", strXmlTag, dErrorId);
	}

	// EmployeeId, EmployeeName, OrderId, EmployeeCodeInDevice
	protected void SetEmployeeList(String strXmlTag, double dErrorId) {

		SetComboList("Select EmployeeId, EmployeeName, EmployeeId As OrderId, EmployeeCodeInDevice From Employees Where RecordStatus = 1 Order By EmployeeCode, EmployeeName", strXmlTag, dErrorId);
	}

	private void SetComboList(String strSqlText, String strXmlTag, double dErrorId) {

		EsslErrorObj oError = new EsslErrorObj();
		try {
			ExecuteDataTable(new DS_ComboBoxList(), strSqlText, null, strXmlTag, dErrorId, oError, true);
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.EPushServerBL>>SetComboList>>" + strXmlTag + ">>Exception>>", oException);
		}
	}

	// whether the table is in the connection's database; the connection stays open
	protected boolean CheckDeviceLogTableExits(Connection oConnection, String strTableName) throws SQLException {

		boolean bValid = false;
		ResultSet oResultSet = oConnection.getMetaData().getTables(oConnection.getCatalog(), null, strTableName, new String[] { "TABLE" });
		try {
			while (oResultSet.next()) {
				if (oResultSet.getString("TABLE_NAME").equalsIgnoreCase(strTableName)) {
					bValid = true;
					break;
				}
			}
		} finally {
			oResultSet.close();
		}
		return bValid;
	}

	// the LoginPassword of the user that the filter (" LoginName = ? " or " UserId = ? ") finds, or null
	protected String GetLoginPassword(Connection oConnection, String strFilterSql, EsslDbParameter oParameter) throws SQLException {

		EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
		paramCollection.Add(oParameter);
		PreparedStatement oPreparedStatement = GetDbHelper().GetPreparedStatement(oConnection, " Select LoginPassword From Users Where " + strFilterSql);
		try (ResultSet oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection)) {
			return oResultSet.next() ? oResultSet.getString("LoginPassword") : null;
		} finally {
			oPreparedStatement.close();
		}
	}
}
