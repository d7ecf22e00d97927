/*
 * Handles the admin requests that add, change and list user accounts in the Users table.
 * ProcessRequest picks the step from the menu process id: insert and update each read one request
 * record, split it into positional fields, check on their own connection that no other row has the
 * login name, then write and commit. Every process id then reaches SetUserInfoList, which reads
 * the search criteria and builds the user list for the response. Failures are logged and rolled
 * back through the base class, and statements and connections are closed in finally blocks.
 */
package Essl.Logics.Admin.UserInfo;

import Essl.EPushServerBL;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_UserInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import org.json.JSONException;

public class UserInfoBL extends EPushServerBL 
{	
    /**
     * Tag names used to look up request entries; SUserInfoList names the list written into the
     * response.
     */
    public final String XMLTAG_CUserInfoInit = "CUserInfoInit";
	public final String XMLTAG_CUserInfoInsert = "CUserInfoInsert";
	public final String XMLTAG_CUserInfoUpdate = "CUserInfoUpdate";
	public final String XMLTAG_CUserInfoSearch = "CUserInfoSearch";
	public final String XMLTAG_SUserInfoList = "SUserInfoList";
	
	/**
	 * Indexes into a request record after it is split on EsslConstants.DATA_SEPERATOR, e.g. an
	 * insert record split into ["0","alice","secret","0","1"] gives login name "alice" at index 1
	 * and IsAdmin 0 at index 3.
	 */
	public final int CUserInfoInit_UserId = 0;

	public final int CUserInfoSearch_IsAdmin = 0;
	public final int CUserInfoSearch_TopTypeId = 1;
	public final int CUserInfoSearch_IsEnabled = 2;

	public final int CUserInfoInsert_UserId = 0;
	public final int CUserInfoInsert_LoginName = 1;
	public final int CUserInfoInsert_Password = 2;
	public final int CUserInfoInsert_IsAdmin = 3;
	public final int CUserInfoInsert_IsEnabled = 4;

	public final int CUserInfoUpdate_UserId = 0;
	public final int CUserInfoUpdate_LoginName = 1;
	public final int CUserInfoUpdate_Password = 2;
	public final int CUserInfoUpdate_UpdatePassword = 3;
	public final int CUserInfoUpdate_IsAdmin = 4;
	public final int CUserInfoUpdate_IsEnabled = 5;

    
    /**
     * InitModule and Search run no write step and go straight to the listing.
     */
    @Override
    public void ProcessRequest() throws Exception
    {
        if (this.GetMenuProcessId() == ModuleDBProcessIds.MFI_USERINFOUI_InitModule || this.GetMenuProcessId() == ModuleDBProcessIds.MFI_USERINFOUI_Search)
        {

        }
        else if (this.GetMenuProcessId() == ModuleDBProcessIds.MFI_USERINFOUI_Insert)
        {
            InsertUserInfo();
        }
        else if (this.GetMenuProcessId() == ModuleDBProcessIds.MFI_USERINFOUI_Update)
        {
            UpdateUserInfo();
        }
        // Runs after the write has committed on its own connection, so the list can include the
        // user just inserted or updated.
        SetUserInfoList();
    }
    
