/*
 * Serves as the base for request handlers. The caller stores the client user info, process info
 * and input data as JSON arrays, and a subclass's ProcessRequest reads them through the parsing
 * getters. It runs SQL through the shared EsslDbHelper and turns result rows into JSON text queued
 * in m_oSProcessData, or turns error ids into entries in m_oSErrorMessage. GetSProcessData and
 * GetSErrorMessage then render those lists as response fragments. The remaining methods build SQL
 * fragments for SQL Server, MySQL or Oracle, chosen by reading the configured provider on every
 * call. A helper must be set before any database method runs.
 */
package beltaBex;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.DbAccess.EsslDbProvider;
import beltaBex.Utilities.CommonFunctions;
import beltaBex.Utilities.TimeUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply ProcessRequest. Everything except the public static tag names and index
 * constants is per instance. Those statics are shared by every instance and are not final, so
 * reassigning one changes it for all instances.
 */
public abstract class EsslBusinessLogic extends EsslObject implements Cloneable {
	
	
	// XML string to store the output as a single string
	public static String XMLTAG_CUserInfo = "CUserInfo";
	/**
	 * These tag names become JSON keys. XMLTAG_SProcessDBData heads the fragment from
	 * GetSProcessData, and XMLTAG_SErrorMessage heads the one from GetSErrorMessage.
	 */
	public static String XMLTAG_CProcessDBInfo = "CProcessDBInfo";
	public static String XMLTAG_CProcessDBData = "CProcessDBData";
	public static String XMLTAG_SProcessDBData = "SProcessDBData";
	public static String XMLTAG_SErrorMessage = "SErrorMessage";
	public static String XMLTAG_SErrorId = "SErrorId";
	
	// Request Json Object to Process the Request
	private JSONObject m_oRequestJSONObject = null;
	
	// Client Objects (Menu) 
	private JSONArray m_oCUserInfo = null;
	
	// Client Information (Menu) 
	private JSONArray m_oCProcessInfo = null;
	
	// Client Input Data (Menu) 
	private JSONArray m_oCProcessData = null;
    /**
     * Only SetSProcessDataFromDataStructure updates this, and only when rows are present. A later
     * query with no rows leaves the earlier count in place.
     */
    private long m_lDataCount = 0; // it holds the total last data count after data table execution
	
    // Server Objects 
    private List<String> m_oSProcessData = null;
    
    // Server Objects 
    private List<String> m_oSErrorMessage = null; // Server Error Message

	// CProcessInfo_MenuId/CProcessInfo_ProcessId
	public static int CProcessInfo_MenuId = 0;
	/**
	 * These are positions within the split process info string. For the sample "1501,1632", index
	 * 0 gives menu 1501 and index 1 gives process 1632.
	 */
	public static int CProcessInfo_ProcessId = 1;
	
	// CUserInfo_LanguageId/CUserInfo_LanguageCode/CUserInfo_UserId
	public static int CUserInfo_LanguageId = 0;
	/**
	 * These are positions within the split user info string. For the sample "28,ar,1", index 0 is
	 * language id 28, index 1 is code ar and index 2 is user id 1.
	 */
	public static int CUserInfo_LanguageCode = 1;
	public static int CUserInfo_UserId = 2;
	
	// DBHelper Object
	private EsslDbHelper m_oDbHelper = null;
	
	/**
	 * Installs an existing helper as is, whereas SetDBConnection wraps a connection in a new
	 * helper. One of the two must run before any Execute, Close or connection-check method, since
	 * they all dereference GetDbHelper() and would throw NullPointerException on a null helper.
	 */
	protected void SetDbHelper(EsslDbHelper oEsslDbHelper){

		m_oDbHelper = oEsslDbHelper;
	}
	
	protected EsslDbHelper GetDbHelper(){
		
		return m_oDbHelper;
	}
	
	// Execution of the process will be written here
	public abstract void ProcessRequest() throws Exception;
	
	/**
	 * Leaves the helper null, so SetDBConnection or SetDbHelper is needed before any database
	 * work.
	 */
	public EsslBusinessLogic(){
	
		
	}
	
	public EsslBusinessLogic(EsslDBConnection oEsslDBConnection){
	
		SetDBConnection(oEsslDBConnection);
	}
	
	/**
	 * Each call builds a fresh helper and replaces any helper set earlier, including one passed to
	 * SetDbHelper.
	 */
	public void SetDBConnection(EsslDBConnection oEsslDBConnection){
		
		// create database object with input database connection
		m_oDbHelper = new EsslDbHelper(oEsslDBConnection);
	}
	
	// Database Connection Functions
	public EsslDBConnection GetDBConnection(){
		
		// Throws NullPointerException when no helper has been set.
		return GetDbHelper().GetDBConnection();
	}
	
	// RequestParameterObject - JSONObject Properties

	public JSONObject GetRequestJSONObject(){
		
		return m_oRequestJSONObject;
	}
	
	public void SetRequestJSONObject(JSONObject oJSONObject){
		
		m_oRequestJSONObject = oJSONObject;
	}
	
	// Client Objects (Internal)

	// JSON Object for User Information - Internal

	public JSONArray GetCUserInfo(){
		
		return m_oCUserInfo;
	}
	
	/**
	 * Expects a one-element array shaped like [{"data" : "languageId,languageCode,userId"}]. With
	 * any other length, GetLanguageId, GetLanguageCode and GetUserId fall back to their defaults.
	 */
	public void SetCUserInfo(JSONArray oJSONArray){
		
		m_oCUserInfo = oJSONArray;
	}

	// JSON Object for Process Information - Internal
	
	public JSONArray GetCProcessInfo(){

		return m_oCProcessInfo;
	}
	
