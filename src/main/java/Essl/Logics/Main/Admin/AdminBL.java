package Essl.Logics.Main.Admin;

import Essl.EPushServerBL;

import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.EsslConstants;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

/**
 * Database configuration (menu 10). It reads the configuration password and the connection
 * settings; EsslServlet checks the password, then stores GetDBProperties in the DB_CONFIG_FILE
 * when the settings open a connection.
 */
public class AdminBL extends EPushServerBL {
    public final String XMLTAG_CDBConfigInfo = "CDBConfigInfo";

    public final int CDBConfigInfo_DBConnect = 0;
    public final int CDBConfigInfo_Driver = 1;
    public final int CDBConfigInfo_Url = 2;
    public final int CDBConfigInfo_UserName = 3;
    public final int CDBConfigInfo_Password = 4;
    public final int CDBConfigInfo_ConfigPassword = 5;

    // DB_CONNECT 1, 2, 3 name the keys of SQL Server, MySQL and Oracle
    private final String[] DB_TYPE_NAMES = { "MSSQL", "MYSQL", "ORASQL" };

    private String[] m_arrDBConfigInfo = new String[0];

    @Override
    public void ProcessRequest() throws Exception {
        List<Object> oList = GetListByTagName(XMLTAG_CDBConfigInfo);

        if (oList != null && oList.size() > 0) {
            m_arrDBConfigInfo = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR, -1);
        }
    }

    private String GetDBConfigInfo(int nIndex) {
        return nIndex < m_arrDBConfigInfo.length ? m_arrDBConfigInfo[nIndex].trim() : "";
    }

    public String GetConfigPassword() {
        return GetDBConfigInfo(CDBConfigInfo_ConfigPassword);
    }

    // true when the driver loads and the settings open a connection
    public boolean GetValidDBConfig() {
        try {
            Class.forName(GetDBConfigInfo(CDBConfigInfo_Driver));
            Connection oConnection = DriverManager.getConnection(GetDBConfigInfo(CDBConfigInfo_Url), GetDBConfigInfo(CDBConfigInfo_UserName), GetDBConfigInfo(CDBConfigInfo_Password));
            oConnection.close();
            return GetDBTypeName() != null;
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl.Logics.Main.Admin>>AdminBL>>GetValidDBConfig>>", oException);
            return false;
        }
    }

    private String GetDBTypeName() {
        String strDBConnect = GetDBConfigInfo(CDBConfigInfo_DBConnect);
        for (int nIndex = 0; nIndex < DB_TYPE_NAMES.length; nIndex++) {
            if (strDBConnect.equals((nIndex + 1) + "")) {
                return DB_TYPE_NAMES[nIndex];
            }
        }
        return null;
    }

    // DB_CONNECT and the driver, url, user name and password keys of its kind
    public Properties GetDBProperties() {
        Properties oDBProperties = new Properties();
        String strDBTypeName = GetDBTypeName();

        oDBProperties.setProperty(EsslDbConfiguration.DB_CONNECT, GetDBConfigInfo(CDBConfigInfo_DBConnect));
        oDBProperties.setProperty("DB_DRIVER_" + strDBTypeName, GetDBConfigInfo(CDBConfigInfo_Driver));
        oDBProperties.setProperty("DB_URL_" + strDBTypeName, GetDBConfigInfo(CDBConfigInfo_Url));
        oDBProperties.setProperty("DB_USERNAME_" + strDBTypeName, GetDBConfigInfo(CDBConfigInfo_UserName));
        oDBProperties.setProperty("DB_PASSWORD_" + strDBTypeName, GetDBConfigInfo(CDBConfigInfo_Password));
        return oDBProperties;
    }
}
