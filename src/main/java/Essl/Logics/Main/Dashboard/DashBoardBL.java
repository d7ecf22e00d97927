/*
 * Serves the dashboard's two processes: ProcessRequest picks either a statistics query or a
 * password change for the session user by the menu process id. The statistics path builds one
 * SELECT of four scalar subqueries, binding today's midnight bounds only when this month's log
 * table exists. The password path reads the stored password, checks the old one in Java, then runs
 * an update guarded on that stored value inside one transaction. The outcome is kept in
 * m_bChangePasswordSuccess, which callers read through ChangePasswordSuccess after ProcessRequest
 * returns.
 */
package Essl.Logics.Main.Dashboard;

import Essl.EPushServerBL;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_StatisticsInfo;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;

/**
 * Dashboard (menu 12): the counts of employees, devices and this month's and today's logs, and the
 * password change of the logged-in user. Logout is handled by EsslServlet.
 */
public class DashBoardBL extends EPushServerBL {
    public final String XMLTAG_CChangePassword = "CChangePassword";
    public final String XMLTAG_SStatisticsInfo = "SStatisticsInfo";

    /**
     * Field positions in the CChangePassword row once it is split on DATA_SEPERATOR.
     */
    public final int CChangePassword_OldPassword = 0;
    public final int CChangePassword_NewPassword = 1;

    /**
     * Set only by ChangePassword, after the update runs; it stays false for the statistics
     * process, for an empty request and when an exception comes before the update count is read.
     */
    private boolean m_bChangePasswordSuccess = false;

    public boolean ChangePasswordSuccess() {
        return m_bChangePasswordSuccess;
    }

    @Override
    public void ProcessRequest() throws Exception {
        // Any other process id, such as MFI_DASHBOARDUI_Logout, matches neither branch, so nothing
        // runs.
        if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DASHBOARDUI_InitModule) {
            SetStatisticsInfo();
        } else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DASHBOARDUI_Change_Password) {
            ChangePassword();
        }
    }

    private void SetStatisticsInfo() {
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();
        PreparedStatement oPreparedStatement = null;
        Connection oConnection = null;
        String sqlCommand = "";
        try {
            Calendar oCalendar = Calendar.getInstance();
            // Zeroing the time fields gives today's midnight in the JVM's default zone, the lower
            // bound of today's logs.
            oCalendar.set(Calendar.HOUR_OF_DAY, 0);
            oCalendar.set(Calendar.MINUTE, 0);
            oCalendar.set(Calendar.SECOND, 0);
            oCalendar.set(Calendar.MILLISECOND, 0);
            // MONTH is 0-based, so month index 2 gives "DeviceLogs_3_<year>".
            String strTableName = "DeviceLogs_" + (oCalendar.get(Calendar.MONTH) + 1) + "_" + oCalendar.get(Calendar.YEAR);
            Timestamp oToday = new Timestamp(oCalendar.getTimeInMillis());
            // Adding one day rolls over month and year ends, so [oToday, oTomorrow) covers exactly
            // one calendar day.
            oCalendar.add(Calendar.DAY_OF_MONTH, 1);
            Timestamp oTomorrow = new Timestamp(oCalendar.getTimeInMillis());

            oConnection = GetDbHelper().GetSQLConnection();
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            // When the table is missing these literals stand in the SELECT, so both log columns
            // read 0 and no parameter is bound.
            String strLogCount_Month = "0";
            String strLogCount_Day = "0";

            // this month's table exists only once a log of the month has been processed
            if (CheckDeviceLogTableExits(oConnection, strTableName)) {
                // A table name cannot be bound as a parameter, so it is put into the SQL text; it
                // is built only from calendar numbers.
                strLogCount_Month = "(Select Count(*) From " + strTableName + ")";
                strLogCount_Day = "(Select Count(*) From " + strTableName + " Where LogDate >= ? And LogDate < ?)";
                // Indexes 1 and 2 match the two placeholders of the day subquery; the month
                // subquery has none.
                paramCollection.Add(new EsslDbParameter(1, oToday, Types.TIMESTAMP));
                paramCollection.Add(new EsslDbParameter(2, oTomorrow, Types.TIMESTAMP));
            }

            // Only employees with RecordStatus 1 are counted, while every device row is.
            sqlCommand = " Select (Select Count(*) From Employees Where RecordStatus = 1) As EmployeeCount, "
                    + " (Select Count(*) From Devices) As DeviceCount, "
                    + strLogCount_Month + " As LogCount_Month, "
                    + strLogCount_Day + " As LogCount_Day ";

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            ExecuteDataTable(oPreparedStatement, paramCollection, new DS_StatisticsInfo(), XMLTAG_SStatisticsInfo, -1.0, oError);
        } catch (Exception oException) {
            // Failures are only logged with the SQL text; the method returns normally.
            EsslLogger.WriteLog("Essl.Logics.Main.Dashboard>>DashBoardBL>>SetStatisticsInfo>>" + sqlCommand, oException);
        } finally {
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);
            oDbHelper = null;
        }
    }

    // the old password must be the session user's; the new one is stored in the salted form that LoginBL checks
    private void ChangePassword() {
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();
        PreparedStatement oPreparedStatement = null;
        Connection oConnection = null;
        String sqlCommand = "";
        try {
            List<Object> oList = GetListByTagName(XMLTAG_CChangePassword);
            // With no request row it returns before any connection is opened.
            if (oList == null || oList.size() == 0) {
                return;
            }
            String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
            int nUserId = GetUserId();

            oConnection = GetDbHelper().GetSQLConnection();
            // Auto-commit is off so the catch can roll the update back.
            oConnection.setAutoCommit(false);

            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            String strStoredPassword = GetLoginPassword(oConnection, " UserId = ? ", new EsslDbParameter(1, nUserId, Types.INTEGER));
            // ToPasswordHash draws a fresh random salt on each call, so the same new password
            // gives a different stored text every time.
            paramCollection.Add(new EsslDbParameter(1, EsslDataSecurity.ToPasswordHash(arrProcessData[CChangePassword_NewPassword]), GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(2, nUserId, Types.INTEGER));
            // A wrong old password binds null; "LoginPassword = NULL" is never true in SQL, so no
            // row changes. Binding the stored value read above also leaves the row unchanged if
            // the password changed after that read.
            paramCollection.Add(new EsslDbParameter(3, EsslDataSecurity.IsPasswordMatch(arrProcessData[CChangePassword_OldPassword], strStoredPassword) ? strStoredPassword : null, GetSqlNStringParamCollection(Types.NVARCHAR)));

            sqlCommand = " Update Users "
                    + " Set LoginPassword = ? "
                    + " Where UserId = ? And LoginPassword = ? ";

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            // Exactly one updated row means the change was made; 0 rows makes it a failure.
            m_bChangePasswordSuccess = oPreparedStatement.getUpdateCount() == 1;

            // The commit runs even when no row changed, since then there is nothing to undo.
            oConnection.commit();
            oConnection.setAutoCommit(true);

            if (!m_bChangePasswordSuccess) {
                SetSErrorMessage(12001.0);
            }
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl.Logics.Main.Dashboard>>DashBoardBL>>ChangePassword>>" + sqlCommand, oException);
            ConnectionRollBack(oException, oConnection, oError);
        } finally {
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);
            oDbHelper = null;
        }
    }
}