	/**
	 * Expects a one-element array shaped like [{"data" : "menuId,processId"}]. Any other length
	 * makes GetMenuId and GetMenuProcessId return -1.
	 */
	public void SetCProcessInfo(JSONArray oJSONArray){
		
		m_oCProcessInfo = oJSONArray;
	}

	// JSON Object from Client Request  Object - User Input

	public JSONArray GetCProcessData(){
		
		return m_oCProcessData;
	}
	
	/**
	 * GetListByTagName reads this in the shape [{"data" : [ {"Tag" : [{"data" : v}, ...]}, ...
	 * ]}], looking only at the first element's "data" array.
	 */
	public void SetCProcessData(JSONArray oJSONArray){
		
		m_oCProcessData = oJSONArray;
	}
			
	// COMMON FUNCTION PARAMETERS
	
	protected int GetLanguageId() throws JSONException {
			
		// The English id is the result whenever user info is absent, does not hold exactly one
		// element, or has a blank data string.
		int nLanguageId = EsslLanguageInfo.DB_LANGUAGEID_ENGLISH;
		String strUserInfo;
		String[] arrProcessData;
		String strLanguageId;
		
		// CClientUserInfo or C*User - From Client Session 
		if (GetCUserInfo() != null && GetCUserInfo().length() == 1) {

			// [{"data" : "28,ar,1"}]
			strUserInfo = GetCUserInfo().getJSONObject(0).get(EsslConstants.DATA).toString();

			// Blank or whitespace-only data keeps the default. If the object has no DATA key,
			// org.json's get throws JSONException out of this method.
			if (strUserInfo != null && !strUserInfo.trim().equals("")) {
					
				arrProcessData = strUserInfo.split(EsslConstants.DATA_SEPERATOR);
				// This index is always 0, so a data string without separators still yields a
				// language id.
				strLanguageId = arrProcessData[CUserInfo_LanguageId];
				nLanguageId = EsslDataFormat.GetInteger(strLanguageId);
			}
		}

		return nLanguageId;
	}
	
	protected String GetLanguageCode() throws JSONException {
		
		String strLanguageCode = "";
		String strUserInfo;
		String[] arrProcessData;
		
		// CClientUserInfo or C*User - From Client Session 
		if (GetCUserInfo() != null && GetCUserInfo().length() == 1) {

			// [{"data" : "28,ar,1"}]
			strUserInfo = GetCUserInfo().getJSONObject(0).get(EsslConstants.DATA).toString();

			if (strUserInfo != null && !strUserInfo.trim().equals("")) {
					
				arrProcessData = strUserInfo.split(EsslConstants.DATA_SEPERATOR);
				
				// GetLanguageId is parsed again here. The suffix is empty for the default or
				// English id; otherwise it is CON_UNDERSCORE followed by the second field. A data
				// string with fewer than two fields then throws ArrayIndexOutOfBoundsException.
				if (GetLanguageId() != EsslConstants.CON_DEFAULT && GetLanguageId() != EsslLanguageInfo.DB_LANGUAGEID_ENGLISH) {
					
					strLanguageCode = EsslConstants.CON_UNDERSCORE + arrProcessData[CUserInfo_LanguageCode];
				}else{
										
					strLanguageCode = "";
				}				
			}
		}

		return strLanguageCode;
	}

	protected int GetUserId() throws JSONException {
		
		// -1 is returned when user info is missing, not a single element, or blank.
		int nUserId = -1;
		String strUserInfo;
		String[] arrProcessData;
		String strUserId;
		
		// CClientUserInfo or C*User - From Client Session 
		if (GetCUserInfo() != null && GetCUserInfo().length() == 1) {

			// [{"data" : "28,ar,1"}]
			strUserInfo = GetCUserInfo().getJSONObject(0).get(EsslConstants.DATA).toString();

			if (strUserInfo != null && !strUserInfo.trim().equals("")) {
					
				arrProcessData = strUserInfo.split(EsslConstants.DATA_SEPERATOR);							
				// Needs at least three fields. For example, "28,ar" splits into two parts, so
				// index 2 throws ArrayIndexOutOfBoundsException.
				strUserId = arrProcessData[CUserInfo_UserId];
				nUserId = EsslDataFormat.GetInteger(strUserId);
			}			 
		}

		return nUserId;
	}	
	
	// COMMON FUNCTION PARAMETERS
	
	protected int GetMenuId() throws JSONException {
		
		// -1 is returned when process info is missing, not a single element, or blank.
		int nMenuId = -1;
		String strInfo;
		String[] arrProcessData;
		String strMenuId;
		
		// CUserInfo or C*User - From Client Session
		if (GetCProcessInfo() != null && GetCProcessInfo().length() == 1) {

			// [{"data" : "1501,1632"}]
			strInfo = GetCProcessInfo().getJSONObject(0).get(EsslConstants.DATA).toString();

			if (strInfo != null && !strInfo.trim().equals("")) {

				arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);				
				strMenuId = arrProcessData[CProcessInfo_MenuId];
				nMenuId = EsslDataFormat.GetInteger(strMenuId);				
			}
		}