    /**
     * Reads the search record, builds a query for the active database and hands the rows to
     * ExecuteDataTable, which maps them through DS_UserInfo under the SUserInfoList tag.
     */
    private void SetUserInfoList() throws JSONException
    {
    	EsslDbHelper oDbHelper = GetDbHelper();
    	EsslErrorObj oError = new EsslErrorObj();
    	List<Object> oList = GetListByTagName(this.XMLTAG_CUserInfoSearch);
    	
    	// Without a search record no list is produced; this return comes before any connection is
    	// opened, so nothing needs closing.
    	if (oList == null || oList.size() <= 0)
        {
            return;
        }

        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        
       try
       {
            final String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
            final int nIsAdmin = EsslDataFormat.GetInteger(arrProcessData[this.CUserInfoSearch_IsAdmin]);
            final int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[this.CUserInfoSearch_TopTypeId]);
            final int nIsEnabled = EsslDataFormat.GetInteger(arrProcessData[this.CUserInfoSearch_IsEnabled]);

            String strSQLTopFilter = "";
            String strSqlFilter = "";            
            
            // A positive top type turns on the row limit, using the count GetTopIdValue returns;
            // otherwise strSQLTopFilter stays empty and is never used.
            if (nTopTypeId > 0)
            {
            	strSQLTopFilter = GetTopIdValue(nTopTypeId) + "";
            }
            
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            // The IsAdmin value is bound twice because the Case expression has two placeholders:
            // with 1 the filter becomes IsAdmin = 1, with -1 it becomes IsAdmin = IsAdmin.
            paramCollection.Add(new EsslDbParameter(1, nIsAdmin, Types.INTEGER));
            paramCollection.Add(new EsslDbParameter(2, nIsAdmin, Types.INTEGER));

            // A negative enabled value skips this filter; otherwise the number is compared as text
            // with C6, e.g. 0 becomes "0", at index 3 after the two IsAdmin placeholders.
            if (nIsEnabled >= 0)
            {
                strSqlFilter = " And Users.C6 = ? ";
                paramCollection.Add(new EsslDbParameter(3, String.valueOf(nIsEnabled), GetSqlNStringParamCollection(Types.NVARCHAR)));
            }
          
            // The row limit is written in every dialect form (TOP, LIMIT, ROWNUM); the helper keeps only the one of the active database
            String sqlCommand = " Select * From  (  Select " + (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("TOP " + strSQLTopFilter) : "") + " Users.UserId, " +
                                " Users.LoginName, Users.IsAdmin,  '' As UserTypeName, " +
								GetSqlReplacementNamesForFunction("IsNull") + " (C7, " + GetSqlReplacementNamesForFunction("N") +   "'1900-01-01 00:00:00') As LastLogin, " + 
								" 48 As LanguageId, 'en' As LanguageCode, " +
								GetSqlReplacementNamesForFunction("IsNull") + " (C6, " + GetSqlReplacementNamesForFunction("N") +  "'0') As AccessTypeId, '' As AccessTypeName " + 
								" From Users " +
								" Where Users.IsAdmin = (Case When ? = -1 Then Users.IsAdmin Else ? End) " + strSqlFilter +   
								(nTopTypeId > 0 ? " Order By LoginName, UserId " : "") +   
								(nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("LIMIT " + strSQLTopFilter) : "") +
								" ) " + GetSqlReplacementNamesForFunction("AS") + " UserInfo " +
								(nTopTypeId > 0 ? " " + GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId)) : "");
            
            oConnection = this.GetDbHelper().GetSQLConnection();
            // The read runs inside a transaction that is committed before auto-commit is switched
            // back on. The fetch size of 500 hints how many rows to pull per round trip.
            oConnection.setAutoCommit(false);
            
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            oPreparedStatement.setFetchSize(500);
            
            ExecuteDataTable(oPreparedStatement, paramCollection, new DS_UserInfo(), this.XMLTAG_SUserInfoList, -1d, oError);
            oConnection.commit();
            oConnection.setAutoCommit(true);
       }
       catch (Exception oException)
       {
			EsslLogger.WriteLog("Essl.Logics.Admin.UserInfo>>UserInfoBL>>SetUserInfoList>>oException>>", oException);
			// The exception and oError go to the base rollback, which ends the transaction on this
			// connection.
			ConnectionRollBack(oException, oConnection, oError);      
       }
       finally
       {
    	   // The statement is closed before the connection it belongs to.
    	   ClosePreparedStatement(oPreparedStatement, oError);
    	   CloseConnection(oConnection, oError);    	   
    	   oDbHelper = null;
       }
    }
    
    /**
     * Inserts one user from the CUserInfoInsert record. The password is hashed before it is bound,
     * AccessI is always set to 1, and the enabled flag is stored in C6 as the text sent.
     */
    private void InsertUserInfo() throws JSONException	
    {
    	EsslDbHelper oDbHelper = GetDbHelper();    	
    	Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
    	EsslErrorObj oError = new EsslErrorObj();
        List<Object> oList = null;
    	
        try
        {
            oList = GetListByTagName(this.XMLTAG_CUserInfoInsert);
        	
            if (oList == null || oList.size() <= 0)
            {
                return;
            }
            
            final String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
            final int nUserId = EsslDataFormat.GetInteger(arrProcessData[this.CUserInfoInsert_UserId]);
            final String strLoginName = arrProcessData[this.CUserInfoInsert_LoginName];
            String strPassword = arrProcessData[this.CUserInfoInsert_Password];
            
            strPassword = EsslDataSecurity.ToPasswordHash(strPassword);
            
            final int nIsAdmin = EsslDataFormat.GetInteger(arrProcessData[this.CUserInfoInsert_IsAdmin]);
            final String strIsEnabled = arrProcessData[this.CUserInfoInsert_IsEnabled];

            oConnection = oDbHelper.GetSQLConnection();
            oConnection.setAutoCommit(false);
            
            // The duplicate check shares this connection and transaction with the insert. A
            // request UserId of 0 or less checks every row.
            if (IsNamePresent(oDbHelper, oConnection, nUserId, strLoginName, oError) == false)
            {            
                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, strLoginName, GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(2, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(3, nIsAdmin, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(4, 1, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(5, strIsEnabled, GetSqlNStringParamCollection(Types.NVARCHAR)));

                String sqlCommand = " Insert Into Users (LoginName, LoginPassword, IsAdmin, AccessI, C6) " + 
                					" Values (?, ?, ?, ?, ?) ";
                
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            }
            else
            {
            	// A duplicate login name leaves the table unchanged and sets error code 99001 for
            	// the response.
            	SetSErrorMessage(99001);
            }
            
            // Commits on both branches, so the transaction always ends, even when only the check
            // ran.
            oConnection.commit();
            oConnection.setAutoCommit(true);
        }
        catch (Exception oException)
        {
			EsslLogger.WriteLog("Essl.Logics.Admin.UserInfo>>UserInfoBL>>InsertUserInfo>>oException>>", oException);
			ConnectionRollBack(oException, oConnection, oError);
        }
        finally
        {
        	ClosePreparedStatement(oPreparedStatement, oError);
        	CloseConnection(oConnection, oError);
        	oDbHelper = null;
        }
    }

    /**
     * Updates the user named by UserId from the CUserInfoUpdate record. Its own UserId is excluded
     * from the duplicate check, so saving a user under an unchanged name is allowed.
     */
    private void UpdateUserInfo() throws JSONException	
    {
    	EsslDbHelper oDbHelper = GetDbHelper();    	
    	Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
    	EsslErrorObj oError = new EsslErrorObj();

        List<Object> oList = null;

        try
        {
            oList = GetListByTagName(this.XMLTAG_CUserInfoUpdate);
        	
            if (oList == null || oList.size() <= 0)
            {
                return;
            }
            
            final String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
            final int nUserId = EsslDataFormat.GetInteger(arrProcessData[this.CUserInfoUpdate_UserId]);
            final String strLoginName = arrProcessData[this.CUserInfoUpdate_LoginName];
            String strPassword = arrProcessData[this.CUserInfoUpdate_Password];
            
            // The hash is computed every time but only stored when the UpdatePassword field is 1.
            strPassword = EsslDataSecurity.ToPasswordHash(strPassword);
            
            final int nUpdatePassword = EsslDataFormat.GetInteger(arrProcessData[this.CUserInfoUpdate_UpdatePassword]);
            final int nIsAdmin = EsslDataFormat.GetInteger(arrProcessData[this.CUserInfoUpdate_IsAdmin]);
            final String strIsEnabled = arrProcessData[this.CUserInfoUpdate_IsEnabled];

            oConnection = oDbHelper.GetSQLConnection();
            oConnection.setAutoCommit(false);
            
            if (IsNamePresent(oDbHelper, oConnection, nUserId, strLoginName, oError) == false)
            {            
                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, strLoginName, GetSqlNStringParamCollection(Types.NVARCHAR)));
                // Placeholder order must match the SQL: 2 is the UpdatePassword flag and 3 the
                // hash, e.g. flag 0 makes the Case keep the stored LoginPassword, and flag 1
                // replaces it with the hash.
                paramCollection.Add(new EsslDbParameter(2, nUpdatePassword, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(3, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(4, nIsAdmin, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(5, strIsEnabled, GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(6, nUserId, Types.INTEGER));

                String sqlCommand = " Update Users " + 
                					" Set LoginName = ?, " +
                                    " LoginPassword = Case When ? = 1 Then ? Else LoginPassword End, " + 
                                    " IsAdmin = ?, " +
                                    " C6 = ? " +
                                    " Where Users.UserId = ?";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            }
            else
            {
                // Same duplicate handling as the insert: no update, error 99001.
                SetSErrorMessage(99001);
            }
            
            oConnection.commit();
            oConnection.setAutoCommit(true);
        }
        catch (Exception oException)
        {
			EsslLogger.WriteLog("Essl.Logics.Admin.UserInfo>>UserInfoBL>>UpdateUserInfo>>oException>>", oException);
			ConnectionRollBack(oException, oConnection, oError);
        }
        finally
        {
        	ClosePreparedStatement(oPreparedStatement, oError);
        	CloseConnection(oConnection, oError);
        	oDbHelper = null;
        }
    }
    
    /**
     * Returns true only when a row with the same LoginName and a positive UserId exists outside
     * the excluded user. If an exception is thrown, it is logged and false is returned. The caller
     * owns the connection, so only the statement and result set are closed here.
     */
    private boolean IsNamePresent(EsslDbHelper oDbHelper, Connection oConnection, int nUserId, String strLoginName, EsslErrorObj oError)
    {
        boolean bValid = false;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        
        try
        {
        	EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, strLoginName, GetSqlNStringParamCollection(Types.NVARCHAR)));
            String strFilterSql = "";

            // With nUserId 5 the filter becomes "And Users.UserId Not In (?)" bound to 5, which
            // leaves out that user's own row.
            if (nUserId > 0)
            {
                paramCollection.Add(new EsslDbParameter(2, nUserId, Types.INTEGER));
                strFilterSql = " And Users.UserId Not In (?)";
            }

            // TOP 1 or LIMIT 1, whichever the active database keeps, returns at most one matching
            // row.
            String sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1 ") + " Users.UserId " + 
                		        " From Users " + 
            					" Where Users.LoginName = ? " + strFilterSql +
            					GetSqlReplacementNamesForFunction("LIMIT 1 ");

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);            
            
            if (oResultSet != null)
 	        {
            	// Moves the cursor before the first row so that next() reads the first match.
            	oResultSet.beforeFirst();

 	        	if (oResultSet.next())
 	            {
	            	final int nUserId_New = oResultSet.getInt("UserId");

	            	// A matched row whose UserId is 0 or less does not count as present.
	            	if (nUserId_New > 0)
	                {
	                    bValid = true;
	                }
 	            }
 	        }

        }
        catch (Exception oException)
        {
			EsslLogger.WriteLog("Essl.Logics.Admin.UserInfo>>UserInfoBL>>IsNamePresent>>oException>>", oException);
        }
        finally
        {
        	// The result set is closed before the statement that produced it.
        	CloseResultSet(oResultSet, oError); 
        	ClosePreparedStatement(oPreparedStatement, oError);
        }

        return bValid;
    }        
}
