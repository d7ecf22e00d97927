/*
 * Handles the two requests of the login module: ProcessRequest sends the language list when the
 * module starts and runs ProcessLogin when credentials arrive. ProcessLogin splits the first
 * CLoginInfo record, fetches the stored password for the user name, checks the typed one against
 * it and selects the matching user row, restricted to C6 = '1', into the SUserInfo section. For a
 * positive user id it writes the last-login time and, when IsPasswordHash rejects the stored
 * value, a new hash of the typed password. Both writes share one connection and one transaction,
 * committed at the end or rolled back on any exception. The outcome is kept in the instance, so
 * IsLoginSuccess and GetUserId reflect it only after ProcessRequest has run.
 */
package Essl.Logics.Main.Login;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_UserInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class LoginBL extends EPushServerBL {
    /**
     * CLoginInfo names the request list that ProcessLogin reads; SLanguageList and SUserInfo name
     * the response sections filled for module start and for login.
     */
    public final String XMLTAG_CLoginInit = "CLoginInit";
    public final String XMLTAG_CLoginInfo = "CLoginInfo";
    public final String XMLTAG_SLanguageList = "SLanguageList";
    public final String XMLTAG_SUserInfo = "SUserInfo";

    /**
     * Field positions in a CLoginInfo record split on DATA_SEPERATOR, e.g.
     * "48##IDS##admin##IDS##pw" gives language "48", user "admin", password "pw".
     */
    public final int CLoginInfo_LanguageId = 0;
    public final int CLoginInfo_UserName = 1;
    public final int CLoginInfo_Password = 2;

    /**
     * Both keep false and -1 until a login finds a positive user id; the id is set before the
     * follow-up writes, so it can be set while the flag stays false if one of them throws.
     */
    private boolean m_bLoginSuccess = false;
    private int m_nUserId = -1;

    public boolean IsLoginSuccess() {
        return m_bLoginSuccess;
    }

    @Override
    public int GetUserId() {
        return m_nUserId;
    }

    @Override
    public void ProcessRequest() throws Exception {
        if (GetMenuProcessId() == ModuleDBProcessIds.MFI_LOGINUI_InitModule) {
            SetLanguageList(XMLTAG_SLanguageList, -1.0);
        } else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_LOGINUI_Login) {
            ProcessLogin();
        }
    }

    /**
     * Process Login
     * 
     * @throws JSONException
     */
    public void ProcessLogin() throws JSONException {
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();
        List<Object> oList = GetListByTagName(XMLTAG_CLoginInfo);

        // With no CLoginInfo record nothing is queried and both result fields keep their values.
        if (oList != null && oList.size() > 0) {
            PreparedStatement oPreparedStatement = null;
            Connection oConnection = null;
            String sqlCommand = "";
            try {
                // A record with fewer than three fields makes one of the index reads below throw,
                // which the catch logs and rolls back.
                String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

                oConnection = GetDbHelper().GetSQLConnection();
                // Auto-commit is off so the last-login write and any password rehash land together
                // at the commit below or not at all.
                oConnection.setAutoCommit(false);

                String strLanguageId = arrProcessData[CLoginInfo_LanguageId];
                String strUserName = arrProcessData[CLoginInfo_UserName];
                String strPassword = arrProcessData[CLoginInfo_Password];
                // the stored value is checked against the password here; the query below takes it as it is
                String strStoredPassword = GetLoginPassword(oConnection, " LoginName = ? ", new EsslDbParameter(1, strUserName, GetSqlNStringParamCollection(Types.NVARCHAR)));
                String strTypedPassword = strPassword;
                // From here strPassword holds the stored value on a match and null otherwise,
                // while strTypedPassword keeps the typed text for rehashing.
                strPassword = EsslDataSecurity.IsPasswordMatch(strTypedPassword, strStoredPassword) ? strStoredPassword : null;

                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, strUserName, GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(2, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));
                // LanguageId and LanguageCode are fixed literals ('48' equals
                // EsslLanguageInfo.DB_LANGUAGEID_ENGLISH); a missing C7 reads as CON_DEFAULT_DATE,
                // and because the filter requires C6 = '1', AccessTypeId always comes back as '1'.
                // The text stays in sqlCommand so the catch can log it.
                sqlCommand += " Select Users.UserId, Users.LoginName, Users.IsAdmin, "
                        + " ' ' As UserTypeName, " + GetSqlReplacementNamesForFunction("IsNull") + " (C7, " + GetSqlReplacementNamesForFunction("N") + "'1900-01-01 00:00:00') As LastLogin, "
                        + " '48' As LanguageId, 'en' As LanguageCode, " + GetSqlReplacementNamesForFunction("IsNull") + " (C6, " + GetSqlReplacementNamesForFunction("N") + "'0') As AccessTypeId, "
                        + " '' As AccessTypeName "
                        + " From Users "
                        + " Where Users.LoginName = ? And "
                        + " Users.LoginPassword = ? And "
                        + " Users.C6 = '1' ";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

                DS_UserInfo oInfo = new DS_UserInfo();
                ExecuteDataTable(oPreparedStatement, paramCollection, oInfo, XMLTAG_SUserInfo, 11002.0, oError);
                int nUserId = oInfo.GetUserId(0);

                // A user id that is not positive counts as a failed login and skips both writes;
                // the commit below still runs.
                if (nUserId > 0) {
                    m_nUserId = nUserId;
                    // Runs on this connection, so the write joins the open transaction; it logs
                    // its own errors and returns false instead of throwing, so a failed timestamp
                    // does not stop the login.
                    UpdateLastLogin(oConnection, m_nUserId);
                    // a password still stored as the plain MD5 of an earlier installation takes the salted form
                    if (!EsslDataSecurity.IsPasswordHash(strStoredPassword)) {
                        EsslDbParameterCollection oRehashParams = new EsslDbParameterCollection();
                        // The new hash is built from the typed text, not from strPassword, which
                        // now holds the stored value.
                        oRehashParams.Add(new EsslDbParameter(1, EsslDataSecurity.ToPasswordHash(strTypedPassword), GetSqlNStringParamCollection(Types.NVARCHAR)));
                        oRehashParams.Add(new EsslDbParameter(2, m_nUserId, Types.INTEGER));
                        // The select statement must be closed before the variable is reused,
                        // because the finally block closes only the statement it last holds.
                        ClosePreparedStatement(oPreparedStatement, oError);
                        oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, " Update Users Set LoginPassword = ? Where UserId = ? ");
                        ExecutePreparedUpdate(oPreparedStatement, oRehashParams);
                    }
                    m_bLoginSuccess = true;
                }

                // Auto-commit is switched back on before CloseConnection receives the connection
                // in the finally block.
                oConnection.commit();
                oConnection.setAutoCommit(true);

            } catch (Exception oException) {
                EsslLogger.WriteLog("Essl.Logics.Main.Login>>LoginBL>>ProcessLogin>>" + sqlCommand, oException);
                // Rolling back undoes the last-login and rehash writes of this attempt;
                // m_bLoginSuccess is not set on this path.
                ConnectionRollBack(oException, oConnection, oError);
            } finally {
                ClosePreparedStatement(oPreparedStatement, oError);
                CloseConnection(oConnection, oError);
                oDbHelper = null;
            }

        }
    }

    /**
     * Writes the current time into C7 of the given user's row, the column the login select returns
     * as LastLogin. It uses the caller's connection and leaves it open, so the write belongs to
     * the caller's transaction; it returns true only when no exception occurred.
     */
    public boolean UpdateLastLogin(Connection oConnection, int nUserId) {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        EsslErrorObj oError = new EsslErrorObj();
        String sqlCommand = "";
        try {
            // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from
            // being shared between calls.
            DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
            String strLastLogin = oDateFormat.format(new Date());

            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, strLastLogin, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(2, nUserId, Types.INTEGER));

            sqlCommand = " Update Users "
                    + " Set C7 = ? "
                    + " Where UserId = ? ";

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

            ExecutePreparedUpdate(oPreparedStatement, paramCollection);

            bValid = true;
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl.Logics.Main.Login>>LoginBL>>UpdateLastLogin>>" + sqlCommand, oException);
        } finally {
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }
        return bValid;
    }

}