		return nMenuId;
	}
	
	protected double GetMenuProcessId() throws JSONException {
		
		// The process id is parsed as a double, unlike the integer menu id. It defaults to -1
		// under the same conditions as GetMenuId.
		double dMenuProcessId = -1;
		String strInfo;
		String[] arrProcessData;
		String strProcessId;
		
		// CUserInfo or C*User - From Client Session
		if (GetCProcessInfo() != null && GetCProcessInfo().length() == 1) {

			// [{"data" : "1501,1632"}]
			strInfo = GetCProcessInfo().getJSONObject(0).get(EsslConstants.DATA).toString();

			if (strInfo != null && !strInfo.trim().equals("")) {

				arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
				// Needs at least two fields. A lone "1501" would throw
				// ArrayIndexOutOfBoundsException here.
				strProcessId = arrProcessData[CProcessInfo_ProcessId];
				dMenuProcessId = EsslDataFormat.GetDouble(strProcessId);				
			}
		}

		return dMenuProcessId;
	}
	
	/**
	 * Collects the "data" values under strTagName from the first row that holds a non-empty array
	 * for that tag. For example, with rows [{"Name":[{"data":"x"}]},
	 * {"UserId":[{"data":"1"},{"data":"2"}]}] and tag "UserId", row 0 throws on lookup and is
	 * skipped, and row 1 returns ["1","2"]. Values keep their JSON types, such as String, Integer
	 * or JSONArray.
	 */
	protected List<Object> GetListByTagName(String strTagName) throws JSONException {
		
		boolean bFound = false;		
		JSONArray oObject;		
		
		JSONArray arrCProcessData = GetCProcessData();
		List<Object> oList = new ArrayList<Object>();
	
		if (arrCProcessData != null && arrCProcessData.length() > 0) {
	
			// This lookup sits outside the try. If the first element is not an object or lacks a
			// DATA array, JSONException reaches the caller.
			JSONArray arrProcessObject = arrCProcessData.getJSONObject(0).getJSONArray(EsslConstants.DATA);
	
			if (arrProcessObject != null && arrProcessObject.length() > 0){
	
				for (int nRowIndex = 0; nRowIndex < arrProcessObject.length(); nRowIndex++) {
	
					JSONObject oTagObject = arrProcessObject.getJSONObject(nRowIndex);
	
					if (oTagObject != null){
	
						try {
							// get the user input data from process data
							// Eg : "UserId" : [ {"data" : "1"} ],
							oObject = oTagObject.getJSONArray(strTagName);
	
							if (oObject != null && oObject.length() > 0){
	
								bFound = true;
								
								for (int nTagIndex = 0; nTagIndex < oObject.length(); nTagIndex++) {
	
									JSONObject oListObject = oObject.getJSONObject(nTagIndex);
	
									if (oListObject != null){
										
										// A nested object without a DATA key also throws here. The
										// catch then abandons the row and moves on, and any values
										// already added from that row stay in the list.
										oList.add(oListObject.get(EsslConstants.DATA));
									}
								}
							}																				
							
							// Returns as soon as a row yields a non-empty tag array, so later rows
							// with the same tag are ignored. A row whose tag array is empty does
							// not stop the search.
							if(bFound) {        
								
								return oList;
							}
						} catch (Exception Ex) {
							
							// tag not present in this row, try the next one
						}																							
						
					}
				}
			}
		}
	
		// Reached when no row has a non-empty array for the tag, so the caller gets an empty list
		// rather than null. The list can still hold values added before a row was abandoned.
		return oList;
	}
	
	
	public void SetSErrorMessage(Object oErrorMessage) {
			
		if (m_oSErrorMessage == null){
			
			  m_oSErrorMessage = new ArrayList<String>();
		}
		
		// The "#" pattern with zero fraction digits prints the number rounded to a whole number
		// using DecimalFormat's default HALF_EVEN mode. For example, 1501.0 becomes "1501", and
		// 2.5 becomes "2".
		DecimalFormat df = new DecimalFormat("#");
		df.setMaximumFractionDigits(0);
		
		m_oSErrorMessage.add(df.format(EsslDataFormat.GetDouble(oErrorMessage)));
	}


	// "SErrorMessage" : [{"data" : [ "1"]}]
	public String GetSErrorMessage() {

		StringBuilder oErrorRest = new StringBuilder();
		// Builds the fragment piece by piece. For the list ["1","2"] and DATA as in the comment
		// above, the result is "SErrorMessage" : [{"data" : [ "1", "2" ]}] with a trailing space.
		// A null list gives an empty [ ] array.
		oErrorRest.append("\"" + XMLTAG_SErrorMessage + "\" : [{\"" + EsslConstants.DATA + "\" : ["); // start

		if (m_oSErrorMessage != null) {

			String strLastRow;	
			int nErrorId = 0;
			
			for (int nIndex = 0; nIndex < m_oSErrorMessage.size(); nIndex++) {

				// Every entry except the last is followed by a comma, which keeps the array valid
				// JSON.
				strLastRow = (nIndex == (m_oSErrorMessage.size() - 1) ? "" : ",");
				
				oErrorRest.append(" \"");
				oErrorRest.append(m_oSErrorMessage.get(nIndex).toString()); // "0"					
				oErrorRest.append("\"" + strLastRow);
				
				nErrorId++;
			}
		}

		oErrorRest.append(" ]}] "); // end

		return oErrorRest.toString();
	}
	
	
	/**
	 * Each string should already be a complete JSON value, because GetSProcessData joins the
	 * entries with commas and does no quoting.
	 */
	public void SetSProcessData(String strProcessData) {
		
		if (m_oSProcessData == null){
			
			m_oSProcessData = new ArrayList<String>();
		}
		
		m_oSProcessData.add(strProcessData);
	}
	
	// ,"SProcessDBData" : [{"data" : [ ]}]
	public String GetSProcessData(){

		StringBuilder oProcessRest = new StringBuilder();
		oProcessRest.append("\"" + XMLTAG_SProcessDBData + "\" : [{\"" + EsslConstants.DATA + "\" : ");

		if (m_oSProcessData != null) {

			
			// An empty list renders the same " [] " as a null list.
			if (m_oSProcessData.size() == 0) {
			
				oProcessRest.append(" [] ");

			} else {

				StringBuilder oResult = new StringBuilder();

				for (String strData : m_oSProcessData) {

					oResult.append(strData);
					oResult.append(",");
				}

				String strResult;

				if (oResult.length() > 0) {

					// Strips the comma left after the final entry.
					strResult = oResult.substring(0, oResult.length() - 1);
				} else {

					strResult = "";
				}
				
				// For entries {"A" : []} and {"B" : []}, this produces "SProcessDBData" : [{"data"
				// :  [{"A" : []},{"B" : []} ]  }] once the closing text is added.
				oProcessRest.append(" [" + strResult + " ] ");

			}

		} else {
			
			oProcessRest.append(" [] ");
		}
		
		oProcessRest.append(" }] ");
		
		return oProcessRest.toString();
	}	
	
	// CLONE
	
    @Override
    public Object clone() throws CloneNotSupportedException {

        // Object.clone makes a shallow copy. The clone therefore shares the same helper, JSON
        // arrays and output lists with the original, so adding data or errors through one is
        // visible through the other.
        return super.clone();
    }
    
   
    /**
     * Delegates straight to the helper; any failure propagates to the caller.
     */
    protected void ExecutePreparedUpdate(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection) throws Exception{ 
    	
    	GetDbHelper().ExecutePreparedUpdate(oPreparedStatement, paramCollection);
    }
    
    /**
     * The caller owns the returned ResultSet and must close it. CloseResultSet can do this.
     */
    protected ResultSet ExecutePreparedUpdateWithResultSet(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection) throws SQLException{ 
    	
    	return GetDbHelper().ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
    }
    
    
    /**
     * Runs the statement and passes the ResultSet to oDataStructure, then always closes it in
     * finally. This overload records nothing in the output lists. Exceptions are rethrown
     * unchanged after the close.
     */
    protected void ExecuteDataTable(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection, EsslDataStructure oDataStructure, EsslErrorObj oError) throws Exception {
    	    	
    	ResultSet oResultSet = null;
    	
		try {

			oResultSet = GetDbHelper().ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			oDataStructure.SetResultSet(oResultSet);

		} catch (Exception oException) {

			throw oException;

		} finally {

			// A failure to close is written to oError, not thrown, so it cannot hide an exception
			// already in flight.
			CloseResultSet(oResultSet, oError);
		}
    }
    
    
    /**
     * Same as the overload above, but then turns the data structure into output JSON under
     * oXmlTagName, or records dErrorId when there are no rows.
     */
    protected void ExecuteDataTable(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection,  EsslDataStructure oDataStructure, String oXmlTagName, double dErrorId, EsslErrorObj oError) throws Exception {
    	
    	ResultSet oResultSet = null;

		try {

			oResultSet = GetDbHelper().ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			oDataStructure.SetResultSet(oResultSet);

		} catch (Exception oException) {

			throw oException;

		} finally {

			CloseResultSet(oResultSet, oError);
		}

		// Process Error Code and Process Data
		SetSProcessDataFromDataStructure(oDataStructure, oXmlTagName, dErrorId, oError);
    }
    
    
    /**
     * Uses a plain Statement with literal SQL text instead of bound parameters. It then processes
     * rows or the error id exactly like the parameterised overload.
     */
    protected void ExecuteQueryDataTable(Statement oStatement, String strSqlText, EsslDataStructure oDataStructure, String oXmlTagName, double dErrorId, EsslErrorObj oError) throws Exception {
    	
    	ResultSet oResultSet = null;
		
		try {

			oResultSet = GetDbHelper().ExecuteQuery(oStatement, strSqlText);
			oDataStructure.SetResultSet(oResultSet);

		} catch (Exception oException) {

			throw oException;

		} finally {

			CloseResultSet(oResultSet, oError);
		}

		// Process Error Code and Process Data
		SetSProcessDataFromDataStructure(oDataStructure, oXmlTagName, dErrorId, oError);
    }
    
    /**
     * Owns the whole lifecycle of one call. It opens a connection from the helper, prepares
     * sqlCommand, executes it into oDataStructure and commits. On failure it rolls back and
     * rethrows, and in every case it closes the statement and then the connection.
     */
    public void ExecuteDataTable(EsslDataStructure oDataStructure,
    		String sqlCommand, EsslDbParameterCollection paramCollection,
    		String strTagName, double dErrorId, EsslErrorObj oError, boolean bAutoCommit) throws Exception {
    	
    	EsslDbHelper oDbHelper = GetDbHelper();
    	Connection oConnection = null;
    	PreparedStatement oPreparedStatement = null;

    	try {

    		oConnection = GetDbHelper().GetSQLConnection();
    		// With bAutoCommit false, the statement runs inside a transaction that the commit
    		// below or the rollback in the catch ends.
    		oConnection.setAutoCommit(bAutoCommit);                        	
    		oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
    		ExecuteDataTable(oPreparedStatement, paramCollection, oDataStructure, strTagName, dErrorId, oError);
    		oConnection.commit();
    		// Resets auto-commit to true after committing, before the connection is closed in
    		// finally.
    		oConnection.setAutoCommit(true);
    	}catch(Exception oException){

    		// Rollback 
    		ConnectionRollBack(oException, oConnection, oError);

    		// The original exception is rethrown after the rollback attempt. Rollback errors only
    		// reach oError.
    		throw oException;

    	} finally {

    		// Close prepared Statement 		
    		ClosePreparedStatement(oPreparedStatement, oError);

    		// Close Connection                            	                                
    		CloseConnection(oConnection, oError);
    		oDbHelper = null;		
    	}    	    	
    }

    // SProcessData with data
    protected void SetSProcessDataFromDataStructure(EsslDataStructure oDataStructure, String oXmlTagName, double dErrorId, EsslErrorObj oError){
    	
    	// HasRows decides the branch: rows go to output data, and no rows falls through to the
    	// error id check.
    	if(oDataStructure.HasRows()){
			
			m_lDataCount = oDataStructure.GetRows().size();
			StringBuilder oRest = new StringBuilder("{\"" + oXmlTagName + "\" : [");			
			String strLastRow;			
			// The long count is cast to int for the loop. It holds exact values for counts up to
			// Integer.MAX_VALUE.
			int nDataLength = (int) m_lDataCount;
			
			for (int nRowIndex = 0; nRowIndex < nDataLength; nRowIndex++) {
				
				strLastRow = (nRowIndex == (nDataLength - 1) ? "" : ",");				
				oRest.append("{\"data\" : \"");
				// Each row's XmlString text is placed between quotes as returned. Two rows render
				// as {"Tag" : [{"data" : "r0"},{"data" : "r1"}]}.
				oRest.append(oDataStructure.XmlString(oDataStructure.GetRow(nRowIndex)));				
				oRest.append("\"}" + strLastRow);
			}
			
			oRest.append("]}");
			SetSProcessData(oRest.toString());
			
		}else if(dErrorId != -1){			
								
			// -1 means no error should be reported for an empty result. Any other id, such as
			// 1501, is added as "1501".
			SetSErrorMessage(dErrorId);
		}    
    }
    
    
    /**
     * For SQL Server and MySQL, only READ_UNCOMMITTED and REPEATABLE_READ are applied, and other
     * levels are ignored. For Oracle, which supports only READ COMMITTED and SERIALIZABLE, those
     * two requests map to the nearest supported level. For other providers nothing is changed.
     */
    public void SetTransactionIsolation(Connection oConnection, int nTransactionIsolation) throws SQLException{
    	
		// The provider is read from configuration on every call. This holds for all the dialect
		// methods below, so they follow configuration changes at once.
		if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER || EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
							
			//Filter the transaction isolation
			if(nTransactionIsolation == Connection.TRANSACTION_READ_UNCOMMITTED || nTransactionIsolation == Connection.TRANSACTION_REPEATABLE_READ){
										
				oConnection.setTransactionIsolation(nTransactionIsolation);
			}					
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){ // Oracle
			
			if(nTransactionIsolation == Connection.TRANSACTION_READ_UNCOMMITTED){
											
				oConnection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
				
			}else if(nTransactionIsolation == Connection.TRANSACTION_REPEATABLE_READ){

				oConnection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			}
		}    	
    }
		
		
    /**
     * Only Oracle reformats the text. strDate is parsed with DATE_FORMAT_FULL, re-printed with
     * DATE_FORMAT_FULL_ORACLE and uppercased. Every other provider gets strDate back unchanged.
     */
    public String GetSqlTimeStamp(String strDate){    	
	
    	String strValue = strDate;                    			    	
        
    	if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
					
			SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(EsslConstants.DATE_FORMAT_FULL_ORACLE);
			Date oDate = EsslDataFormat.GetDateTime(strDate, EsslConstants.DATE_FORMAT_FULL);
			strValue = oSimpleDateFormat.format(oDate).toUpperCase();
		}
		                        
        return strValue;        	
    }
    
    /**
     * Returns a ready-to-embed SQL expression, not plain text. For input X, non-Oracle providers
     * get 'X', while Oracle gets TO_DATE('converted X', pattern) after TimeUtil shifts X from
     * strFromTimeZone to strToTimeZone.
     */
    public String GetSqlTimeStamp(String strDate, String strFromTimeZone, String strToTimeZone) throws Exception{
    	
    	String strValue = strDate;                    			    	
        
    	if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
			
			SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(EsslConstants.DATE_FORMAT_FULL_ORACLE);
			Date oDate = TimeUtil.GetDateTime(strDate, EsslConstants.DATE_FORMAT_FULL, strFromTimeZone, strToTimeZone);
			strValue = " TO_DATE ('" + oSimpleDateFormat.format(oDate).toUpperCase() + "', '" + EsslConstants.DATE_FORMAT_FULL_ORACLE_TO_TIMESTAMP + "')";
		}else{
			
			// The value is wrapped in single quotes but its content is not altered.
			strValue = "'" + strValue + "'";
		}
		                        
        return strValue;        	
    }
    
    // Get N column string with future changes
    public String GetSqlNString(ResultSet oResultSet, String strColumnName) throws SQLException{
    	
    	// Stays empty when the provider matches none of the three branches.
    	String strValue = "";    	
    	    	
    	if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
    		strValue = oResultSet.getNString(strColumnName);            			
    	}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
    		strValue = oResultSet.getString(strColumnName);            			
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
			strValue = oResultSet.getNString(strColumnName);            			
		}                                       
        
        return strValue;        	
    }
    
    
    
    /**
     * Returns an expression for the day ("DD") or month ("MM") of strColumnName, with the part
     * type matched case-insensitively. For a column c, this gives DAY(c) on MySQL and
     * to_number(to_char(c, 'DD')) on Oracle. Any other part type or provider yields "".
     */
    public String GetSqlDatePart(String strParyType, String strColumnName) throws SQLException{
    	
    	String strValue = "";    	
    	    	
    	if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
    		
        	if(strParyType.equalsIgnoreCase("DD")){
        		strValue = "DATEPART (dd, " + strColumnName + ")";
        	}else if(strParyType.equalsIgnoreCase("mm")){
        		strValue = "DATEPART (mm, " + strColumnName + ")";
        	}
    		            			
    	}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
    		
    		if(strParyType.equalsIgnoreCase("DD")){
        		strValue = "DAY(" + strColumnName + ")";
        	}else if(strParyType.equalsIgnoreCase("MM")){
        		strValue = "MONTH(" + strColumnName + ")";
        	}
    		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
			
			if(strParyType.equalsIgnoreCase("DD")){
        		strValue = "to_number(to_char(" + strColumnName + ", 'DD'))";
        	}else if(strParyType.equalsIgnoreCase("MM")){
        		strValue = "to_number(to_char(" + strColumnName + ", 'MM'))";
        	}
			
		}                                       
        
        return strValue;        	
    }
    
    
    // For N column string with future changes
    public void SetSqlNString(PreparedStatement oPreparedStatement, int nColumnIndex, String strColumnValue) throws SQLException{
    	    	    	
    	if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
    		
    		oPreparedStatement.setNString(nColumnIndex, strColumnValue);            			
    	}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
    		
    		oPreparedStatement.setString(nColumnIndex, strColumnValue);        			
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
						
			oPreparedStatement.setNString(nColumnIndex, strColumnValue);
		}                                               
    }
    
    // For N column string with future changes
    public int GetSqlNStringParamCollection(int nColumnType) throws SQLException{
    	    	    	    	    	
    	// Only MySQL changes the type: NVARCHAR becomes VARCHAR and LONGNVARCHAR becomes
    	// LONGVARCHAR. Every other type and provider returns nColumnType unchanged.
    	if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
    		
    		// No change		
    	}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
    						
			if(nColumnType == Types.NVARCHAR){
				
				nColumnType = Types.VARCHAR; // NVARCHAR - VARCHAR
			}else if(nColumnType == Types.LONGNVARCHAR){ // for simple long string
				
				nColumnType = Types.LONGVARCHAR;
			}
						
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
			
			
		}                                               
        
        return nColumnType;        	
    }
    
    
    /**
     * All four arguments are SQL expressions, so literal separators must carry their own quotes.
     * With Name, Code, "' ('" and "')'", Oracle gets CONCAT(CONCAT(Name, CONCAT (' (', Code)),
     * ')'), giving Name (Code). The nesting is needed because Oracle's CONCAT takes exactly two
     * arguments. SQL Server casts each part to VARCHAR and joins them with +.
     */
    public String GetSqlReplacementNamesForFunctionForConcat(String strColumn1, String strColumn2, String strSeparatorStart, String strSeparatorEnd){    	
	
    	String strColumn = "";                    			    	
				
		if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
			
			strColumn = " CAST(" + strColumn1 + " As VARCHAR) + CAST(" + strSeparatorStart + " As VARCHAR) + CAST(" + strColumn2 + " As VARCHAR) + CAST(" + strSeparatorEnd + " As VARCHAR) ";
			
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
			
			strColumn = " CONCAT(CONCAT(" + strColumn1 + ", CONCAT (" + strSeparatorStart + ", " + strColumn2 + ")), " + strSeparatorEnd + ")";
		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
			
			strColumn = " CONCAT(CONCAT(" + strColumn1 + ", CONCAT (" + strSeparatorStart + ", " + strColumn2 + ")), " + strSeparatorEnd + ")";
		}                                       
        
        return strColumn;        	
    }
    
    // CASE WHEN <Condition> THEN '-' ELSE <formatted date time> END
    public String GetSqlReplacementNamesForFunctionForDateTime(String strColumnName){    	
	
    	// Builds an expression that shows a datetime as yyyy-mm-dd hh:mi:ss. A NULL value, or one
    	// equal to the 1900-01-01 00:00:00 sentinel, becomes '-'. Unknown providers yield "".
    	String strColumn = "";                    			    	
				
		if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
			
			// In SQL Server, CONVERT style 21 truncated to varchar(10) keeps yyyy-mm-dd, and style
			// 108 gives hh:mi:ss. The two are joined with a space and compared to the sentinel.
			strColumn = " CASE WHEN (CONVERT(varchar(10), CONVERT(datetime, ISNULL (" + strColumnName + ", '1900-01-01 00:00:00')), 21) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL ("+ strColumnName + ", '1900-01-01 00:00:00')), 108)) = '1900-01-01 00:00:00' THEN '-' Else (CONVERT(varchar(10), CONVERT(datetime, ISNULL (" + strColumnName + ", '1900-01-01 00:00:00')), 21) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL ("+ strColumnName + ", '1900-01-01 00:00:00')), 108)) End ";		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
			
			strColumn = " CASE WHEN CONCAT (DATE_FORMAT(STR_TO_DATE(IFNULL(" + strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y-%m-%d'), CONCAT (' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+ strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) = '1900-01-01 00:00:00' THEN '-' Else CONCAT (DATE_FORMAT(STR_TO_DATE(IFNULL(" + strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y-%m-%d'), CONCAT (' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+ strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) End  ";
		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
			
			strColumn = " Case When COALESCE (TO_CHAR("+ strColumnName + ", 'YYYY-MM-DD HH24:MI:SS'), '1900-01-01 00:00:00') = '1900-01-01 00:00:00' Then '-' Else COALESCE (TO_CHAR("+ strColumnName + ", 'YYYY-MM-DD HH24:MI:SS'), '1900-01-01 00:00:00') End ";
		}                                       
        
        return strColumn;        	
    }
    
    // CASE WHEN <Condition> THEN '-' ELSE <formatted date time for display> END
    public String GetSqlReplacementNamesForFunctionForDateTimeDisplay(String strColumnName){    	
	
    	// Same rule as the method above, but the display form uses slashes, such as yyyy/mm/dd
    	// hh:mi:ss. SQL Server gets this from CONVERT style 111.
    	String strColumn = "";                    			    	
				
		if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
			
			strColumn = " CASE WHEN (CONVERT(varchar(10), CONVERT(datetime, ISNULL (" + strColumnName + ", '1900/01/01 00:00:00')), 111) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL ("+ strColumnName + ", '1900/01/01 00:00:00')), 108)) = '1900/01/01 00:00:00' THEN '-' Else (CONVERT(varchar(10), CONVERT(datetime, ISNULL (" + strColumnName + ", '1900/01/01 00:00:00')), 111) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL ("+ strColumnName + ", '1900/01/01 00:00:00')), 108)) End ";		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
			
			// MySQL substitutes the dash-form sentinel for NULL but prints with slashes. The
			// comparison therefore uses the slash form '1900/01/01 00:00:00'.
			strColumn = " CASE WHEN CONCAT (DATE_FORMAT(STR_TO_DATE(IFNULL(" + strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y/%m/%d'), CONCAT (' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+ strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) = '1900/01/01 00:00:00' THEN '-' Else CONCAT (DATE_FORMAT(STR_TO_DATE(IFNULL(" + strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y/%m/%d'), CONCAT (' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+ strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) End  ";
		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
			
			strColumn = " Case When COALESCE (TO_CHAR("+ strColumnName + ", 'YYYY/MM/DD HH24:MI:SS'), '1900/01/01 00:00:00') = '1900/01/01 00:00:00' Then '-' Else COALESCE (TO_CHAR("+ strColumnName + ", 'YYYY/MM/DD HH24:MI:SS'), '1900/01/01 00:00:00') End ";
		}                                       
        
        return strColumn;        	
    }
    
    // Empty dates are returned as '1900-01-01 00:00:00'
    public String GetSqlReplacementNamesForFunctionToDateTime(String strColumnName){    	
	
    	// Same formatting as the dash version, but NULL or sentinel values come back as
    	// '1900-01-01 00:00:00' instead of '-', so the result is always a full date string.
    	String strColumn = "";                    			    	
				
		if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
			
			strColumn = " CASE WHEN (CONVERT(varchar(10), CONVERT(datetime, ISNULL (" + strColumnName + ", '1900-01-01 00:00:00')), 21) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL ("+ strColumnName + ", '1900-01-01 00:00:00')), 108)) = '1900-01-01 00:00:00' THEN '1900-01-01 00:00:00' Else (CONVERT(varchar(10), CONVERT(datetime, ISNULL (" + strColumnName + ", '1900-01-01 00:00:00')), 21) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL ("+ strColumnName + ", '1900-01-01 00:00:00')), 108)) End ";
		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
			
			strColumn = " CASE WHEN CONCAT (DATE_FORMAT(STR_TO_DATE(IFNULL(" + strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y-%m-%d'), CONCAT (' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+ strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) = '1900-01-01 00:00:00' THEN '1900-01-01 00:00:00' Else CONCAT (DATE_FORMAT(STR_TO_DATE(IFNULL(" + strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y-%m-%d'), CONCAT (' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+ strColumnName + ", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) End  ";
		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){                                      
			
			strColumn = " Case When COALESCE (TO_CHAR("+ strColumnName + ", 'YYYY-MM-DD HH24:MI:SS'), '1900-01-01 00:00:00') = '1900-01-01 00:00:00' Then '1900-01-01 00:00:00' Else COALESCE (TO_CHAR("+ strColumnName + ", 'YYYY-MM-DD HH24:MI:SS'), '1900-01-01 00:00:00') End ";
		}
				
        
        return strColumn;        	
    }
    
    public String GetSqlReplacementNamesForFunctionForMD5(String strColumnName, String strValidation){
		
		String strColumn = "";
		
		// Branches on the raw configuration values 1, 2 and 3, not the provider constants, and any
		// other value yields "". In every branch strValidation is wrapped in single quotes and
		// appended to the column before hashing.
		if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1){
			
			strColumn = " CONVERT(VARCHAR(32), HashBytes('MD5', CONVERT(VARCHAR(255), " + strColumnName + ") + '" + strValidation + "'), 2) ";
		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2){
			
			strColumn = "MD5(Concat(" + strColumnName + ", '" + strValidation + "'))";
		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3){
			
			strColumn = " LOWER(custom_hash ('', CONCAT(" + strColumnName + ", '" + strValidation + "'))) ";
		}
		
        return strColumn;        	
	}
    
    // Builds "<yyyyMMddHHmmss>-<UserId>" from the date column and user id
    public String GetSqlReplacementNamesForFunctionForLogImage(String strDateColumn, String strUserId){
		
		// Builds text of the form yyyyMMddHHmmss-userId from strDateColumn and strUserId. Both
		// arguments are SQL expressions embedded as given. Unknown providers yield "".
		String strColumn = "";
		
		if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
			
			// CONVERT style 126 gives yyyy-mm-ddThh:mi:ss, and varchar(19) drops fractions.
			// Removing '-', 'T' and ':' then leaves yyyymmddhhmiss, to which '-' and the user id
			// are added.
			strColumn = " (REPLACE(REPLACE(REPLACE(CONVERT(VARCHAR(19), CONVERT(DATETIME, " + strDateColumn + ", 112), 126), '-', ''), 'T', ''), ':', '') + '-' + "+ strUserId + " )";
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
			
			strColumn = " Concat(DATE_FORMAT(" + strDateColumn + ", '%Y%m%d%H%i%s') , '-', " + strUserId + ")";
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
			
			strColumn = " CONCAT(CONCAT(TO_CHAR(" + strDateColumn + ", 'YYYYMMDDHH24MISS') , '-'), " + strUserId + ") ";
		}
				
        return strColumn;        	
	}
        
    /**
     * Maps one SQL Server-style token to the configured dialect, and tokens that match nothing
     * come back unchanged. The "contains" checks catch whole clauses: on MySQL "TOP 10" becomes ""
     * and "ISNULL" becomes "IFNULL". On SQL Server only clauses containing LIMIT or ROWNUM are
     * dropped.
     */
    public String GetSqlReplacementNamesForFunction(String strFunctionName){
		
		if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.SQL_SERVER_DB_PROVIDER){
			
			// The contains checks are case-sensitive, while the equalsIgnoreCase checks are not.
			// So "top 10" passes through on MySQL and Oracle, but "isnull" is mapped.
			if(strFunctionName.contains("LIMIT")){
				
				strFunctionName = "";
			}else if(strFunctionName.contains("ROWNUM")){
				
				strFunctionName = "";
			}
		
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.MY_SQL_DB_PROVIDER){
			
			if(strFunctionName.equalsIgnoreCase("N")){
				
				strFunctionName = "";
			}else if(strFunctionName.equalsIgnoreCase("ISNULL")){
				
				strFunctionName = "IFNULL";
			}else if(strFunctionName.equalsIgnoreCase("GETDATE()")){
				
				strFunctionName = "NOW()";
			}else if(strFunctionName.contains("TOP")){
				
				strFunctionName = "";
			}else if(strFunctionName.equalsIgnoreCase("WITH (NOLOCK)")){
				
				strFunctionName = "";
			}else if(strFunctionName.contains("ROWNUM")){
				
				strFunctionName = "";
			}
						
		}else if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
						
			if(strFunctionName.equalsIgnoreCase("ISNULL")){
				
				strFunctionName = "COALESCE";
			}else if(strFunctionName.equalsIgnoreCase("GETDATE()")){
				
				strFunctionName = "TO_CHAR(CURRENT_TIMESTAMP, 'YYYY-MM-DD HH24:MI:SS')";
							
			}else if(strFunctionName.contains("TOP")){
				
				strFunctionName = "";
			}else if(strFunctionName.contains("LIMIT")){
				
				strFunctionName = "";
			}else if(strFunctionName.equalsIgnoreCase("WITH (NOLOCK)")){
				
				strFunctionName = "";
			}else if(strFunctionName.equalsIgnoreCase("AS")){
				
				strFunctionName = "";
			}
		}
						
        return strFunctionName;        	
	}
      
    /**
     * Failures to close are recorded in oError when it is not null and are never thrown, so this
     * is usable inside finally blocks.
     */
    protected void CloseResultSet(ResultSet oResultSet, EsslErrorObj oError){
		
		if(oResultSet != null){
			
			try {
				
				oResultSet.close();
				oResultSet = null;
				
			} catch (SQLException oSQLException) {
				
				if(oError != null){
					
					oError.SetMessage(oSQLException.toString());
				}
			}
		}
	}
    
	/**
	 * First checks whether the exception shows a shut-down pool and marks the connection invalid
	 * if so. It then rolls back only when auto-commit is off and the connection is open, and a
	 * rollback failure goes to oError.
	 */
	protected void ConnectionRollBack(Exception oException, Connection oConnection, EsslErrorObj oError){
		
		CheckDBConnectionValid(oException);
		
		if(oConnection != null){                            			
			
			try {
				
				if(!oConnection.getAutoCommit() && !oConnection.isClosed()){
					
					oConnection.rollback();
				}												
				
			} catch (SQLException oSQLException) {
				
				if(oError != null){
					
					oError.SetMessage(oSQLException.toString());
				}
			}                            			
		}		
	}
    
    /**
     * Same contract as CloseResultSet: a null statement is ignored and close errors go to oError,
     * not the caller.
     */
    protected void ClosePreparedStatement(PreparedStatement oPreparedStatement, EsslErrorObj oError){
    	
    	if(oPreparedStatement != null){
			
			try {
				
				oPreparedStatement.close();
				oPreparedStatement = null;
				
			} catch (SQLException oSQLException) {
				
				if(oError != null){
					
					oError.SetMessage(oSQLException.toString());
				}
			}
		}
	}
    
    
    /**
     * Used for plain Statements, such as the one passed to ExecuteQueryDataTable. It follows the
     * same null and error handling as the other close methods.
     */
    protected void CloseStatement(Statement oStatement, EsslErrorObj oError){
    	
    	if(oStatement != null){
			
			try {
				
				oStatement.close();
				oStatement = null;
				
			} catch (SQLException oSQLException) {
				
				if(oError != null){
					
					oError.SetMessage(oSQLException.toString());
				}
			}
		}
	}
    
    
    /**
     * Closes the connection from ExecuteDataTable after its statement. Errors go to oError, so the
     * exception from the try block is the one the caller sees.
     */
    protected void CloseConnection(Connection oConnection, EsslErrorObj oError){                            	
    	
    	if(oConnection != null){
			
			try {
				
				oConnection.close();
				oConnection = null;
				
			} catch (SQLException oSQLException) {
				
				if(oError != null){
					
					oError.SetMessage(oSQLException.toString());
				}
			}
		}                           	                                    	
		
	}
    
    
    /**
     * Searches the text from CommonFunctions.GetStackTrace for the pool-shutdown message. On a
     * match it clears the validity flag on the helper's shared connection object, which
     * IsValidConnection then reports. Any other exception leaves the flag as it was.
     */
    public void CheckDBConnectionValid(Exception oException){
        	
		String strResult = CommonFunctions.GetStackTrace(oException);
		
		if(strResult.contains("java.sql.SQLException: Pool has been shutdown")){
					
			GetDbHelper().GetDBConnection().SetIsValidConnection(false);
		}
	}
    
    
    /**
     * Reads the flag that CheckDBConnectionValid may have cleared. It throws NullPointerException
     * if no helper has been set.
     */
    public boolean IsValidConnection(){
    	
        return GetDbHelper().GetDBConnection().IsValidConnection();
	}
	
    // DESTRUCTORS
	
	@Override
	public void finalize() throws Throwable {
		
		try {
			
			// Drops the helper reference. The finally block still runs the superclass finalizer
			// even if a Throwable is rethrown.
			m_oDbHelper = null;
		    		    
		} catch ( Throwable t ) {
	        
		    throw t;
		    
		} finally {
		    
		    super.finalize();
		}
	}	
}
