package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.Employee;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeBioInfo;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.DbAccess.EsslDbProvider;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.ParallelDatabaseDetails;
import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.Utilities.CommonFunctions;
import beltaBex.Utilities.Encryption64;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ServiceManagement extends EPushServerBL {

	public ServiceManagement() {
		super();
	}

	public ServiceManagement(EsslDBConnection oEsslDBConnection) {
		super(oEsslDBConnection);
	}

	public void ProcessRequest() throws Exception {
	}

	
	public boolean ProcessDevicePhotoStampForFilesAll(
			Queue<Device> oQueue_Device,
			ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, String strLogImagePath,
			EsslErrorObj oErrorObj) {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		for (int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++) {
			ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
			oProcessDeviceStampInfo.SetIsProcessStarted(true);
			try {
				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				SetTransactionIsolation(oConnection,
						Connection.TRANSACTION_READ_UNCOMMITTED);
				Device oDevice = GetDeviceBySerialNumber(oQueue_Device,
						oProcessDeviceStampInfo.GetDeviceSerialNumber());
				if (oDevice != null) {
					bValid = ProcessDevicePhotoStamp(oConnection, oDevice,
							oProcessDeviceStampInfo,strLogImagePath);
					oProcessDeviceStampInfo.SetProcessed(bValid);
					bValid = true;
				}
				oConnection.commit();
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection,
						Connection.TRANSACTION_REPEATABLE_READ);
			} catch (Exception oException) {
				oProcessDeviceStampInfo.GetError().SetMessage(
						"ProcessDevicePhotoStampForFilesAll: "
								+ EsslLogger.GetStackTrace(oException));
				ConnectionRollBack(oException, oConnection, oErrorObj);
				bValid = true;
				break;
			} finally {
				CloseConnection(oConnection, oErrorObj);
			}
			arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
		}
		return bValid;
	}

	public boolean ProcessDevicePhotoStamp(Connection oConnection,
			Device oDevice, ProcessDeviceStampInfo oProcessDeviceStampInfo,String strLogImagePath)
			throws Exception {
		boolean bValid = false;
        String strFileName="",strImageData="";
        String strCharSet="";
        StringTokenizer arrLogData = null;
		
		if (oDevice != null && oDevice.GetDeviceId() > 0) {
			arrLogData = oProcessDeviceStampInfo.GetLogData();
			if (arrLogData.countTokens() == 0) {
				oProcessDeviceStampInfo.SetIsProcessStarted(false);
				return bValid;
			}
			strCharSet=oProcessDeviceStampInfo.GetFileCharset();
			strFileName=oProcessDeviceStampInfo.GetFileData().substring(oProcessDeviceStampInfo.GetFileData().indexOf("PIN=")
					, oProcessDeviceStampInfo.GetFileData().indexOf(".jpg"));
			
			if(strFileName.startsWith("PIN="))
			{
				strFileName= strFileName.replaceAll("PIN=","").trim();
				strFileName = strFileName+".jpg";
			}
			strImageData=GetDevicePhotoStampImage(oProcessDeviceStampInfo.GetFileData());
			
			if(!strFileName.trim().equals("")&&strFileName.contains("-")&&!strImageData.trim().equals("") )
			{
				strFileName=strLogImagePath+File.separator+new File(strFileName).getName();
                BufferedWriter oBufferedWriter = null;
                File oFile = null;
                File oFile_Scaled = null;
				try {
					  if(!FileUtility.Exists(strFileName, false))
				        {
					  		  oFile = FileUtility.CreateFile(strFileName, false);
				          oBufferedWriter = new BufferedWriter(
				              new OutputStreamWriter(new FileOutputStream(oFile), strCharSet));
				          oBufferedWriter.write(strImageData);
				          oBufferedWriter.flush();
				        }   
				          bValid = true;
				          
				          
				} catch (Exception oException) {
					// a failed write leaves bValid false
				}finally 
                {

                  try 
                  {
                    if (oBufferedWriter != null) 
                    {
                      oBufferedWriter.flush();
                      oBufferedWriter.close();
                    }
                  } 
                  catch (Exception oException) 
                  {
                    throw oException;
                  }

                }
				
				
				
			}
			else
			{
				bValid = false;
				oProcessDeviceStampInfo.GetError().SetMessage(
						"AddDeviceOperationLogs: "
								+ oProcessDeviceStampInfo.GetError()
										.GetMessage());
			}
			
			
			

		}
		return bValid;
	}
	private String GetDevicePhotoStampImage(String strFileData)throws Exception{
		
		String strImageData="";
		if (strFileData != null && !strFileData.trim().equals("") && strFileData.contains("CMD=uploadphoto" +'\u0000')) {
			String[] arrData = strFileData.split("CMD=uploadphoto"+'\u0000');
			if(arrData!=null&&arrData.length>1)
			{
				strImageData=arrData[1];
			}
		}
		else if(strFileData != null && !strFileData.trim().equals("") && strFileData.contains("CMD=realupload" +'\u0000'))
		{
			String[] arrData = strFileData.split("CMD=realupload"+'\u0000');
			if(arrData!=null&&arrData.length>1)
			{
				strImageData=arrData[1];
			}
		}
		return strImageData;
		
	}
	

	
	public boolean ProcessDeviceOpStampForFilesAll(
			Queue<Device> oQueue_Device,
			ProcessDeviceStampInfo[] arrProcessDeviceStampInfo,
			EsslErrorObj oErrorObj) {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		for (int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++) {
			ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
			oProcessDeviceStampInfo.SetIsProcessStarted(true);
			try {
				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				SetTransactionIsolation(oConnection,
						Connection.TRANSACTION_READ_UNCOMMITTED);
				Device oDevice = GetDeviceBySerialNumber(oQueue_Device,
						oProcessDeviceStampInfo.GetDeviceSerialNumber());
				if (oDevice != null) {
					bValid = ProcessDeviceOpStamp(oConnection, oDevice,
							oProcessDeviceStampInfo);
					oProcessDeviceStampInfo.SetProcessed(bValid);
					bValid = true;
				}
				oConnection.commit();
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection,
						Connection.TRANSACTION_REPEATABLE_READ);
			} catch (Exception oException) {
				oProcessDeviceStampInfo.GetError().SetMessage(
						"ProcessDeviceOpStampForFilesAll: "
								+ EsslLogger.GetStackTrace(oException));
				ConnectionRollBack(oException, oConnection, oErrorObj);
				bValid = true;
				break;
			} finally {
				CloseConnection(oConnection, oErrorObj);
			}
			arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
		}
		return bValid;
	}

	public boolean ProcessDeviceOpStamp(Connection oConnection, Device oDevice,
			ProcessDeviceStampInfo oProcessDeviceStampInfo) throws Exception {
		boolean bValid = false;
        String strNextToken="",strOperation="",strOperationLogDate="";
        int nOperationCommandCode=0;
        StringTokenizer arrLogData = null;
		
		if (oDevice != null && oDevice.GetDeviceId() > 0) {
			arrLogData = oProcessDeviceStampInfo.GetLogData();
			if (arrLogData.countTokens() == 0) {
				oProcessDeviceStampInfo.SetIsProcessStarted(false);
				return bValid;
			}
			while (arrLogData.hasMoreElements()) {
				strNextToken = arrLogData.nextElement().toString().trim();
                Pattern oPattern1 = Pattern.compile("\t");
                String arrSign[] = oPattern1.split(strNextToken, 0);
                
                if(arrSign!=null&&arrSign.length>=2)
                {
                	strOperation=arrSign[0].trim();
                	if(strOperation.contains("OPLOG")&&arrSign.length>=3)
                	{
                		strOperationLogDate=arrSign[2].trim();
                		nOperationCommandCode=EsslDataFormat.GetInteger(strOperation.replaceAll("OPLOG ", ""));
                        boolean bValid_OP = AddDeviceOperationLogs(oConnection,nOperationCommandCode,strOperationLogDate, oProcessDeviceStampInfo.GetDeviceSerialNumber(), oProcessDeviceStampInfo.GetError());
                		if (!bValid_OP) {
        					bValid = false;
        					oProcessDeviceStampInfo.GetError().SetMessage(
        							"AddDeviceOperationLogs: "
        									+ oProcessDeviceStampInfo.GetError().GetMessage());
        					return bValid;
        				}
                		else
                		{
                			bValid = true;
                		} 
                	}
                	else if(strOperation.contains("USER PIN"))
                	{
                		boolean bValid_Master = AddUsers(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(),arrSign,oProcessDeviceStampInfo.GetError());
                        if (!bValid_Master) 
        				{
                            bValid = false;
                            return bValid;
        				}
                        else
                        {
                            bValid = true;
                        }
                	}
                	else if(strOperation.contains("FP PIN"))
                	{
                		boolean bValid_Master = AddUserFPs(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(),arrSign,oProcessDeviceStampInfo.GetError());
                       
                		if (!bValid_Master) 
        				{
                            bValid = false;
                            return bValid;
        				}
                        else
                        {
                            bValid = true;
                        }
                	}
                	else if(strOperation.contains("USERPIC PIN"))
                	{
                		bValid=true;
                	}
                	else if(strOperation.contains("FACE PIN"))
            		{
	            		boolean bValid_Master = AddUserFace(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(), arrSign, oProcessDeviceStampInfo.GetError());
	                    if (!bValid_Master) 
	    				{
	                        bValid = false;
	                        return bValid;
	    				}
	                    else
	                    {
	                        bValid = true;
	                    }
            		}
                	// after its operation-log row, a delete-user or delete-all record runs its own branch
                	if(strOperation.contains("OPLOG 9"))
                	{
                		boolean bValid_Master = DeleteUsersByUserPin(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(), arrSign, oProcessDeviceStampInfo.GetError());
                        if (!bValid_Master) 
        				{
                            bValid = false;
                            return bValid;
        				}
                        else
                        {
                            bValid = true;
                        }
                	}
                	
                	else if(strOperation.contains("OPLOG 13"))
                	{
                		
                		boolean bValid_Master = DeleteAllUsers(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(), arrSign, oProcessDeviceStampInfo.GetError());
                        if (!bValid_Master) 
        				{
                        	bValid = false;
        					return bValid;
        				}
                        else
                        {
                        	bValid = true;
                        }
                	}
                	
            }

		}
	}
		return bValid;
	}


	public boolean AddDeviceOperationLogs(Connection oConnection,int nDeviceOperationLogCode,
			String strDeviceOperationLogExecutedOn,String strSerialNumber, EsslErrorObj oError)throws Exception {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		try 
		{
			
			try
			{
		        DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);  
		        String strCommandExecutedOn = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetDateTime(strDeviceOperationLogExecutedOn, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

				paramCollection.Add(new EsslDbParameter(1, strSerialNumber, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(2, new Timestamp(EsslDataFormat.GetDateTime(strCommandExecutedOn,EPushServerConstants.DATE_FORMAT_FULL).getTime()),Types.TIMESTAMP));
								
				String sqlCommand = " Select Count(*) As DataCount "+
                        " From DeviceOperationLogs "+this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+
                        " Where SerialNumber = ? And "+
                        " DeviceOperationLogExecutedOn = ?";
								
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				oResultSet =ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
				if(oResultSet!=null)
	            {
	                oResultSet.beforeFirst();
	                if(oResultSet.next())
	                {
	                    long lDataCount = oResultSet.getLong("DataCount");
	                    if(lDataCount==0)
	                    {
	                        paramCollection = new EsslDbParameterCollection();
	        			paramCollection.Add(new EsslDbParameter(1, nDeviceOperationLogCode, Types.INTEGER));					
	        			paramCollection.Add(new EsslDbParameter(2, new Timestamp(EsslDataFormat.GetDateTime(strDeviceOperationLogExecutedOn, EPushServerConstants.DATE_FORMAT_FULL).getTime()),Types.TIMESTAMP));
	        			paramCollection.Add(new EsslDbParameter(3, strSerialNumber, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
	        			sqlCommand = " Insert into DeviceOperationLogs (DeviceOperationLogCode, DeviceOperationLogExecutedOn, SerialNumber) " +" Values (?, ?, ?) ";
						ClosePreparedStatement(oPreparedStatement, oError);
						oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
						ExecutePreparedUpdate(oPreparedStatement, paramCollection);
	                    }
	                }
	            }
			}
			catch(Exception oException)
            {
                throw oException;
            }  
			bValid = true;
		} 
		finally 
		{
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
		return bValid;
	}
	
	public boolean AddUsers(Connection oConnection, String strSerialNumber,String[] arrField, EsslErrorObj oErrorObj) throws Exception {
		boolean bValid = false;
		if (arrField != null && arrField.length > 0) {
			Employee oEmployee = new Employee();
			int nGroup = 0;
			String strDeviceEmployeePassword = "";
			String strPrivilage = "";
			String strCardNumber = "";
			String strFace = "";
			String strBioVersion = "9";
			String strFieldName="",strDeviceCode="";
			boolean bDeviceEmployeePassword = false,bCardNumber = false,bGroup = false,bPrivilage = false;
            ArrayList<String> arrFingerPrint=new ArrayList<String>();
			strDeviceCode = arrField[0].toUpperCase().replaceAll("USER PIN=", "");
			strDeviceCode = strDeviceCode.replaceAll("\n", "").trim();
			oEmployee.SetDeviceCode(strDeviceCode);
			oEmployee.SetEmployeeName(arrField[1].replaceAll("Name=", "").trim());
			for(int v=0;v < arrField.length;v++)
			{
				strFieldName = arrField[v].trim().toUpperCase();
	            if(strFieldName.contains("PASSWD="))
				{
	                strDeviceEmployeePassword = arrField[v].trim().replaceAll("(?i)PASSWD=", "").trim();
					bDeviceEmployeePassword = true;
				}
				else if(strFieldName.contains("CARD="))
				{
					strCardNumber = strFieldName.replaceAll("CARD=", "").trim();
					bCardNumber = true;
				}
				else if(strFieldName.contains("GRP="))
				{
					nGroup = EsslDataFormat.GetInteger(strFieldName.replaceAll("GRP=", ""));
					bGroup = true;
				}
				else if(strFieldName.contains("PRI="))
				{
					strPrivilage = strFieldName.replaceAll("PRI=", "").trim();
					bPrivilage = true;
				}
				
				if(bDeviceEmployeePassword&&bCardNumber&&bGroup&&bPrivilage){
					break;
				}
			}
			int nDeviceTypeId=1;
			GetEmployeeIdByDeviceCodeForWeb(oConnection,oEmployee.GetDeviceCode(), nDeviceTypeId, oEmployee, true, oErrorObj);
			if(!oErrorObj.GetMessage().equals(""))
			{
				bValid = false;
				oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
			}
			else
			{
				int nFromSensorId=0;
				SaveEmployeeBioForWeb(oConnection,oEmployee.GetEmployeeId(),oEmployee.GetEmployeeName(), strDeviceEmployeePassword,strCardNumber,nGroup,arrFingerPrint,strFace,strBioVersion,true,nFromSensorId,oErrorObj);
				if(!oErrorObj.GetMessage().equals(""))
				{
					bValid = false;
					oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
				}
				else
				{
					bValid = true;
				}
			}
		}
		if(!bValid)
		{
			oErrorObj.SetMessage("AddUsers: " + oErrorObj.GetMessage());
		}
		return bValid;
	}
	
	public boolean AddUserFPs(Connection oConnection, String strSerialNumber,String[] arrField, EsslErrorObj oErrorObj) throws Exception {
		boolean bValid = false;
		if (arrField != null && arrField.length >= 5) {
			Employee oEmployee = new Employee();
			int nGroup = 0,nSize=0;
			String strDeviceEmployeePassword = "";
			String strPrivilage = "";
			String strCardNumber = "";
			String strFace = "",strDeviceCode="";
			String strBioVersion = "9";
			String strTMP = "",strFID="";
			ArrayList<String> arrFingerPrint=new ArrayList<String>();
			strDeviceCode = arrField[0].toUpperCase().replaceAll("FP PIN=", "");
			strDeviceCode=strDeviceCode.replaceAll("\n", "");
			oEmployee.SetDeviceCode(strDeviceCode);
			
			strFID =arrField[1].toUpperCase().replaceAll("FID=", "");
			nSize=EsslDataFormat.GetInteger(arrField[2].toUpperCase().replaceAll("SIZE=", "").trim());	
			if(nSize<700)
			{
			 strBioVersion="9";
			}
			else
			{
			 strBioVersion="10";	
			}
			
			strTMP =arrField[4].replaceAll("TMP=", "");		
			arrFingerPrint.add(strTMP);
			int nDeviceTypeId= 1;
			GetEmployeeIdByDeviceCodeForWeb(oConnection,oEmployee.GetDeviceCode(), nDeviceTypeId,oEmployee, false, oErrorObj);
			if(!oErrorObj.GetMessage().equals(""))
			{
				bValid = false;
				oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: "+ oErrorObj.GetMessage());
			}
			else 
			{
				SaveEmployeeBioForWeb(oConnection,oEmployee.GetEmployeeId(), oEmployee.GetEmployeeName().trim(),strDeviceEmployeePassword.trim(),strCardNumber.trim(), nGroup, arrFingerPrint,strFace.trim(), strBioVersion.trim(), false,EsslDataFormat.GetInteger(strFID), oErrorObj);
				if(!oErrorObj.GetMessage().equals(""))
				{
					bValid = false;
					oErrorObj.SetMessage("SaveEmployeeBioForWeb: "+ oErrorObj.GetMessage());
				}
				else
				{
					bValid = true;
				}
			} 
		}
		if(!bValid)
		{
			oErrorObj.SetMessage("AddUserFPs: " + oErrorObj.GetMessage());
		}
		return bValid;
	}


    // Expects at least four fields: pin, file name, size and content. Fewer than four throws on
    // indexing, even though only an empty array is checked.
    public boolean AddUserPic(Connection oConnection, String strSerialNumber, String[] arrField , EsslErrorObj oErrorObj) throws Exception {
        boolean bValid = false;
        Employee oEmployee;
        int nGroup = 0;
        int nSize = 0;
        String strDeviceEmployeePassword = "";
        String strPrivilage = "";
        String strCardNumber = "";
        String strFace = "";
        String strBioVersion = "9";
        String strTMP = "";
        String strFID = "";
        ArrayList arrFacePrint = new ArrayList();

        try {
            if (arrField != null && arrField.length > 0) {
                oEmployee = new Employee();
                // Upper-casing first makes the prefix match case-insensitive, and the device code
                // is stored in upper case.
                String strDeviceCode = arrField[0].toUpperCase().replaceAll("USERPIC PIN=", "");
                strDeviceCode = strDeviceCode.replaceAll("\n", "");
                oEmployee.SetDeviceCode(strDeviceCode);

                strFID = arrField[1].toUpperCase().replaceAll("FILENAME=", "");
                // replaceAll takes a regex, so the dot matches any character. "1.JPG" becomes "1",
                // and so does "1XJPG".
                strFID = strFID.toUpperCase().replaceAll(".JPG", "");
                nSize = EsslDataFormat.GetInteger(arrField[2].toUpperCase().replaceAll("SIZE=", "").trim());
                // The bio version depends only on the declared size: SIZE=512 gives "9", while
                // SIZE=700 and above give "10".
                if (nSize < 700) {
                    strBioVersion = "9";
                } else {
                    strBioVersion = "10";
                }
                strTMP = arrField[3].replaceAll("(?i)CONTENT=", "");
                strFace = strTMP;

                GetEmployeeIdByDeviceCodeForWeb(oConnection, oEmployee.GetDeviceCode(), 1, oEmployee, false, oErrorObj);
                // An empty message means success; any text counts as a failure and gets prefixed.
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
                } else {
                    SaveEmployeeBioPicForWeb(oConnection, oEmployee.GetEmployeeId(), oEmployee.GetEmployeeName().trim(), strDeviceEmployeePassword.trim(), strCardNumber.trim(), nGroup, arrFacePrint, strFace.trim(), strBioVersion.trim(), false, EsslDataFormat.GetInteger(strFID), oErrorObj);
                    if (!oErrorObj.GetMessage().equals("")) {
                        bValid = false;
                        oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
                    } else {
                        bValid = true;
                    }
                }
            }
        } catch (Exception oException) {
            bValid = false;
            // The exception is rethrown, so the prefix below is added only on the non-throwing
            // paths, including an empty or null array.
            throw oException;
        }

        if (bValid != true) {
            oErrorObj.SetMessage("AddUserPic: " + oErrorObj.GetMessage());
        }
        return bValid;
    }

    // Expects at least five fields. Field 3 is skipped and the template is read from field 4.
    public boolean AddUserFace(Connection oConnection, String strSerialNumber, String[] arrField, EsslErrorObj oErrorObj) throws Exception {
        boolean bValid = false;
        Employee oEmployee;
        int nGroup = 0;
        int nSize = 0;
        String strDeviceEmployeePassword = "";
        String strPrivilage = "";
        String strCardNumber = "";
        String strFace = "";
        String strBioVersion = "9";
        String strTMP = "";
        String strFID = "";
        ArrayList arrFacePrint = new ArrayList();

        try {
            if (arrField != null && arrField.length > 4) {
                oEmployee = new Employee();
                String strDeviceCode = arrField[0].toUpperCase().replaceAll("FACE PIN=", "");
                strDeviceCode = strDeviceCode.replaceAll("\n", "");
                oEmployee.SetDeviceCode(strDeviceCode);
                strFID = arrField[1].toUpperCase().replaceAll("FID=", "");
                // Uses the same 700 cut-off as AddUserPic: below it the version is "9", otherwise
                // "10".
                nSize = EsslDataFormat.GetInteger(arrField[2].toUpperCase().replaceAll("SIZE=", "").trim());
                if (nSize < 700) {
                    strBioVersion = "9";
                } else {
                    strBioVersion = "10";
                }
                strTMP = arrField[4].replaceAll("TMP=", "");
                strFace = strTMP;

                GetEmployeeIdByDeviceCodeForWeb(oConnection, oEmployee.GetDeviceCode(), 1, oEmployee, false, oErrorObj);
                if (!oErrorObj.GetMessage().equals("")) {
                    bValid = false;
                    oErrorObj.SetMessage("GetEmployeeIdbyDeviceCodeForWeb: " + oErrorObj.GetMessage());
                } else {
                    SaveEmployeeBioForWeb(oConnection, oEmployee.GetEmployeeId(), oEmployee.GetEmployeeName().trim(), strDeviceEmployeePassword.trim(), strCardNumber.trim(), nGroup, arrFacePrint, strFace.trim(), strBioVersion.trim(), false, EsslDataFormat.GetInteger(strFID), oErrorObj);
                    if (!oErrorObj.GetMessage().equals("")) {
                        bValid = false;
                        oErrorObj.SetMessage("SaveEmployeeBioForWeb: " + oErrorObj.GetMessage());
                    } else {
                        bValid = true;
                    }
                }
            }
        } catch (Exception oException) {
            bValid = false;
            throw oException;
        }

        if (bValid != true) {
            oErrorObj.SetMessage("AddUserFace: " + oErrorObj.GetMessage());
        }
        return bValid;
    }
    
    public boolean DeleteUsersByUserPin(Connection oConnection, String strSerialNumber, String[] arrField, EsslErrorObj oErrorObj) throws Exception
    {
        boolean bValid = false;
         try
        {
            if (arrField != null && arrField.length > 3)
            {
                // The pin is the fourth field of the OPLOG 9 record. A blank pin returns false with the prefixed message.
                String strUserPin = arrField[3].trim();
                
                if (!strUserPin.equals(""))
                {
                    // The active employee with this pin is marked deleted; an unknown pin changes nothing.
                    EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                    paramCollection.Add(new EsslDbParameter(1, strUserPin, GetSqlNStringParamCollection(Types.NVARCHAR)));
                    PreparedStatement oPreparedStatement = GetDbHelper().GetPreparedStatement(oConnection, " Update Employees Set RecordStatus = 0 Where EmployeeCodeInDevice = ? And RecordStatus = 1 ");
                    ExecutePreparedUpdate(oPreparedStatement, paramCollection);
                    ClosePreparedStatement(oPreparedStatement, oErrorObj);
                    bValid = true;
                }
            }
        }
        catch (Exception oException)
        {
            bValid = false;
            throw oException;
        }
        
        if (bValid != true)
            oErrorObj.SetMessage("DeleteUsersByUserPin: " + oErrorObj.GetMessage());
        
        return bValid;
    }

     public boolean DeleteAllUsers(Connection oConnection, String strSerialNumber,String[] arrField, EsslErrorObj oError) throws Exception
     {
           return true;
     }
    
   
    public void GetEmployeeIdByDeviceCodeForWeb(Connection oConnection, String strDeviceCode, int nLoginUserId, Employee oEmployee, boolean bUpdateName, EsslErrorObj oError) throws Exception {
        EsslDbHelper oDbHelper = GetDbHelper();
        // The caller's Employee starts at id 0, so a lookup that finds no row leads to the create branch below.
        oEmployee.SetEmployeeId(0);
        // Messages set in this method, including any from the closes in finally, reach the
        // caller's object, which the callers test after the call.
        oError.SetMessage("");
        // The caller's name is captured before the lookup so that a created record uses the name
        // passed in, not the one rewritten by the bUpdateName branch below.
        String strEmployeeName = oEmployee.GetEmployeeName();
        String sqlCommand = "";

         PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;

        try {

            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

            paramCollection.Add(new EsslDbParameter(1, strDeviceCode, GetSqlNStringParamCollection(Types.NVARCHAR)));
            // The three one-row caps (TOP 1, ROWNUM, LIMIT) are each routed through
            // GetSqlReplacementNamesForFunction instead of being written literally, as is the
            // NOLOCK hint.
            sqlCommand = " Select "+GetSqlReplacementNamesForFunction("TOP 1")+" EmployeeId, CompanyId, EmployeeCodeInDevice, EmployeeName " + " From Employees "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+" Where EmployeeCodeInDevice = ? And " + " RecordStatus = 1 "+GetSqlReplacementNamesForFunction(" AND ROWNUM <= 1 ")+GetSqlReplacementNamesForFunction("LIMIT 1 ");

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
            if (oResultSet != null) {
                // beforeFirst needs a scrollable result set; a forward-only one would throw here.
                oResultSet.beforeFirst();
                if (oResultSet.next()) {
                    oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeId"));
                    oEmployee.SetCompanyId(oResultSet.getInt("CompanyId"));
                    String strEmployeeCodeInDevice_Old = oResultSet.getString("EmployeeCodeInDevice");
                    String strEmployeeName_Old = oResultSet.getString("EmployeeName");

                    if (bUpdateName) {
                        if (!oEmployee.GetEmployeeName().trim().equals("")) {
                            // Names are compared ignoring case; on a match the stored spelling
                            // wins.
                            if (strEmployeeName_Old.equalsIgnoreCase(oEmployee.GetEmployeeName())) {
                                oEmployee.SetEmployeeName(strEmployeeName_Old);
                            }
                        } else {
                            // A blank incoming name takes the stored device code as the name.
                            oEmployee.SetEmployeeName(strEmployeeCodeInDevice_Old);
                        }
                    }
                }
            }
            // No active employee with this device code: create one with default values
            if (oEmployee.GetEmployeeId() == 0) {
                oEmployee.SetEmployeeCode(strDeviceCode.trim());
                if (strEmployeeName.trim().equals("")) {
                    oEmployee.SetEmployeeName(strDeviceCode.trim());
                } else {
                    oEmployee.SetEmployeeName(strEmployeeName);
                }
                oEmployee.SetDeviceCode(strDeviceCode.trim());
                StringBuilder strStringCode = new StringBuilder();
                strStringCode.append(oEmployee.GetStringCode());
                StringBuilder strNumericCode = new StringBuilder();
                strNumericCode.append(oEmployee.GetNumericCode());
                // The builders are seeded with the current string and numeric parts and then
                // filled from the employee code.
                CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(), strStringCode, strNumericCode);
                oEmployee.SetStringCode(strStringCode.toString());
                oEmployee.SetNumericCode(strNumericCode.toString());
                oEmployee.SetCompanySName("Default");
                oEmployee.SetCompanyId(1);
                oEmployee.SetDepartmentSName("Default");
                oEmployee.SetDepartmentId(1);
                oEmployee.SetCategorySName("Default");
                oEmployee.SetCategoryId(1);
                oEmployee.SetEmployementType("Permanent");
                oEmployee.SetGender("Male");
                oEmployee.SetStatus("Working");
                oEmployee.SetDesignation("");
                oEmployee.SetHolidayGroup(-1);
                oEmployee.SetGrade("");
                oEmployee.SetShiftGroupId(0);
                oEmployee.SetTeam("");

                paramCollection = new EsslDbParameterCollection();

                paramCollection.Add(new EsslDbParameter(1, oEmployee.GetEmployeeName(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(2, oEmployee.GetEmployeeCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(3, oEmployee.GetGender(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(4, oEmployee.GetCompanyId(), Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(5, oEmployee.GetDepartmentId(), Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(6, oEmployee.GetDesignation(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(7, oEmployee.GetCategoryId(), Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(8, oEmployee.GetEmployementType(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(9, oEmployee.GetStatus(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                // DOJ, DOR and DOC must be non-null on a new Employee, or getTime throws before
                // the insert.
                paramCollection.Add(new EsslDbParameter(10, new Timestamp(oEmployee.GetDOJ().getTime()), Types.TIMESTAMP));
                paramCollection.Add(new EsslDbParameter(11, new Timestamp(oEmployee.GetDOR().getTime()), Types.TIMESTAMP));
                paramCollection.Add(new EsslDbParameter(12, new Timestamp(oEmployee.GetDOC().getTime()), Types.TIMESTAMP));
                paramCollection.Add(new EsslDbParameter(13, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(14, oEmployee.GetStringCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(15, oEmployee.GetNumericCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(16, oEmployee.GetLocation(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(17, oEmployee.GetGrade(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(18, oEmployee.GetTeam(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add(new EsslDbParameter(19, oEmployee.GetHolidayGroup(), Types.INTEGER));//HolidayGroup
                paramCollection.Add(new EsslDbParameter(20, oEmployee.GetShiftGroupId(), Types.INTEGER)); //ShiftGroupId
                paramCollection.Add(new EsslDbParameter(21, oEmployee.GetShiftRosterId(), Types.INTEGER)); //ShiftRosterId
                paramCollection.Add(new EsslDbParameter(22, 1, Types.INTEGER));//RecordStatus

                // The column order must match parameter indexes 1 to 22 above; RecordStatus 1
                // makes the row visible to the lookup above.
                sqlCommand = " Insert into Employees  (  EmployeeName, EmployeeCode, Gender, CompanyId, DepartmentId, Designation,  CategoryId, EmployementType, Status, DOJ, DOR, DOC, EmployeeCodeInDevice,  StringCode, NumericCode, Location, Grade, Team, HolidayGroup, ShiftGroupId,  ShiftRosterId, RecordStatus  )  Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                CloseResultSet(oResultSet, oError);
                ClosePreparedStatement(oPreparedStatement, oError);

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

                ExecutePreparedUpdate(oPreparedStatement, paramCollection);

                paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                // The new id is read back as the highest active id with this device code. With two
                // active rows for one code, the larger id is returned.
                sqlCommand = " Select MAX(EmployeeId) As EmployeeIdLastCount " + " From Employees "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+" Where EmployeeCodeInDevice = ? And " + " RecordStatus = 1 ";
                ClosePreparedStatement(oPreparedStatement, oError);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

                oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

                if (oResultSet != null) {
                    oResultSet.beforeFirst();
                    if (oResultSet.next()) {
                        oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeIdLastCount"));
                    }
                }
            }
        } catch (Exception oException) {
            throw oException;
        } finally {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }
    }

	/**
	 * Stores employee biometric data and device punch logs, using the database helpers inherited from
	 * EPushServerBL.
	 */


	/**
	 * Updates an employee's device fields, then replaces fingerprint and face rows in
	 * EmployeesBio. Exceptions propagate to the caller.
	 */
	public void SaveEmployeeBioForWeb(Connection oConnection, int nEmployeeId,
			String strEmployeeName, String strPassword, String strCardNumber,
			int nGroup, ArrayList arrFingerPrint, String strFace,
			String strBioVersion, boolean bUpdateName, int nFPFromSensorId,
			EsslErrorObj oError) throws Exception {
		// Statements run on the caller's connection and nothing here commits. The caller decides
		// whether the update and the bio rows are kept together.
		EsslDbHelper oDbHelper = GetDbHelper();

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			// The name is replaced only when bUpdateName is set and the name is non-empty. Every
			// string checked here must be non-null, because equals is called on it.
			int nUpdateEmployeeName = 0;
			if (bUpdateName && !strEmployeeName.equals("")) {
				nUpdateEmployeeName = 1;
			}

			// A password of "0" counts as absent, as do a card of "0" or "[0000000000]" and a
			// group of 0. The stored values then stay unchanged.
			int nUpdatePassword = 0;
			if (!strPassword.equals("") && !strPassword.equals("0")) {
				nUpdatePassword = 1;
			}

			int nUpdateCardNumber = 0;
			if (!strCardNumber.equals("") && !strCardNumber.equals("0")
					&& !strCardNumber.equals("[0000000000]")) {
				nUpdateCardNumber = 1;
			}

			int nUpdateGroup = 0;
			if (nGroup != 0) {
				nUpdateGroup = 1;
			}

			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			paramCollection.Add(new EsslDbParameter(1, nUpdateEmployeeName,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(2, strEmployeeName,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(3, nUpdatePassword,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(4, strPassword,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(5, nUpdateCardNumber,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(6, strCardNumber,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(7, nUpdateGroup,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(8, nGroup + "",
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection
					.Add(new EsslDbParameter(9, nEmployeeId, Types.INTEGER));

			// Each column is overwritten only when its flag parameter is 1; otherwise it keeps its
			// stored value. Flag and value placeholders alternate, so parameters 1 to 8 must stay
			// paired in this order.
			String sqlCommand = " Update Employees "
					+ " Set EmployeeName = Case When ? = 1 Then ? Else EmployeeName End, "
					+ " EmployeeDevicePassword = Case When ? = 1 Then ? Else EmployeeDevicePassword End, "
					+ " EmployeeRFIDNumber = Case When ? = 1 Then ? Else EmployeeRFIDNumber End, "
					+ " EmployeeDeviceGroup = Case When ? = 1 Then ? Else EmployeeDeviceGroup End "
					+ " Where EmployeeId = ? ";

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			// Fingerprints are written only for a positive employee id and a non-empty list.
			if (arrFingerPrint != null && arrFingerPrint.size() > 0
					&& nEmployeeId > 0) {
				int nFID = 0;

				// A sensor id of -1 stores every fingerprint under its index;
				// otherwise only the first one is stored under the given id.
				for (int i = 0; i < arrFingerPrint.size(); i++) {
					if (nFPFromSensorId != -1) {
						nFID = nFPFromSensorId;
					} else {
						nFID = i;
					}

					paramCollection = new EsslDbParameterCollection();

					paramCollection.Add(new EsslDbParameter(1, nEmployeeId,
							Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(2, DS_EmployeeBioInfo.CON_BIOTYPE_FINGERPRINT,
							GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(3, strBioVersion,
							GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(4, nFID,
							Types.INTEGER));

					// The delete before the insert replaces any row with the same employee, type,
					// version and BioId. Saving the same finger twice therefore leaves one row.
					sqlCommand = " Delete From EmployeesBio "
							+ " Where EmployeeId = ? And "
							+ " BioType = ?  And "
							+ " BioVersion = ? And "
							+ " BioId = ? ";

					oPreparedStatement = oDbHelper.GetPreparedStatement(
							oConnection, sqlCommand);
					ExecutePreparedUpdate(oPreparedStatement, paramCollection);

					paramCollection = new EsslDbParameterCollection();

					paramCollection.Add(new EsslDbParameter(1, nEmployeeId,
							Types.INTEGER));
					paramCollection.Add(new EsslDbParameter(2, DS_EmployeeBioInfo.CON_BIOTYPE_FINGERPRINT,
							GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(3, strBioVersion,
							GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter(4, nFID,
							Types.INTEGER));
					// Each list element is stored as its string form.
					paramCollection.Add(new EsslDbParameter(5, arrFingerPrint
							.get(i) + "",
							GetSqlNStringParamCollection(Types.LONGNVARCHAR)));

					sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio) "
							+ " Values (?, ?, ?, ?, ?) ";

					oPreparedStatement = oDbHelper.GetPreparedStatement(
							oConnection, sqlCommand);
					ExecutePreparedUpdate(oPreparedStatement, paramCollection);

					if (nFPFromSensorId != -1)
						break;
				}
			}

			if (!strFace.equals("")) {
				// The face row uses the sensor id unchanged as its BioId, so a call with -1 stores
				// it under -1.
				int nFID = nFPFromSensorId;

				paramCollection = new EsslDbParameterCollection();

				paramCollection
						.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(2, DS_EmployeeBioInfo.CON_BIOTYPE_FACE,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(3, strBioVersion,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(4, nFID, Types.INTEGER));

				sqlCommand = " Delete From EmployeesBio "
						+ " Where EmployeeId = ? And "
						+ " BioType = ? And "
						+ " BioVersion = ? And "
						+ " BioId = ? ";

				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);

				paramCollection = new EsslDbParameterCollection();

				paramCollection
						.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(2, DS_EmployeeBioInfo.CON_BIOTYPE_FACE,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(3, strBioVersion,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(4, nFID, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(5, strFace,
						GetSqlNStringParamCollection(Types.LONGNVARCHAR)));

				sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio) "
						+ " Values (?, ?, ?, ?, ?)";

				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);
			}
		} catch (Exception oException) {

			throw oException;
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);

			oDbHelper = null;
		}
	}

	/**
	 * Same employee update as SaveEmployeeBioForWeb, but strFace is stored with BioType "UserPic"
	 * and no fingerprint rows are written.
	 */
	public void SaveEmployeeBioPicForWeb(Connection oConnection,
			int nEmployeeId, String strEmployeeName, String strPassword,
			String strCardNumber, int nGroup, ArrayList arrFingerPrint,
			String strFace, String strBioVersion, boolean bUpdateName,
			int nFPFromSensorId, EsslErrorObj oError) throws Exception {
		EsslDbHelper oDbHelper = GetDbHelper();

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			int nUpdateEmployeeName = 0;
			if (bUpdateName && !strEmployeeName.equals("")) {
				nUpdateEmployeeName = 1;
			}

			int nUpdatePassword = 0;
			if (!strPassword.equals("") && !strPassword.equals("0")) {
				nUpdatePassword = 1;
			}

			int nUpdateCardNumber = 0;
			if (!strCardNumber.equals("") && !strCardNumber.equals("0")
					&& !strCardNumber.equals("[0000000000]")) {
				nUpdateCardNumber = 1;
			}

			int nUpdateGroup = 0;
			if (nGroup != 0) {
				nUpdateGroup = 1;
			}

			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			paramCollection.Add(new EsslDbParameter(1, nUpdateEmployeeName,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(2, strEmployeeName,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(3, nUpdatePassword,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(4, strPassword,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(5, nUpdateCardNumber,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(6, strCardNumber,
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection.Add(new EsslDbParameter(7, nUpdateGroup,
					Types.INTEGER));
			paramCollection.Add(new EsslDbParameter(8, nGroup + "",
					GetSqlNStringParamCollection(Types.NVARCHAR)));

			paramCollection
					.Add(new EsslDbParameter(9, nEmployeeId, Types.INTEGER));

			String sqlCommand = " Update Employees "
					+ " Set EmployeeName = Case When ? = 1 Then ? Else EmployeeName End, "
					+ " EmployeeDevicePassword = Case When ? = 1 Then ? Else EmployeeDevicePassword End, "
					+ " EmployeeRFIDNumber = Case When ? = 1 Then ? Else EmployeeRFIDNumber End, "
					+ " EmployeeDeviceGroup = Case When ? = 1 Then ? Else EmployeeDeviceGroup End "
					+ " Where EmployeeId = ? ";

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			if (!strFace.equals("")) {
				int nFID = nFPFromSensorId;

				paramCollection = new EsslDbParameterCollection();

				paramCollection
						.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(2, DS_EmployeeBioInfo.CON_BIOTYPE_USERPIC,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(3, strBioVersion,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(4, nFID, Types.INTEGER));

				sqlCommand = " Delete From EmployeesBio "
						+ " Where EmployeeId = ? And "
						+ " BioType = ? And "
						+ " BioVersion = ? And "
						+ " BioId = ? ";

				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);

				paramCollection = new EsslDbParameterCollection();

				paramCollection
						.Add(new EsslDbParameter(1, nEmployeeId, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(2, DS_EmployeeBioInfo.CON_BIOTYPE_USERPIC,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(3, strBioVersion,
						GetSqlNStringParamCollection(Types.NVARCHAR)));
				paramCollection.Add(new EsslDbParameter(4, nFID, Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(5, strFace,
						GetSqlNStringParamCollection(Types.LONGNVARCHAR)));

				sqlCommand = " Insert into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio) "
						+ " Values (?, ?, ? , ?, ?)";

				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);
			}
		} catch (Exception oException) {

			throw oException;
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);

			oDbHelper = null;
		}
	}

	/**
	 * Returns true only when oErrorObj holds no message afterwards, so a message already set
	 * before the call also yields false.
	 */
	public boolean ProcessDeviceTransactionStampForFilesAll(
			Queue<Device> oDeviceLinkedList,
			ProcessDeviceStampInfo[] arrProcessDeviceStampInfo,
			EsslErrorObj oErrorObj) {
		boolean bValid = false;

		AddDeviceLogs(arrProcessDeviceStampInfo, oErrorObj);

		if (!oErrorObj.GetMessage().equals("")) {
			bValid = false;
		} else {
			bValid = true;
		}

		return bValid;
	}

	/**
	 * Inserts one DeviceLogs row for each valid tab-separated record in each file's log data.
	 * Errors are reported through oErrorObj, not thrown.
	 */
	public void AddDeviceLogs(
			ProcessDeviceStampInfo[] arrProcessDeviceStampInfo,
			EsslErrorObj oErrorObj) {
		EsslDbHelper oDbHelper = GetDbHelper();

		DeviceLogs oDeviceLogs = null;
		String strFileName = "";
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			sqlCommand = " Insert into DeviceLogs "
					+ " (  DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7  ) "
					+ " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			oConnection = oDbHelper.GetSQLConnection();
			// All files in the array are written in one transaction on a connection opened here.
			// Any exception rolls back every file's rows and leaves the stack trace in oErrorObj
			// instead of throwing.
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);

			String strDDateTime = "";
			String strNextToken = "";
			String strDEmpCode = "";
			String strDDirection = "";

			String strDPunchDirection = "";
			String strDVMode = "";
			String[] arrField = null;
			int nBatchUpdates = 200;
			int nBatchUpdateCounter = 0;
			Pattern oPattern1 = null;
			String strWMode = "";
			String strAttState = "";
			String strVerifyMode = "";
			String strLatitude = "";
			String strLongitude = "";

			for (int nIndex = 0, nProcessDeviceStampInfolength = arrProcessDeviceStampInfo.length; nIndex < nProcessDeviceStampInfolength; nIndex++) {
				ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
				oProcessDeviceStampInfo.SetIsProcessStarted(true);
				oProcessDeviceStampInfo.SetProcessed(false);
				strFileName = oProcessDeviceStampInfo.GetFileName();
				StringTokenizer arrLogData = oProcessDeviceStampInfo
						.GetLogData();
				nBatchUpdateCounter = 0;

				// A file with no tokens ends with IsProcessStarted false and Processed false.
				if (arrLogData.countTokens() != 0) {
					while (arrLogData.hasMoreTokens()) {

						strNextToken = arrLogData.nextElement().toString();
						if (strNextToken != null) {
							strNextToken = strNextToken.replaceAll("\t", "\t")
									.trim();
						} else {
							strNextToken = "";
						}
						oPattern1 = Pattern.compile("\t");

						arrField = oPattern1.split(strNextToken, 0);

						// A line with fewer than three tab-separated fields is skipped.
						if (arrField == null || arrField.length < 3) {
							continue;
						}
						strDEmpCode = arrField[0].trim();
						strDDateTime = arrField[1].trim();
						strDPunchDirection = arrField[2].trim();
						strDVMode = arrField.length > 3 ? arrField[3].trim()
								: "";

						strWMode = arrField.length > 4 ? (arrField[4] == null ? "0"
								: arrField[4].trim())
								: "0";

						// Field 6 is latitude and field 5 is longitude. A line with only five
						// fields gets "0" for latitude and its own field 5 as longitude.
						strLatitude = arrField.length > 6 ? (arrField[6] == null ? "0"
								: arrField[6].trim())
								: "0";

						strLongitude = arrField.length > 5 ? (arrField[5] == null ? "0"
								: arrField[5].trim())
								: "0";

						// Only punch code "0" is stored as "in"; every other code, including an
						// empty one, is stored as "out".
						strDDirection = "out";
						if ((strDPunchDirection.equals("0"))) {
							strDDirection = "in";
						}
						try {
							strAttState = strDPunchDirection;
						} catch (Exception oException) {
							strAttState = "";
						}
						try {
							strVerifyMode = strDVMode;
						} catch (Exception oException) {
							strVerifyMode = "";
						}

						// Records whose work code or verify mode is not numeric are skipped
						try {
							// Blank coordinates, work code and verify mode are stored as "0".
							// Coordinates are not checked for being numeric.
							if (strLatitude.trim().equals(""))
								strLatitude = "0";
							if (strLongitude.trim().equals(""))
								strLongitude = "0";
							if (strWMode.trim().equals(""))
								strWMode = "0";
							if (strVerifyMode.trim().equals(""))
								strVerifyMode = "0";

							EsslDataFormat.GetInteger(strWMode);
							EsslDataFormat.GetInteger(strVerifyMode);
						} catch (Exception Ex) {
							continue;
						}

						oPreparedStatement.setInt(1,
								oProcessDeviceStampInfo.GetDeviceId());
						oPreparedStatement.setTimestamp(
								2,
								new Timestamp(EsslDataFormat
										.GetDateTime(strDDateTime,
												EPushServerConstants.DATE_FORMAT_FULL)
										.getTime())); // strLogDate
						SetSqlNString(oPreparedStatement, 3, strDEmpCode); // strUserId
						SetSqlNString(oPreparedStatement, 4, strDDirection); // strDirection
						// DownloadDate is taken from the clock when each row is bound, so rows
						// from one run can differ.
						oPreparedStatement
								.setTimestamp(
										5,
										new Timestamp(
												EsslDataFormat
														.GetDateTime(
																EsslDataFormat
																		.GetLong(EsslDataFormat
																				.GetCurrentDateTime()
																				.getTime()
																				+ ""),
																EPushServerConstants.DATE_FORMAT_FULL)
														.getTime())); // strSyncDate

						SetSqlNString(oPreparedStatement, 6, strWMode); // strDWMode

						// C1 repeats the in/out direction. C4 keeps the raw punch code and C5 the
						// verify mode.
						SetSqlNString(oPreparedStatement, 7, strDDirection); // strDDirection

						SetSqlNString(oPreparedStatement, 8, strAttState);

						SetSqlNString(oPreparedStatement, 9, strVerifyMode);

						SetSqlNString(oPreparedStatement, 10, strLatitude);

						SetSqlNString(oPreparedStatement, 11, strLongitude);
						EsslLogger
						.WriteLog("Essl.ServiceManagement>>AddDeviceLogs>>Error [" + strFileName + "]>>" + strLatitude + ">>>" + strLongitude);
						oPreparedStatement.addBatch();

						// The counter is compared before it is incremented, so the first flush
						// sends 201 rows and each later flush sends 200. The counter resets per
						// file but the batch does not, so one flush can hold rows from several
						// files.
						if (nBatchUpdateCounter == nBatchUpdates) {
							if (oPreparedStatement != null) {
								oDbHelper
										.ExecutePreparedBatchUpdate(oPreparedStatement);
								oPreparedStatement.clearBatch();
							}

							nBatchUpdateCounter = 0;
						}
						nBatchUpdateCounter++;
					}
					oProcessDeviceStampInfo.SetProcessed(true);
					arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
				} else {
					oProcessDeviceStampInfo.SetIsProcessStarted(false);
					arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
				}
			}

			// Rows left after the last full batch are sent here. Nothing reaches the table until
			// the commit below.
			if (oPreparedStatement != null) {
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
			}

			// Autocommit and isolation are restored only on this success path. On failure the
			// connection is rolled back and then closed in finally.
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		} catch (Exception oException) {
			oErrorObj.SetMessage("AddDeviceLogs::"
					+ EsslLogger.GetStackTrace(oException));
			EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogs>>"
					+ "Error [" + strFileName + "]>>" + sqlCommand, oException);

			ConnectionRollBack(oException, oConnection, oErrorObj);
		} finally {
			ClosePreparedStatement(oPreparedStatement, oErrorObj);
			CloseConnection(oConnection, oErrorObj);

			oDbHelper = null;
		}
	}

	/**
	 * Delegates to AddDeviceLogsForWebMonthwise and returns true only if oErrorObj holds no
	 * message afterwards.
	 */
	public boolean ProcessDeviceTransactionStampForFiles(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo,
			EsslErrorObj oErrorObj) {
		boolean bValid = false;

		AddDeviceLogsForWebMonthwise(arrProcessDeviceStampInfo, oErrorObj);

		if (!oErrorObj.GetMessage().equals("")) {
			bValid = false;
		} else {
			bValid = true;
		}

		return bValid;
	}

	/**
	 * Wraps the single stamp in a one-element array so it takes the same path as a batch of files.
	 */
	public boolean ProcessDeviceTransactionStamp(ProcessDeviceStampInfo oProcessDeviceStampInfo, EsslErrorObj oErrorObj) {
		boolean bValid = false;

		AddDeviceLogsForWebMonthwise(new ProcessDeviceStampInfo[] { oProcessDeviceStampInfo }, oErrorObj);

		if (!oErrorObj.GetMessage().equals("")) {
			bValid = false;
		} else {
			bValid = true;
		}

		return bValid;
	}


	/**
	 * Opens its own connection for the lookup. Returns null when no device has this serial number
	 * or when any error occurs.
	 */
	public Device GetDeviceInfoBySerialNumber(String strSerialNumber, EsslErrorObj oError) {
		Device oDevice = null;

		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		try {
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			// Reads run at READ_UNCOMMITTED; after the commit the connection is set back to
			// REPEATABLE_READ, so the next user of this connection gets that level.
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oDevice = GetDeviceInfoBySerialNumber(oConnection, strSerialNumber, oError);

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);

		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>GetDeviceInfoBySerialNumber>>SQLException>>", oException);			
			ConnectionRollBack(oException, oConnection, oError);
			return oDevice;
		} finally {
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return oDevice;
	}

	/**
	 * Runs on the caller's connection and neither commits nor closes it; only the statement and
	 * result set are closed here.
	 */
	public Device GetDeviceInfoBySerialNumber(Connection oConnection, String strSerialNumber, EsslErrorObj oError) {
		Device oDevice = null;

		EsslDbHelper oDbHelper = GetDbHelper();

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		String sqlCommand = "";

		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			paramCollection.Add(new EsslDbParameter(1, strSerialNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));

			// C6 defaults to an empty string and C7, TransactionStamp and OpStamp to '0', so these
			// columns never come back null. CreatedDate is the database's current time, not a
			// stored column.
			sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "
					+ GetSqlReplacementNamesForFunctionToDateTime("LastLogDownloadDate")
					+ " As LastLogDownloadDate, "
					+ " C1, C2, C3, C4, C5, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (C6, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'') As C6, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (C7, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As C7, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (TransactionStamp, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As TransactionStamp, "
					+ GetSqlReplacementNamesForFunctionToDateTime("LastPing")
					+ " As LastPing, "
					+ " DeviceType, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (OpStamp, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As OpStamp, "
					+ " DownLoadType, Timezone, DeviceLocation, TimeOut, "
					+ GetSqlReplacementNamesForFunction("GETDATE()")
					+ " As CreatedDate "
					+ " From Devices "
					+ " "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " Where SerialNumber = ? "
					+ GetSqlReplacementNamesForFunction(" AND ROWNUM <= 1 ")
					+ GetSqlReplacementNamesForFunction("LIMIT 1 ");

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

			// Used here for a select; its result set holds at most one device row.
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			if (oResultSet != null) {
				// The cursor is moved before the first row, so the read below starts at the first
				// row.
				oResultSet.beforeFirst();
				if (oResultSet.next()) {
					oDevice = new Device();

					oDevice.SetDeviceId(oResultSet.getInt("DeviceId"));

					oDevice.SetSerialNumber(GetSqlNString(oResultSet, "SerialNumber"));

					oDevice.SetDeviceFName(GetSqlNString(oResultSet, "DeviceFName"));

					oDevice.SetDeviceSName(GetSqlNString(oResultSet, "DeviceSName"));

					oDevice.SetConnectionType(GetSqlNString(oResultSet, "ConnectionType"));

					oDevice.SetIpAddress(GetSqlNString(oResultSet, "IpAddress"));

					oDevice.SetBaudRate(GetSqlNString(oResultSet, "BaudRate"));

					oDevice.SetComPort(GetSqlNString(oResultSet, "ComPort"));

					oDevice.SetComKey(GetSqlNString(oResultSet, "CommKey"));

					// A null LastLogDownloadDate, LastPing or CreatedDate throws here; the catch
					// logs it and the method returns null.
					oDevice.SetLastLogDate(new Date(oResultSet.getTimestamp("LastLogDownloadDate").getTime()));

					oDevice.SetTransactionStamp(GetSqlNString(oResultSet, "TransactionStamp"));

					oDevice.SetLastPingDate(new Date(oResultSet.getTimestamp("LastPing").getTime()));

					oDevice.SetCreatedDate(new Date(oResultSet.getTimestamp("CreatedDate").getTime()));

					oDevice.SetC6(GetSqlNString(oResultSet, "C6"));

					oDevice.SetC7(GetSqlNString(oResultSet, "C7"));

					oDevice.SetDeviceType(GetSqlNString(oResultSet, "DeviceType"));

					oDevice.SetOPStamp(GetSqlNString(oResultSet, "OpStamp"));

					oDevice.SetDownLoadType(oResultSet.getInt("DownLoadType"));

					oDevice.SetDeviceLocation(GetSqlNString(oResultSet, "DeviceLocation"));

					oDevice.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));

					oDevice.SetTimeOut(GetSqlNString(oResultSet, "TimeOut"));
					// Direction rule: "in" and "out" in any case become lower case, "altinout"
					// becomes empty, "inout" is kept as stored after trimming, and any other value
					// becomes empty.
					String strDeviceDirection = GetSqlNString(oResultSet, "DeviceDirection").trim();
					String strDirection = "";
					if (strDeviceDirection.equalsIgnoreCase("in")) {
						strDirection = "in";
					} else if (strDeviceDirection.equalsIgnoreCase("out")) {
						strDirection = "out";
					} else if (strDeviceDirection.equalsIgnoreCase("altinout")) {
						strDirection = "";
					} else if (strDeviceDirection.equalsIgnoreCase("inout")) {
						strDirection = strDeviceDirection;
					}
					oDevice.SetDeviceDirection(strDirection);

				}
			}

		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>GetDeviceInfoBySerialNumber>>oException>>" + sqlCommand, oException);
			return oDevice;
		} finally {

			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;

		}
		return oDevice;
	}

	// this section for Caching Device Info
	public boolean SetAllDeviceInfo(Queue<Device> oDeviceLinkedList, EsslErrorObj oError) {
		boolean bValid = false;

		if (oDeviceLinkedList != null) {
			// The queue is emptied before loading. If the load fails, it keeps only the devices
			// read before the failure.
			oDeviceLinkedList.clear();
		}

		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		String sqlCommand = "";

		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			// Same columns and defaults as the single-device query; rows come in DeviceId order.
			sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "
					+ GetSqlReplacementNamesForFunctionToDateTime("LastLogDownloadDate")
					+ " As LastLogDownloadDate, "
					+ " C1, C2, C3, C4, C5, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (C6, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'') As C6, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (C7, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As C7, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (TransactionStamp, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As TransactionStamp, "
					+ GetSqlReplacementNamesForFunctionToDateTime("LastPing")
					+ " As LastPing, "
					+ " DeviceType, "
					+ GetSqlReplacementNamesForFunction("ISNULL")
					+ " (OpStamp, "
					+ GetSqlReplacementNamesForFunction("N")
					+ "'0') As OpStamp, "
					+ " DownLoadType, Timezone, DeviceLocation, TimeOut, "
					+ GetSqlReplacementNamesForFunction("GETDATE()")
					+ " As CreatedDate "
					+ " From Devices "
					+ " "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " Order By DeviceId ";

			// The connection is opened after the SQL text is built, so a failure while building
			// the text never opens a connection.
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			Device oDevice = null;
			if (oResultSet != null) {
				oResultSet.beforeFirst();
				while (oResultSet.next()) {
					oDevice = new Device(GetSqlNString(oResultSet, "SerialNumber"));

					oDevice.SetDeviceId(oResultSet.getInt("DeviceId"));

					oDevice.SetDeviceFName(GetSqlNString(oResultSet, "DeviceFName"));

					oDevice.SetDeviceSName(GetSqlNString(oResultSet, "DeviceSName"));

					oDevice.SetConnectionType(GetSqlNString(oResultSet, "ConnectionType"));

					oDevice.SetIpAddress(GetSqlNString(oResultSet, "IpAddress"));

					oDevice.SetBaudRate(GetSqlNString(oResultSet, "BaudRate"));

					oDevice.SetComPort(GetSqlNString(oResultSet, "ComPort"));

					oDevice.SetComKey(GetSqlNString(oResultSet, "CommKey"));

					oDevice.SetLastLogDate(new Date(oResultSet.getTimestamp("LastLogDownloadDate").getTime()));

					oDevice.SetTransactionStamp(GetSqlNString(oResultSet, "TransactionStamp"));

					oDevice.SetLastPingDate(new Date(oResultSet.getTimestamp("LastPing").getTime()));

					oDevice.SetCreatedDate(new Date(oResultSet.getTimestamp("CreatedDate").getTime()));

					oDevice.SetDeviceType(GetSqlNString(oResultSet, "DeviceType"));

					oDevice.SetOPStamp(GetSqlNString(oResultSet, "OpStamp"));

					oDevice.SetDownLoadType(oResultSet.getInt("DownLoadType"));

					oDevice.SetDeviceLocation(GetSqlNString(oResultSet, "DeviceLocation"));

					oDevice.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));

					oDevice.SetTimeOut(GetSqlNString(oResultSet, "TimeOut"));

					oDevice.SetC6(GetSqlNString(oResultSet, "C6"));

					oDevice.SetC7(GetSqlNString(oResultSet, "C7"));
					String strDeviceDirection = GetSqlNString(oResultSet, "DeviceDirection").trim();
					String strDirection = "";
					if (strDeviceDirection.equalsIgnoreCase("in")) {
						strDirection = "in";
					} else if (strDeviceDirection.equalsIgnoreCase("out")) {
						strDirection = "out";
					} else if (strDeviceDirection.equalsIgnoreCase("altinout")) {
						strDirection = "";
					} else if (strDeviceDirection.equalsIgnoreCase("inout")) {
						strDirection = strDeviceDirection;
					}
					oDevice.SetDeviceDirection(strDirection);

					// A device is added only if the queue does not already hold an equal one, so
					// duplicate rows are skipped.
					if (!oDeviceLinkedList.contains(oDevice)) {
						oDeviceLinkedList.add(oDevice);
					}

				}

			}

			bValid = true;
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);

		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>SetAllDeviceInfo>>oException>>" + sqlCommand, oException);
			return bValid;
		} finally {

			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Writes each device's LastPing, TransactionStamp, OpStamp, C7 and LastLogDownloadDate back by
	 * DeviceId; returns true only after the commit.
	 */
	public boolean ProcessAllDeviceInfo(Queue<Device> oDeviceLinkedList, EsslErrorObj oError) {
		boolean bValid = false;

		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			String sqlCommand = " Update Devices "
					+ " Set LastPing = ? , "
					+ " TransactionStamp = ?, "
					+ " OpStamp = ?, "
					+ " C7 = ?, "
					+ " LastLogDownloadDate = ? "
					+ " Where DeviceId = ? ";

			// Every device in the queue is written back in one transaction at READ_UNCOMMITTED.
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);

			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			Device oDevice;

			Iterator<Device> oIterator = oDeviceLinkedList.iterator();

			int nBatchUpdateCounter = 0;
			while (oIterator.hasNext()) {
				oDevice = oIterator.next();

				oPreparedStatement.setTimestamp(1, new Timestamp(oDevice.GetLastPingDate().getTime()));
				// Concatenating with "" stores the text "null" when a getter returns null.
				SetSqlNString(oPreparedStatement, 2, oDevice.GetTransactionStamp() + "");
				SetSqlNString(oPreparedStatement, 3, oDevice.GetOPStamp() + "");
				SetSqlNString(oPreparedStatement, 4, oDevice.GetC7() + "");
				oPreparedStatement.setTimestamp(5, new Timestamp(oDevice.GetLastLogDate().getTime()));
				oPreparedStatement.setInt(6, oDevice.GetDeviceId());
				oPreparedStatement.addBatch();

				// The counter is checked before it is incremented, so a batch is sent on every
				// 11th row. With 25 devices, batches go after rows 11 and 22, and the final
				// execute below sends the last 3.
				if (nBatchUpdateCounter == 10) {
					if (oPreparedStatement != null) {
						oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
						oPreparedStatement.clearBatch();
					}
					nBatchUpdateCounter = 0;
				}

				nBatchUpdateCounter++;
			}

			// Sends whatever is left in the batch, which may be nothing when the queue is empty or
			// its size is a multiple of 11.
			if (oPreparedStatement != null) {
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
			}

			// All batches share one transaction. A failure in any batch rolls back the rows that
			// earlier batches already sent.
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);

			bValid = true;
		} catch (Exception oException) {		
			EsslLogger.WriteLog("Essl.ServiceManagment>>ProcessAllDeviceInfo>>SQLException>>", oException);
			ConnectionRollBack(oException, oConnection, oError);
			return bValid;
		} finally {

			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Sets C6 for one device and returns true only after the commit succeeds; on failure the
	 * change is rolled back and false is returned.
	 */
	public boolean UpdateDeviceValidInfo(String strC6, long lDeviceId, EsslErrorObj oError) {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			String sqlCommand = " Update Devices "
					+ " Set C6 = ? "
					+ " Where DeviceId = ?";

			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(1, strC6, GetSqlNStringParamCollection(Types.NVARCHAR)));
			// DeviceId is bound as BIGINT from the long argument.
			paramCollection.Add(new EsslDbParameter(2, Long.valueOf(lDeviceId), Types.BIGINT));

			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);

			bValid = true;
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>UpdateDeviceValidInfo>>SQLException>>", oException);
			ConnectionRollBack(oException, oConnection, oError);
			return bValid;
		} finally {

			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Inserts one error row per call. Failures are not logged here; they only reach oError through
	 * the rollback helper.
	 */
	public void AddDeviceErrorMessage(String strSerialNumber, String strErrorMessage, String strLogStream, String strCreatedDate, EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;

		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			paramCollection.Add(new EsslDbParameter(1, strSerialNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(2, strErrorMessage, GetSqlNStringParamCollection(Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(3, strLogStream, GetSqlNStringParamCollection(Types.NVARCHAR)));
			// strCreatedDate is expected in EPushServerConstants.DATE_FORMAT_FULL.
			paramCollection.Add(new EsslDbParameter(4, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));

			String sqlCommand = " Insert Into DeviceErrorMessages (SerialNumber, ErrorMessage, LogStream, CreatedDate) "
					+ " Values (?, ?, ?, ? )";

			oConnection = GetDbHelper().GetSQLConnection();

			// Isolation is left unchanged here, unlike the other writes in this class.
			oConnection.setAutoCommit(false);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			oConnection.commit();
			oConnection.setAutoCommit(true);

		} catch (Exception oException) {

			ConnectionRollBack(oException, oConnection, oError);
			return;
		} finally {
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}

	}

	// Process Logs
	public void ProcessDeviceLogs(int nStoreLogs, int nStoreLogType, LinkedList<DeviceLogs> arrMainDeviceLogs, LinkedList<DeviceLogs> arrDeviceLogs, List<String> arrDeviceLogIds, Queue<Device> oQueue_Device, EsslErrorObj oErrorObj) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;

		try {

			// With no logs to process, no connection is opened and nothing is changed.
			if (arrDeviceLogs.size() > 0) {
				oConnection = GetDbHelper().GetSQLConnection();
				oConnection.setAutoCommit(false);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

				// Order matters: logs are copied to the month-wise store before the source rows
				// are deleted. Everything runs in one transaction, so on failure nothing is
				// deleted.
				AddDeviceLogsForWebMonthwiseFromDB(oConnection, oQueue_Device, arrMainDeviceLogs, arrDeviceLogs, oErrorObj);

				// The processed copy is written only when nStoreLogs is 1 and nStoreLogType is 1
				// or 3.
				if (nStoreLogs == 1 && (nStoreLogType == 1 || nStoreLogType == 3)) {

					DeviceLogs_Processed(oConnection, arrDeviceLogIds, oErrorObj);
				}

				DeleteDeviceLogs(oConnection, arrDeviceLogIds, oErrorObj);

				oConnection.commit();
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>ProcessDeviceLogs>>Error>>", oException);

			ConnectionRollBack(oException, oConnection, oErrorObj);

			String strMessage = oException.getMessage() != null ? oException.getMessage() : "";
			// Primary key and unique constraint violations both report "PRIMARY KEY", so a caller
			// only needs to check for that one message.
			if (strMessage.toUpperCase().contains("PRIMARY KEY")) {
				oErrorObj.SetMessage("PRIMARY KEY");
				return;
			}

			if (strMessage.toUpperCase().contains("UNIQUE CONSTRAINT")) {
				oErrorObj.SetMessage("PRIMARY KEY");
				return;
			}

			// Any other failure is reported with a "ProcessDeviceLogs: " prefix.
			oErrorObj.SetMessage("ProcessDeviceLogs: " + oException.getMessage());
		} finally {
			CloseConnection(oConnection, oErrorObj);

			oDbHelper = null;
		}
	}

	/**
	 * Drains pending rows from DeviceLogs. Each row is passed to AddDeviceLogsForWebMonthwiseFromDB,
	 * archived into DeviceLogs_Processed and then deleted from DeviceLogs.
	 */


	/**
	 * Everything runs on one connection with auto-commit off. A failure in any step rolls back the
	 * read, the archive copy and the delete together.
	 */
	public void ProcessDeviceLogs(Queue<Device> oQueue_Device, EsslErrorObj oErrorObj){

		EsslDbHelper oDbHelper = this.GetDbHelper();
		Connection oConnection = null;
		try {			
			oConnection = this.GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);
			this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			// One slot is enough because nThreadCount is 1. The reader fills one slot per chunk,
			// so the array needs at least nThreadCount rows.
			Object[][] arrLogObject = new Object[1][2];
			long lRecordsForProcessing = 1000;
			int nThreadCount = 1;
			// bValid is true only when at least one row was read, so slot 0 holds both lists
			// whenever the block below runs.
			boolean bValid = this.GetDeviceLogs(oConnection, arrLogObject, lRecordsForProcessing, nThreadCount, oErrorObj);
			LinkedList<DeviceLogs> arrDeviceLogsForIndex = new LinkedList<DeviceLogs>();

			if (bValid){
				if (arrLogObject[0] != null) {
						List<String> arrDeviceLogIds = (List<String>) arrLogObject[0][0];
						LinkedList<DeviceLogs> arrDeviceLogs = (LinkedList<DeviceLogs>) arrLogObject[0][1];
	
						this.AddDeviceLogsForWebMonthwiseFromDB(oConnection, oQueue_Device, arrDeviceLogsForIndex, arrDeviceLogs, oErrorObj);
						// The archive copy selects from DeviceLogs, so it must run before
						// DeleteDeviceLogs removes those rows.
						this.DeviceLogs_Processed(oConnection, arrDeviceLogIds, oErrorObj);
						this.DeleteDeviceLogs(oConnection, arrDeviceLogIds, oErrorObj);
				}
			}
			
			oConnection.commit();
			oConnection.setAutoCommit(true);
			// Auto-commit and the isolation level are reset only after a successful commit.
			this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagment>>ProcessDeviceLogs>>Error>>", oException);
			this.ConnectionRollBack(oException, oConnection, oErrorObj);
			String strMessage = oException.getMessage() != null ? oException.getMessage() : "";
			// Primary key and unique constraint violations both report the single message "PRIMARY
			// KEY", so callers can test for one marker.
			if (strMessage.toUpperCase().contains("PRIMARY KEY")) {
				oErrorObj.SetMessage("PRIMARY KEY");
				return;
			}
			if (strMessage.toUpperCase().contains("UNIQUE CONSTRAINT")) {
				oErrorObj.SetMessage("PRIMARY KEY");
				return;
			}
			oErrorObj.SetMessage("ProcessDeviceLogs: " + oException.getMessage());
		} finally {
			this.CloseConnection(oConnection, oErrorObj);
			oDbHelper = null;
		}
	}

	/**
	 * Opens its own connection and commits after the read. Errors are rethrown, not stored in
	 * oErrorObj.
	 */
	public boolean GetDeviceLogs(Object[][] arrLogObject, long lRecordsForProcessing, int nThreadCount, EsslErrorObj oErrorObj) throws Exception {
		EsslDbHelper oDbHelper = this.GetDbHelper();
		boolean bValid = false;
		Connection oConnection = null;
		try {
			oConnection = this.GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);
			this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			bValid = this.GetDeviceLogs(oConnection, arrLogObject, lRecordsForProcessing, nThreadCount, oErrorObj);
			oConnection.commit();
			oConnection.setAutoCommit(true);
			this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		} catch (Exception oException) {
			this.CheckDBConnectionValid(oException);
			bValid = false;
			throw oException;
		} finally {
			this.CloseConnection(oConnection, oErrorObj);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Reads up to lTop rows, newest DeviceLogId first. They are split into chunks of about
	 * lRecordsForProcessing / nThreadCount rows, one chunk per slot of arrLogObject.
	 * lRecordsForProcessing and nThreadCount must both be positive.
	 */
	private boolean GetDeviceLogs(Connection oConnection, Object[][] arrLogObject, long lRecordsForProcessing, int nThreadCount, EsslErrorObj oErrorObj) throws Exception {
		EsslDbHelper oDbHelper = this.GetDbHelper();
		boolean bValid = false;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		String sqlCommand = "";
		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			String strTopParam = "";
			// The row cap falls back to 1000 when lRecordsForProcessing is zero or negative. The
			// chunk size below still uses the raw value.
			long lTop = 1000;
			if (lRecordsForProcessing > 0) {
				lTop = lRecordsForProcessing;
			}

			String strTopFilter = "";

			String strSQLEmployeeFilter = "";

			String strSearchFilter = "";
			if (strSearchFilter != null) {
				if (!strSearchFilter.trim().equals("")) {
					strSQLEmployeeFilter = " Where NOT EXISTS  (  Select DeviceLogsInner.DeviceLogId  " + " From DeviceLogs As DeviceLogsInner  " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where DeviceLogs.DeviceLogId = DeviceLogsInner.DeviceLogId  And " + " DeviceLogsInner.DeviceLogId In (" + strSearchFilter + ")" + " ) ";
					strTopFilter = this.GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + lTop);
				} else {
					strTopFilter = this.GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + lTop);
				}
			}

			// The row cap is written as TOP, LIMIT and ROWNUM, each passed through
			// GetSqlReplacementNamesForFunction, and the query text is built around them.
			sqlCommand = " Select * From  (  Select " + this.GetSqlReplacementNamesForFunction("TOP " + lTop) + " * " + " From DeviceLogs " + " " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + strSQLEmployeeFilter + " Order By DeviceLogId Desc " + this.GetSqlReplacementNamesForFunction("LIMIT " + lTop) + " ) " + this.GetSqlReplacementNamesForFunction("AS") + " DeviceLogsInfo " + strTopFilter;

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			oResultSet = this.ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			if (oResultSet != null) {
				DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
				oResultSet.beforeFirst();
				long lDataCounter = 0;
				int nThreadCounter = 0;
				String strDeviceCode_Employee = "";
				List<String> arrDeviceLogIds_Local = new ArrayList<String>();
				LinkedList<DeviceLogs> arrDeviceLogs_Local = new LinkedList<DeviceLogs>();
				while (oResultSet.next()) {
					bValid = true;
					DeviceLogs oDeviceLogs = new DeviceLogs();
					oDeviceLogs.SetDeviceLogId(oResultSet.getLong("DeviceLogId"));
					oDeviceLogs.SetDownloadDate(oDateFormat.format(new java.util.Date(oResultSet.getTimestamp("DownloadDate").getTime())));

					oDeviceLogs.SetDeviceId(oResultSet.getInt("DeviceId"));
					strDeviceCode_Employee = (this.GetSqlNString(oResultSet, "UserId"));

					oDeviceLogs.SetDeviceEmpCode(strDeviceCode_Employee);
					oDeviceLogs.SetLogDate(new java.util.Date(oResultSet.getTimestamp("LogDate").getTime()));

					oDeviceLogs.SetLogDateInString(oDateFormat.format(oDeviceLogs.GetLogDate()));
					oDeviceLogs.SetDeviceDirection(this.GetSqlNString(oResultSet, "Direction"));
					oDeviceLogs.SetAttDirection(this.GetSqlNString(oResultSet, "AttDirection"));
					oDeviceLogs.SetC1(this.GetSqlNString(oResultSet, "C1"));
					oDeviceLogs.SetC2(this.GetSqlNString(oResultSet, "C2"));
					oDeviceLogs.SetC3(this.GetSqlNString(oResultSet, "C3"));
					oDeviceLogs.SetC4(this.GetSqlNString(oResultSet, "C4"));
					oDeviceLogs.SetC5(this.GetSqlNString(oResultSet, "C5"));
					oDeviceLogs.SetC6(this.GetSqlNString(oResultSet, "C6"));
					oDeviceLogs.SetC7(this.GetSqlNString(oResultSet, "C7"));
					oDeviceLogs.SetWorkCode(this.GetSqlNString(oResultSet, "WorkCode"));

					// Ids are kept as strings because they are later joined into IN lists.
					arrDeviceLogIds_Local.add(oDeviceLogs.GetDeviceLogId() + "");
					arrDeviceLogs_Local.add(oDeviceLogs);

					// Hand over a full chunk to the next thread slot and start a new one
					if (lDataCounter >= (lRecordsForProcessing / nThreadCount)) {
						// With 1000 records and one thread, this branch would first be taken on
						// row 1001. The 1000-row cap never returns that row, so all rows land in
						// slot 0.
						arrLogObject[nThreadCounter][0] = arrDeviceLogIds_Local;
						arrLogObject[nThreadCounter][1] = arrDeviceLogs_Local;
						arrDeviceLogs_Local = new LinkedList<DeviceLogs>();
						arrDeviceLogIds_Local = new ArrayList<String>();
						lDataCounter = 0;
						nThreadCounter++;
					}
					lDataCounter++;
				}
				// The last, possibly partial chunk goes to the current slot. With no rows this
				// stores empty lists and bValid stays false.
				arrLogObject[nThreadCounter][0] = arrDeviceLogIds_Local;
				arrLogObject[nThreadCounter][1] = arrDeviceLogs_Local;
			}
		} catch (Exception oException) {
			this.CheckDBConnectionValid(oException);
			EsslLogger.WriteLog("Essl.ServiceManagement>>GetDeviceLogs>>Logs>>" + sqlCommand, oException);
			bValid = false;
			throw oException;
		} finally {
			this.CloseResultSet(oResultSet, oErrorObj);
			this.ClosePreparedStatement(oPreparedStatement, oErrorObj);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * Copies the listed logs into DeviceLogs_Processed on the caller's connection. It commits
	 * nothing itself. An empty list runs no statement. C2, C3 and AttDirection are not copied.
	 */
	public void DeviceLogs_Processed(Connection oConnection, List<String> arrDeviceLogIds, EsslErrorObj oErrorObj) throws Exception {
		EsslDbHelper oDbHelper = this.GetDbHelper();
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			ListIterator<String> oListIterator = arrDeviceLogIds.listIterator();
			int nOracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
			int nBatchUpdateCounter = 0;
			boolean bLastIndex = false;
			StringBuilder oLogIds = new StringBuilder();
			// Copy the logs in batches so the IN list stays within the Oracle limit
			while (oListIterator.hasNext()) {
				bLastIndex = !oListIterator.hasNext();
				if (!bLastIndex) {
					bLastIndex = (nBatchUpdateCounter == nOracleCounter);
				}
				// Ids go into the SQL text as they are, so each entry must be a plain numeric
				// DeviceLogId. The comma is left off only on the id that closes a batch.
				oLogIds.append(oListIterator.next().toString() + (!bLastIndex ? "," : ""));
				// The counter runs from 0 to N before flushing, so each batch holds N + 1 ids.
				// With N = 2 and ids 1 to 5, the first statement uses "1,2,3" and the leftover is
				// "4,5,".
				if (nBatchUpdateCounter == nOracleCounter) {
					sqlCommand = " Insert Into DeviceLogs_Processed (DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7) " + " Select DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " + " From DeviceLogs " + " " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where DeviceLogId In (" + oLogIds.toString() + ")";
					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					this.ExecutePreparedUpdate(oPreparedStatement, null);
					this.ClosePreparedStatement(oPreparedStatement, oErrorObj);
					nBatchUpdateCounter = -1;
					oLogIds = new StringBuilder();
				}
				nBatchUpdateCounter++;
			}

			// The leftover batch always ends with a comma, which is stripped here. For example,
			// "4,5," becomes "4,5".
			if (!oLogIds.toString().equals("")) {
				String strLogIds = oLogIds.toString().trim();
				int endIndex = strLogIds.lastIndexOf(",");
				if (endIndex != -1 && endIndex == strLogIds.length() - 1) {
					strLogIds = strLogIds.substring(0, endIndex);
				}
				sqlCommand = " Insert Into DeviceLogs_Processed (DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7) " + " Select DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " + " From DeviceLogs " + " " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where DeviceLogId In (" + strLogIds + ")";
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, null);
			}
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagement>>DeviceLogs_Processed>>Logs>>" + sqlCommand, oException);
			throw oException;
		} finally {
			this.ClosePreparedStatement(oPreparedStatement, oErrorObj);
			oDbHelper = null;
		}
	}

	/**
	 * Deletes the listed logs using the same batching and comma rules as DeviceLogs_Processed. It
	 * runs on the caller's connection and commits nothing.
	 */
	public void DeleteDeviceLogs(Connection oConnection, List<String> arrDeviceLogIds, EsslErrorObj oErrorObj) throws Exception {
		EsslDbHelper oDbHelper = this.GetDbHelper();
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			ListIterator<String> oListIterator = arrDeviceLogIds.listIterator();
			int nOracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
			int nBatchUpdateCounter = 0;
			boolean bLastIndex = false;
			StringBuilder oLogIds = new StringBuilder();
			// Delete the logs in batches so the IN list stays within the Oracle limit
			while (oListIterator.hasNext()) {
				bLastIndex = !oListIterator.hasNext();
				if (!bLastIndex) {
					bLastIndex = (nBatchUpdateCounter == nOracleCounter);
				}
				oLogIds.append(oListIterator.next().toString() + (!bLastIndex ? "," : ""));
				if (nBatchUpdateCounter == nOracleCounter) {
					sqlCommand = " Delete From DeviceLogs " + " " + " Where DeviceLogId In (" + oLogIds.toString() + ")";
					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					this.ExecutePreparedUpdate(oPreparedStatement, null);
					this.ClosePreparedStatement(oPreparedStatement, oErrorObj);
					nBatchUpdateCounter = -1;
					oLogIds = new StringBuilder();
				}
				nBatchUpdateCounter++;
			}

			if (!oLogIds.toString().equals("")) {
				String strLogIds = oLogIds.toString();
				int endIndex = strLogIds.lastIndexOf(",");
				if (endIndex != -1 && endIndex == strLogIds.length() - 1) {
					strLogIds = strLogIds.substring(0, endIndex);
				}
				sqlCommand = " Delete From DeviceLogs " + " Where DeviceLogId In (" + strLogIds + ")";
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, null);
			}
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagement>>DeleteDeviceLogs>>Logs>>" + sqlCommand, oException);
			throw oException;
		} finally {
			this.ClosePreparedStatement(oPreparedStatement, oErrorObj);
			oDbHelper = null;
		}
	}

	/**
	 * Looks first in the in-memory queue, skipping null entries. If no device matches, it falls
	 * back to a database lookup whose errors go into a throwaway error object.
	 */
	private Device GetDeviceBySerialNumber(Queue<Device> oQueue_Device, String strSerialNumber) {
		Device oDevice = null;
		Iterator<Device> oIterator = oQueue_Device.iterator();
		while (oIterator.hasNext()) {
			oDevice = oIterator.next();
			if (oDevice == null) {
				continue;
			}
			if (oDevice.GetSerialNumber().equals(strSerialNumber)) {
				break;
			}
			// Resetting here keeps a non-matching last element from being returned.
			oDevice = null;
		}
		if (oDevice == null) {
			oDevice = this.GetDeviceInfoBySerialNumber(strSerialNumber, new EsslErrorObj());
		}
		return oDevice;
	}

	/**
	 * Device-log handling: monthly log table selection and creation, batch
	 * insertion of punch records, and the presence check for a log entry.
	 */

    // <editor-fold defaultstate="collapsed" desc="Class Methods">
    /**
     * Save the given device logs in the DeviceLogs tables for Web (Month wise)
     *
     * @param oConnection
     * @param oQueue_Device
     * @param arrMainDeviceLogs
     * @param arrDeviceLogs
     * @param oErrorObj
     */
    private void AddDeviceLogsForWebMonthwiseFromDB(Connection oConnection, Queue<Device> oQueue_Device, LinkedList<DeviceLogs> arrMainDeviceLogs, LinkedList<DeviceLogs> arrDeviceLogs, EsslErrorObj oErrorObj) throws Exception
    {
        // Every record must have a non-null GetLogDate(), and its GetDownloadDate() must be in
        // DATE_FORMAT_FULL.
        EsslDbHelper oDbHelper = GetDbHelper();
        DeviceLogs oDeviceLogs = null;
        PreparedStatement oPreparedStatement = null;
        PreparedStatement oPreparedStatement_Log = null;

        try {
            HashMap oHashMap_DeviceLog = new HashMap();
            int nCurMonth = 0;
            int nCurYear = 0;
            String strTableName = "";
            String strDeviceEmpCode = "";
            String sqlCommand_Log = "";
            
            ListIterator<DeviceLogs> oListIterator = arrDeviceLogs.listIterator();
            int nBatchUpdateCounter = 0;
            while (oListIterator.hasNext()) 
            {
                oDeviceLogs = oListIterator.next();
                java.util.Date oDate = oDeviceLogs.GetLogDate();
                Calendar oCalendar = Calendar.getInstance();
                oCalendar.setTime(oDate);
                
                int nMonth = 0;
                int nYear = 0;
                // Logs are kept in one table per month: DeviceLogs_<month>_<year>
                if (nCurMonth != oCalendar.get(Calendar.MONTH) + 1 || nCurYear != oCalendar.get(Calendar.YEAR)) 
                {
                    nMonth = oCalendar.get(Calendar.MONTH) + 1;
                    nYear = oCalendar.get(Calendar.YEAR);
                 
                    // Calendar.MONTH is zero-based, so a March log gives 2 + 1 = 3 and the table
                    // name DeviceLogs_3_<year>. Months are not zero-padded, so October gives
                    // DeviceLogs_10_<year>.
                    String strRTableName = nMonth + "_" + nYear;
                    strRTableName = "DeviceLogs_" + strRTableName;
                    
                    if (!strTableName.equals(""))
                    {
                        if (!strTableName.equals(strRTableName))
                        {
                                // The pending batch must be executed before the statement
                                // reference is replaced. Otherwise the rows queued for the
                                // previous month would never be sent.
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                                ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
                                strTableName = strRTableName;
                                sqlCommand_Log = " Insert into " + strTableName + " " +
                                                 " ( " +
                                                 " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                 " ) " +
                                                 " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_Log);
                                oPreparedStatement_Log.clearBatch();
                        }
                    }
                    else 
                    {
                        strTableName = strRTableName;
                        sqlCommand_Log = " Insert into " + strTableName + " " +
                                         " ( " +
                                         " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                         " ) " +
                                         " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                        oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_Log);
                        oPreparedStatement_Log.clearBatch();
                    }
                    
                    // A table that cannot be created is only logged here. The loop goes on with
                    // the same table name.
                    try 
                    {
                        if (!CheckDeviceLogTableExits(oConnection, strTableName))
                        {
                            if(!CreateDeviceLogTable(strTableName, oErrorObj)) 
                            {
                                throw new Exception("Database Table Could Not Be Created");
                            }
                        }
                    }
                    catch(Exception oException) 
                    {
                        EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwiseFromDB"
                                    + ">>Table Creation>>", oException);
                    }
                }
                // Month and year are remembered after every record, so a run of records in the
                // same month skips the table lookup. Each change of month flushes the batch and
                // prepares a new statement, so interleaved months cause repeated switches.
                nCurMonth = oCalendar.get(Calendar.MONTH) + 1;
                nCurYear = oCalendar.get(Calendar.YEAR);

                // Three checks keep a record from being inserted twice: a row already in the month
                // table, a record queued earlier in this call (keyed by its toString()), and a
                // record already in arrMainDeviceLogs (matched with equals()). The table check
                // runs on its own connection, so it cannot see rows still waiting in the batch;
                // that is why the in-memory map is kept.
                if (!IsDeviceLogPresent(oDeviceLogs, strTableName, oErrorObj))
                {
                    if (!oHashMap_DeviceLog.containsKey(oDeviceLogs.toString()))
                    {
                        if(!arrMainDeviceLogs.contains(oDeviceLogs))
                        {
                            oPreparedStatement_Log.setInt(1, oDeviceLogs.GetDeviceId());
                            oPreparedStatement_Log.setTimestamp(2, new Timestamp(oDeviceLogs.GetLogDate().getTime()));
                            SetSqlNString(oPreparedStatement_Log, 3, oDeviceLogs.GetDeviceEmpCode());
                            SetSqlNString(oPreparedStatement_Log, 4, oDeviceLogs.GetDeviceDirection());
                            // DownloadDate is held as a string and parsed back with
                            // DATE_FORMAT_FULL, so it must be in that format.
                            oPreparedStatement_Log.setTimestamp(5, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetDownloadDate(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                            SetSqlNString(oPreparedStatement_Log, 6, oDeviceLogs.GetWorkCode());
                            SetSqlNString(oPreparedStatement_Log, 7, oDeviceLogs.GetC1());
                            SetSqlNString(oPreparedStatement_Log, 8, oDeviceLogs.GetC4());
                            SetSqlNString(oPreparedStatement_Log, 9, oDeviceLogs.GetC5());
                            SetSqlNString(oPreparedStatement_Log, 10, oDeviceLogs.GetC6());
                            SetSqlNString(oPreparedStatement_Log, 11, oDeviceLogs.GetC7());
                            oPreparedStatement_Log.addBatch();

                            oHashMap_DeviceLog.put(oDeviceLogs.toString(), oDeviceLogs);
                        }
                    }
                }
                //Check Employee Creation
                boolean bCheckEmployeeCreation = false;
                // Employee creation is attempted only when the code differs from the previous
                // record's code. A run of the same code makes one call; a code that reappears
                // after another code makes a new call.
                String strRDeviceEmpCode = oDeviceLogs.GetDeviceEmpCode();
                if(strDeviceEmpCode.equals("")) 
                {
                    strDeviceEmpCode 		= strRDeviceEmpCode;
                    bCheckEmployeeCreation 	= true;
                }
                else if(!strDeviceEmpCode.equals(strRDeviceEmpCode)) 
                {
                    strDeviceEmpCode 		= strRDeviceEmpCode;
                    bCheckEmployeeCreation 	= true;
                }
                if (bCheckEmployeeCreation)
                {
                    Employee oEmployee = new Employee();
                    boolean bEmployeeCreated = CreateEmployee(oConnection, oDeviceLogs, oEmployee, oErrorObj);
                    // A failed creation stops the loop. The rows queued so far are still executed
                    // after the loop.
                    if(!bEmployeeCreated) 
                    {
                        break;
                    }
                }
                
                // The counter counts every record read, including skipped duplicates, not only
                // queued rows. Starting from 0, the first flush happens on the 101st record, after
                // 100 increments. After the reset it happens every 100 records.
                if (nBatchUpdateCounter == 100)
                {
                    if (oPreparedStatement_Log != null)
                    {
                        oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                        oPreparedStatement_Log.clearBatch();
                    }
                    nBatchUpdateCounter = 0;
                }
                nBatchUpdateCounter++;
            }
            
            // Sends the rows left over after the last flush of 100. The statement stays open until
            // the finally block.
            if (oPreparedStatement_Log != null)
            {
                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
            }
        }
        catch (Exception oException) 
        {
            EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwiseFromDB"
                                    + ">>Error>>", oException);
            // This method neither commits nor rolls back; the caller owns the connection and its
            // transaction.
            throw oException;
        }
        finally 
        {
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);

            oDeviceLogs = null;
            oDbHelper = null;
        }
    }
    
    /**
     * Collect Logs from an input string and save it in DeviceLogTable for Web (Month wise)
     *
     * @param arrProcessDeviceStampInfo
     * @param oErrorObj
     */
    public void AddDeviceLogsForWebMonthwise(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, EsslErrorObj oErrorObj)
    {
        EsslDbHelper oDbHelper = GetDbHelper();
        DeviceLogs oDeviceLogs = null;
        String strFileName = "";
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        PreparedStatement oPreparedStatement_Log = null;

        try 
        {
            HashSet<DeviceLogs> oHashSet = new HashSet<>();
            int nCurMonth = 0;
            int nCurYear = 0;
            String strAttState = "";
            String strVerifyMode = "";
            String strPunchDirection = "";
            String strTableName = "";
            String strDeviceEmpCode = "";
            String sqlCommand_Log = "";
            
            Device oDevice = null;
            oConnection  = oDbHelper.GetSQLConnection();
            // Every insert and employee creation for all stamp infos runs in one transaction.
            // There is a single commit after the loop, and any exception reaching the outer catch
            // rolls back the whole call.
            oConnection.setAutoCommit(false);

            for(int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++)
            {
                ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
                // The flag becomes true only after every token of a stamp info with a known device
                // has been handled. An unknown serial number leaves it false.
                oProcessDeviceStampInfo.SetProcessed(false);
                
                strFileName = oProcessDeviceStampInfo.GetFileName();
                
                // The device lookup is reused while consecutive stamp infos carry the same serial
                // number.
                if(oDevice == null || !oDevice.GetSerialNumber().equals(oProcessDeviceStampInfo.GetDeviceSerialNumber()))
                {
                    oDevice = GetDeviceInfoBySerialNumber(oConnection, oProcessDeviceStampInfo.GetDeviceSerialNumber(), oProcessDeviceStampInfo.GetError());
                }
                if (oDevice != null && oDevice.GetDeviceId() > 0)
                {
                    String strDeviceDirection = oDevice.GetDeviceDirection();
                    
                    oProcessDeviceStampInfo.SetDeviceId(oDevice.GetDeviceId());

                    StringTokenizer arrLogData = oProcessDeviceStampInfo.GetLogData();
                    boolean bAllTokensHandled = true;
                    while (arrLogData.hasMoreTokens())
                    {
                        String strNextToken = arrLogData.nextElement().toString();

                        if (strNextToken != null)
                        {
                            strNextToken = strNextToken.replaceAll("\t", "\t").trim();
                        }
                        else
                        {
                            strNextToken = "";
                        }

                        Pattern oPattern1 = Pattern.compile("\t");
                        // A split limit of 0 drops trailing empty strings. A record ending in tabs
                        // therefore yields fewer fields, and the optional fields keep their "0"
                        // defaults.
                        String[] arrField = oPattern1.split(strNextToken, 0);
                        if (arrField != null && arrField.length > 2)
                        {
                            // Fields 0 to 2 are required and field 3 is optional. A record with
                            // fewer than three fields, such as a blank or truncated line, is
                            // skipped.
                            String strDEmpCode = arrField[0].trim();
                            String strDDateTime = arrField[1].trim();
                            String strDDirection = arrField[2].trim();
                            String strDVMode = arrField.length > 3 ? arrField[3].trim() : "";
                            String strDWMode = "0";
                            String strLatitude = "0";
                            String strLongitude = "0";
                            // Field 4 is the work code, field 5 goes to strLongitude and field 6
                            // goes to strLatitude.
                            if (arrField.length > 4)
                            {
                                strDWMode = arrField[4] != null ? arrField[4].trim() : "0";
                            }
                            if (arrField.length > 6)
                            {
                                strLatitude = arrField[6] != null ? arrField[6].trim() : "0";
                            }
                            if (arrField.length > 5)
                            {
                                strLongitude = arrField[5] != null ? arrField[5].trim() : "0";
                            }
                            
                            oDeviceLogs = new DeviceLogs();
                            oDeviceLogs.SetDeviceId(oProcessDeviceStampInfo.GetDeviceId());
                            oDeviceLogs.SetDeviceDirection("altinout");
                            
                            // Line breaks are removed from the employee code before it is stored
                            // or compared.
                            oDeviceLogs.SetDeviceEmpCode(strDEmpCode.replaceAll("\n", ""));

                            DateFormat oDateFormat = new SimpleDateFormat (EPushServerConstants.DATE_FORMAT_FULL);
                            // The date text is parsed and formatted again with DATE_FORMAT_FULL.
                            // Every later parse of GetLogDateInString() reads this normalised
                            // form.
                            String strLogDateInString = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetDateTime(strDDateTime, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

                            oDeviceLogs.SetLogDateInString(strLogDateInString);
                            
                            strPunchDirection = strDDirection;
                            oDeviceLogs.SetPunchDirectionId(EsslDataFormat.GetInteger(strPunchDirection));

                            // Only "0" maps to "in"; any other value, including an empty field,
                            // maps to "out".
                            if (strPunchDirection.equals("0"))
                            {
                                oDeviceLogs.SetDeviceDirection("in");
                            }
                            else
                            {
                                oDeviceLogs.SetDeviceDirection("out");
                            }

                            //Other Data
                            strAttState = "";
                            strVerifyMode = "";

                            try
                            {
                                strAttState = strDDirection;
                            }
                            catch(Exception oException)
                            {
                                strAttState = "";
                            }

                            try
                            {
                                strVerifyMode = strDVMode;
                            }
                            catch(Exception oException)
                            {
                                strVerifyMode = "";
                            }

                            try 
                            {
                                oDeviceLogs.SetWorkCode(strDWMode);
                            } 
                            catch(Exception oException) 
                            {
                                oDeviceLogs.SetWorkCode("0");
                            }  

                            // The download date is the server's current time, formatted the same
                            // way as the log date.
                            String strDownloadDate = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetCurrentDateTime().getTime()));
                            oDeviceLogs.SetDownloadDate(strDownloadDate);
                            
                            // The Direction column takes the device's configured direction. Only a
                            // device set to "inout" (any case) uses the per-punch in/out instead.
                            String strDirection = strDeviceDirection;
                            if (strDeviceDirection.equalsIgnoreCase("inout"))
                            {
                                strDirection = oDeviceLogs.GetDeviceDirection();
                            }

                            //<editor-fold defaultstate="collapsed" desc="Check table">
                            java.util.Date oDate = EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL);
                            Calendar oCalendar = Calendar.getInstance();
                            oCalendar.setTime(oDate);

                            int nMonth = 0;
                            int nYear = 0;
                            if (nCurMonth != oCalendar.get(Calendar.MONTH) + 1 || nCurYear != oCalendar.get(Calendar.YEAR)) 
                            {
                                nMonth = oCalendar.get(Calendar.MONTH) + 1;
                                nYear = oCalendar.get(Calendar.YEAR);

                                String strRTableName = nMonth + "_" + nYear;
                                strRTableName = "DeviceLogs_" + strRTableName;

                                if (!strTableName.equals(""))
                                {
                                    if (!strTableName.equals(strRTableName))
                                    {
                                            // The pending batch must be executed before the
                                            // statement reference is replaced, or the previous
                                            // month's rows would never be sent.
                                            oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                                            ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
                                            strTableName = strRTableName;
                                            sqlCommand_Log = " Insert into " + strTableName + " " +
                                                             " ( " +
                                                             " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                             " ) " +
                                                             " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                            oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_Log);
                                            oPreparedStatement_Log.clearBatch();
                                    }
                                }
                                else 
                                {
                                    strTableName = strRTableName;
                                    sqlCommand_Log = " Insert into " + strTableName + " " +
                                                     " ( " +
                                                     " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                     " ) " +
                                                     " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                    oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_Log);
                                    oPreparedStatement_Log.clearBatch();
                                }

                                try 
                                {
                                    if (!CheckDeviceLogTableExits(oConnection, strTableName))
                                    {
                                        if (!CreateDeviceLogTable(strTableName, oProcessDeviceStampInfo.GetError()))
                                        {
                                            throw new Exception("Database Table Could Not Be Created");
                                        }
                                    }
                                }
                                catch(Exception oException) 
                                {
                                    // Only the message is logged here, not the stack trace, and
                                    // processing goes on with this table name.
                                    EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwise"
                                                + ">>Table Creation>>" + oException.getLocalizedMessage());
                                }
                            }

                            nCurMonth = oCalendar.get(Calendar.MONTH) + 1;
                            nCurYear = oCalendar.get(Calendar.YEAR);

                            //</editor-fold>

                            if (!IsDeviceLogPresent(oDeviceLogs, strTableName, oErrorObj)) 
                            {
                                // This set is shared across all stamp infos in the call, so it
                                // catches repeats between files as well as within one.
                                if (!oHashSet.contains(oDeviceLogs)) 
                                {
                                    oPreparedStatement_Log.setInt(1, oDeviceLogs.GetDeviceId());
                                    oPreparedStatement_Log.setTimestamp(2, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                                    SetSqlNString(oPreparedStatement_Log, 3, oDeviceLogs.GetDeviceEmpCode());
                                    SetSqlNString(oPreparedStatement_Log, 4, strDirection);
                                    oPreparedStatement_Log.setTimestamp(5, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetDownloadDate(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                                    SetSqlNString(oPreparedStatement_Log, 6, oDeviceLogs.GetWorkCode());
                                    // Columns C1 to C7 hold the per-punch direction, the raw state
                                    // field, the verify mode, then latitude and longitude.
                                    SetSqlNString(oPreparedStatement_Log, 7, oDeviceLogs.GetDeviceDirection());
                                    SetSqlNString(oPreparedStatement_Log, 8, strAttState);
                                    SetSqlNString(oPreparedStatement_Log, 9, strVerifyMode);
                                    SetSqlNString(oPreparedStatement_Log, 10, strLatitude);
                                    SetSqlNString(oPreparedStatement_Log, 11, strLongitude);
                                    oPreparedStatement_Log.addBatch();

                                    oHashSet.add(oDeviceLogs);
                                }
                            }
                            //Check Employee Creation
                            boolean bCheckEmployeeCreation = false;
                            String strRDeviceEmpCode = oDeviceLogs.GetDeviceEmpCode();
                            // The last employee code carries over between stamp infos. A new file
                            // starting with the same code does not trigger another creation
                            // attempt.
                            if(strDeviceEmpCode.equals("")) 
                            {
                                strDeviceEmpCode 		= strRDeviceEmpCode;
                                bCheckEmployeeCreation 	= true;
                            }
                            else if(!strDeviceEmpCode.equals(strRDeviceEmpCode)) 
                            {
                                strDeviceEmpCode 		= strRDeviceEmpCode;
                                bCheckEmployeeCreation 	= true;
                            }
                            if (bCheckEmployeeCreation)
                            {
                                Employee oEmployee = new Employee();
                                boolean bEmployeeCreated = CreateEmployee(oConnection, oDeviceLogs, oEmployee, oProcessDeviceStampInfo.GetError());
                                if(!bEmployeeCreated) 
                                {
                                    // This break leaves only the token loop for the current stamp
                                    // info. Its remaining tokens are not handled, so the flag
                                    // stays false, and the next stamp info is processed.
                                    bAllTokensHandled = false;
                                    break;
                                }
                            }
                        }
                    }
                    oProcessDeviceStampInfo.SetProcessed(bAllTokensHandled);
                }
                arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
            }
                
            if (oPreparedStatement_Log != null)
            {
                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
            }
            
            
            // A single commit covers every stamp info in the array.
            oConnection.commit();
            oConnection.setAutoCommit(true);
        } 
        catch(Exception oException) 
        {
            EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwise"
                                    + ">>Out Error<<[" + strFileName + "]>>", oException);
            
            // Nothing is rethrown; the caller learns of the failure only through oErrorObj.
            ConnectionRollBack(oException, oConnection, oErrorObj);

            String strMessage = oException.getMessage() != null ? oException.getMessage() : "";
            // Primary-key and unique-constraint violations are both reported as "PRIMARY KEY", so
            // callers see one message for either duplicate case.
            if (strMessage.toUpperCase().contains("PRIMARY KEY")) 
            {
                oErrorObj.SetMessage("PRIMARY KEY");
            }
            else if (strMessage.toUpperCase().contains("UNIQUE CONSTRAINT")) 
            {
                oErrorObj.SetMessage("PRIMARY KEY");
            }
            else
            {
                oErrorObj.SetMessage("AddDeviceLogsForWebMonthwise: " + oException.getMessage());
            }
        }
        finally 
        {
            ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            
            oDbHelper = null;
        }
    }
    
    /**
     * Returns true when the table already has a row with the same UserId and LogDate. DeviceId is
     * not part of the match, so the same user at the same time on another device counts as
     * present. Any failure is rolled back and returns false, so the record is then treated as not
     * present.
     */
    private boolean IsDeviceLogPresent(DeviceLogs oDeviceLogs, String strTableName, EsslErrorObj oError)
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();

        Connection oConnection 			= null;
        PreparedStatement oPreparedStatement    = null;
        ResultSet oResultSet                    = null;
        try
        {
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, oDeviceLogs.GetDeviceEmpCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(2, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));
            
            // Each dialect fragment passes through GetSqlReplacementNamesForFunction. The text
            // written here holds the TOP 1, NOLOCK, ROWNUM and LIMIT variants together, and its
            // final form depends on that helper.
            String sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") + " DeviceLogId " +
                                " From " + strTableName + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + 
                                " Where UserId = ? And " +
                                " LogDate = ? " + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ") + GetSqlReplacementNamesForFunction("LIMIT 1 ");
            oConnection 		= oDbHelper.GetSQLConnection();
            oConnection.setAutoCommit(false);
            
            // The check reads at READ_UNCOMMITTED. The isolation is set back to REPEATABLE_READ
            // below before the connection is closed.
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

            if(oResultSet != null)
            {
                oResultSet.beforeFirst();
                if(oResultSet.next()) 
                {
                    bValid = true;                    
                }
            }
            
            // Commit only ends the read transaction opened by setAutoCommit(false); no rows are
            // written here.
            oConnection.commit();
            oConnection.setAutoCommit(true);
            
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        }
        catch (Exception oException)
        {
            ConnectionRollBack(oException, oConnection, oError);
        }
        finally
        {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);
        }
	return bValid;
    }
    // </editor-fold>

    /**
     * Opens its own connection and transaction, finds or creates the employee for the log's device
     * code, and commits.
     */
    public boolean CreateEmployee(Connection oConnection, DeviceLogs oDeviceLogs, Employee oEmployee , EsslErrorObj oError ) throws Exception
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        Connection oConnection01 = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        try
        {
            oConnection01 = oDbHelper.GetSQLConnection();
            oConnection01.setAutoCommit(false);
            // Read-uncommitted matches the NOLOCK hint in the lookup, so the lookup may see rows
            // that other transactions have not yet committed.
            SetTransactionIsolation(oConnection01, Connection.TRANSACTION_READ_UNCOMMITTED);
            // The lookup and insert run on the connection opened above, not on the one passed in.
            bValid = CreateEmployeeByCode(oConnection01, oDeviceLogs.GetDeviceEmpCode(), oEmployee, oError );
            // Commit runs before auto-commit is turned back on, and isolation is then reset to
            // repeatable read before the connection is closed.
            oConnection01.commit();
            oConnection01.setAutoCommit(true);
            SetTransactionIsolation(oConnection01, Connection.TRANSACTION_REPEATABLE_READ);
        }
        catch (Exception oException) {
            bValid = false;
            // On failure the work is rolled back and the exception is rethrown, so callers never
            // see a false return from this path.
            ConnectionRollBack(oException, oConnection01, oError);
            throw oException;
        }
        finally{
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection01, oError);
            oDbHelper = null;
        }
        return bValid;
    }
    
    
    // Looks up the employee by its device code; when none exists, a default employee record is inserted.
    public boolean CreateEmployeeByCode(Connection oConnection, String strDeviceEmpCode, Employee oEmployee , EsslErrorObj oError ) throws Exception
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslDbParameterCollection paramCollection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        
        StringBuilder strStringCode = null, strNumericCode = null;
        
        StringBuilder sqlCommand = null;
        try {
            paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, strDeviceEmpCode, GetSqlNStringParamCollection(Types.NVARCHAR)));
            sqlCommand = new StringBuilder();
            // The row-limit and lock hints are written in SQL Server, Oracle and MySQL forms, each
            // passed through GetSqlReplacementNamesForFunction. Its output decides which of them
            // reach the database.
            sqlCommand.append(" Select ").append(GetSqlReplacementNamesForFunction("TOP 1")).append("  EmployeeId ");
            sqlCommand.append(" From Employees ").append(GetSqlReplacementNamesForFunction("WITH (NOLOCK)"));
            sqlCommand.append(" Where EmployeeCodeInDevice = ? ").append(GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 "));
            sqlCommand.append(GetSqlReplacementNamesForFunction("LIMIT 1 "));
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand.toString());
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
            
            // A null result set leaves bValid false and inserts nothing.
            if(oResultSet!=null)
            {
                // beforeFirst needs a scrollable result set. On a forward-only set JDBC throws
                // SQLException.
                oResultSet.beforeFirst();
                if(oResultSet.next()==false)
                {
                    oEmployee = new Employee();
                    oEmployee.SetEmployeeCode(strDeviceEmpCode);
                    oEmployee.SetEmployeeName(strDeviceEmpCode);
                    oEmployee.SetDeviceCode(strDeviceEmpCode);
                    
                    // The builders start from the new Employee's own string and numeric codes
                    // before the split fills them.
                    strStringCode = new StringBuilder();
                    strStringCode.append(oEmployee.GetStringCode());

                    strNumericCode = new StringBuilder();
                    strNumericCode.append(oEmployee.GetNumericCode());

                    CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(),  strStringCode, strNumericCode);

                    // A blank string or numeric part is stored as "0". Example: with no digits in
                    // the code, NumericCode becomes "0" and is written as the integer 0.
                    if(strStringCode.toString().trim().equals("")) {
                        oEmployee.SetStringCode("0");
                    }
                    else {
                        oEmployee.SetStringCode(strStringCode.toString());
                    }

                    if(strNumericCode.toString().trim().equals("")) {
                        oEmployee.SetNumericCode("0");
                    }
                    else {
                        oEmployee.SetNumericCode(strNumericCode.toString());
                    }
                    
                    // New employees go to company, department and category 1, all named "Default",
                    // with holiday group -1 and shift group 0.
                    oEmployee.SetCompanySName("Default");
                    oEmployee.SetCompanyId(1);
                    oEmployee.SetDepartmentSName("Default");
                    oEmployee.SetDepartmentId(1);                    
                    oEmployee.SetCategorySName("Default");
                    oEmployee.SetCategoryId(1);
                    oEmployee.SetEmployementType("Permanent");
                    oEmployee.SetGender("Male");
                    oEmployee.SetStatus("Working");
                    oEmployee.SetDesignation("");
                    oEmployee.SetHolidayGroup(-1);
                    oEmployee.SetGrade("");
                    oEmployee.SetShiftGroupId(0);
                    oEmployee.SetTeam(""); 
                    
                    paramCollection = new EsslDbParameterCollection();
                    paramCollection.Add(new EsslDbParameter(1, oEmployee.GetEmployeeName(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(2, oEmployee.GetEmployeeCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(3, oEmployee.GetGender(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(4, oEmployee.GetCompanyId(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(5, oEmployee.GetDepartmentId(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(6, oEmployee.GetDesignation(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(7, oEmployee.GetCategoryId(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(8, oEmployee.GetEmployementType(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(9, oEmployee.GetStatus(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    // DOJ, DOR and DOC come from the fresh Employee's defaults and must be
                    // non-null, because getTime() on null throws.
                    paramCollection.Add(new EsslDbParameter(10, new Timestamp(oEmployee.GetDOJ().getTime()), Types.TIMESTAMP));
                    paramCollection.Add(new EsslDbParameter(11, new Timestamp(oEmployee.GetDOR().getTime()), Types.TIMESTAMP));
                    paramCollection.Add(new EsslDbParameter(12, new Timestamp(oEmployee.GetDOC().getTime()), Types.TIMESTAMP));
                    paramCollection.Add(new EsslDbParameter(13, oEmployee.GetDeviceCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(14, oEmployee.GetStringCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    // NumericCode is stored as text on Employee but written as an integer column.
                    paramCollection.Add(new EsslDbParameter(15, EsslDataFormat.GetInteger(oEmployee.GetNumericCode()), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(16, oEmployee.GetLocation(), GetSqlNStringParamCollection(Types.NVARCHAR)));

                    paramCollection.Add(new EsslDbParameter(17, oEmployee.GetGrade(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(18, oEmployee.GetTeam(), GetSqlNStringParamCollection(Types.NVARCHAR)));
                    paramCollection.Add(new EsslDbParameter(19, oEmployee.GetHolidayGroup(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(20, oEmployee.GetShiftGroupId(), Types.INTEGER ));
                    paramCollection.Add(new EsslDbParameter(21, oEmployee.GetShiftRosterId(), Types.INTEGER ));
                    // RecordStatus is always 1 for a created employee.
                    paramCollection.Add(new EsslDbParameter(22, 1, Types.INTEGER ));

                    sqlCommand = new StringBuilder(" Insert into Employees ");
                    sqlCommand.append(" (  EmployeeName, EmployeeCode, Gender, CompanyId, DepartmentId, "); 
                    sqlCommand.append(" Designation, CategoryId, EmployementType, Status, DOJ, DOR, DOC, "); 
                    sqlCommand.append(" EmployeeCodeInDevice, StringCode, NumericCode, Location, Grade, "); 
                    sqlCommand.append(" Team, HolidayGroup, ShiftGroupId, ShiftRosterId, RecordStatus ");
                    // There are 22 placeholders (7 + 11 + 4), in the same order as the column list
                    // and parameters 1 to 22.
                    sqlCommand.append(" )  Values (?, ?, ?, ?, ?, ?, ?, "); 
                    sqlCommand.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"); 
                    sqlCommand.append(" ?, ?, ?, ?) ");

                    ClosePreparedStatement(oPreparedStatement, oError);
                    oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand.toString());
                    ExecutePreparedUpdate(oPreparedStatement, paramCollection);
                    
                    bValid = true;
                }
                else{
                    // Only when the code already exists does the passed-in Employee receive the
                    // EmployeeId.
                    oEmployee.SetEmployeeId(oResultSet.getInt("EmployeeId"));
                    bValid = true;
                }
            }        
        }
        catch (Exception oException) {
            bValid = false;
            throw oException;
        }
        finally {
            CloseResultSet(oResultSet, oError);
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }

        return bValid;
    }

    
    /**
     * Updates name, codes, device password and card number of the row with the employee's
     * EmployeeId, on the caller's connection. A blank code or name falls back to the device code.
     */
    public boolean UpdateEmployee(Connection oConnection, Employee oEmployee , EsslErrorObj oError ) throws Exception
    {
        boolean bValid = false;
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslDbParameterCollection paramCollection = null;
        PreparedStatement oPreparedStatement = null;

        String strEmployeeName , strEmployeeCode , strCode;
        
        int nUpdateEmployeeName , nUpdateEmployeeCode , nUpdateStringCode , nUpdateNumericCode;

        StringBuilder strStringCode = null, strNumericCode = null;
        StringBuilder sqlCommand = null;
        try {
            
            paramCollection = new EsslDbParameterCollection();
            strCode = oEmployee.GetDeviceCode();
            nUpdateEmployeeCode = 0; nUpdateStringCode = 0; nUpdateNumericCode = 0;
            
            strEmployeeCode = oEmployee.GetEmployeeCode().trim();
            strEmployeeName = oEmployee.GetEmployeeName().trim();
            
            // Fall back to the device code when code or name is blank
            if(strEmployeeCode.equals(""))
                strEmployeeCode = strCode;

            if(strEmployeeName.equals(""))
                strEmployeeName = strCode;

            strStringCode = new StringBuilder();
            strStringCode.append(oEmployee.GetStringCode());

            strNumericCode = new StringBuilder();
            strNumericCode.append(oEmployee.GetNumericCode());

            // The split works on the employee code exactly as given, untrimmed, not on the
            // device-code fallback chosen above.
            CommonFunctions.BreakStringIntoStringandNumber(oEmployee.GetEmployeeCode(),  strStringCode, strNumericCode);

            if(strStringCode.toString().trim().equals("")) {
                oEmployee.SetStringCode("0");
            }
            else {
                oEmployee.SetStringCode(strStringCode.toString());
            }

            if(strNumericCode.toString().trim().equals("")) {
                oEmployee.SetNumericCode("0");
            }
            else {
                oEmployee.SetNumericCode(strNumericCode.toString());
            }
            
            // After the fallback, the code is empty only when the device code is empty too. Only
            // then do all three code columns keep their stored values.
            if(strEmployeeCode.equals("")==false){
                nUpdateEmployeeCode = 1; nUpdateStringCode = 1; nUpdateNumericCode = 1;
            }
                
            nUpdateEmployeeName = 0;
            if(strEmployeeName.equals("")==false)
                nUpdateEmployeeName = 1;

            String strPassword = oEmployee.GetEmployeeDevicePassword();
            // Both "" and "0" are stored as an empty password.
            if((strPassword.equals(""))|| (strPassword.equals("0"))){
                strPassword = "";
            }
            
            String strCardNumber = oEmployee.GetEmployeeRFIDNumber();
            // "", "0" and "[0000000000]" all mean no card and are stored as empty.
            if((strCardNumber.equals(""))|| (strCardNumber.equals("0"))|| (strCardNumber.equals("[0000000000]"))){
                strCardNumber = "";
            }
            
            paramCollection = new EsslDbParameterCollection();
            paramCollection.Add(new EsslDbParameter(1, nUpdateEmployeeName , Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(2, strEmployeeName, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(3, nUpdateEmployeeCode , Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(4, strEmployeeCode, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(5, nUpdateStringCode, Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(6, oEmployee.GetStringCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(7, nUpdateNumericCode, Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(8, EsslDataFormat.GetInteger(oEmployee.GetNumericCode()), Types.INTEGER ));
            paramCollection.Add(new EsslDbParameter(9, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(10, strCardNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(11, oEmployee.GetEmployeeId(), Types.INTEGER ));

            sqlCommand = new StringBuilder(" Update Employees ");
            // Parameters go in pairs, flag then value. A flag of 0 keeps the stored column
            // unchanged, and for EmployeeName the inner Case also yields the stored value. The
            // order must match the placeholders: name, code, string code, numeric code, then
            // password, card and id.
            sqlCommand.append(" Set EmployeeName = Case When ? = 1 Then ? Else Case When EmployeeName is not null then EmployeeName End End, ");
            sqlCommand.append(" EmployeeCode = Case When ? = 1 Then ? Else EmployeeCode End, ");
            sqlCommand.append(" StringCode = Case When ? = 1 Then ? Else StringCode End, ");
            sqlCommand.append(" NumericCode = Case When ? = 1 Then ? Else NumericCode End, ");
            // Password and card number carry no flag, so they are always written. An empty value
            // clears what is stored.
            sqlCommand.append(" EmployeeDevicePassword = ?, ");
            sqlCommand.append(" EmployeeRFIDNumber = ? ");
            sqlCommand.append(" Where Employees.EmployeeId = ?");

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand.toString());
            ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            
            bValid = true;
        }
        catch (Exception oException) {
            bValid = false;
            throw oException;
        }
        finally {
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }

        return bValid;
    }


    /**
     * Creates the device-log table, with a sequence and trigger on Oracle, in the dialect chosen
     * by GetDBConnect. Returns true on success.
     */
    protected boolean CreateDeviceLogTable(String strTableName, EsslErrorObj oErrorObj) throws SQLException
    {
            boolean bValid = false;
            EsslDbHelper oDbHelper = GetDbHelper();
            PreparedStatement oPreparedStatement = null;
            String sqlCommand = "";
            Connection oConnection = null;
            Statement oStatement = null;
            try {
                    oConnection = GetDbHelper().GetSQLConnection();
                    // Oracle and MySQL commit each DDL statement implicitly, so turning
                    // auto-commit off does not make these steps atomic there. If a later step
                    // fails after CREATE SEQUENCE, the sequence stays, and calling again fails on
                    // the existing name.
                    oConnection.setAutoCommit(false);

                    // Oracle: sequence, table and insert trigger for the identity column
                    if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect())==EsslDbProvider.ORACLE_SERVER_DB_PROVIDER){
                        // The sequence name is upper-cased and then quoted, which fixes its exact
                        // case. The trigger names it unquoted, and Oracle folds unquoted names to
                        // upper case, so the two match. Example: "DeviceLogs_7" gives
                        // "DEVICELOGS_7_SEQUENCE".
                        String strSEQUENCE = strTableName.toUpperCase() + "_SEQUENCE";
                        // CACHE 10000 lets DeviceLogId skip values when cached numbers are lost,
                        // so ids are increasing but not gap-free.
                        sqlCommand = "CREATE SEQUENCE  \"" + strSEQUENCE + "\"  MINVALUE 1 MAXVALUE " +
                        "9999999999999999999999999999 INCREMENT BY 1 START WITH 1 CACHE 10000 ORDER "+ " NOCYCLE" ;
                        oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                        ExecutePreparedUpdate(oPreparedStatement, null);
                        ClosePreparedStatement(oPreparedStatement, oErrorObj);

                        // The key is (UserId, LogDate), so a second log for the same user at the
                        // same LogDate is rejected. Oracle DATE keeps whole seconds, so two
                        // punches by one user within the same second collide.
                        sqlCommand = "CREATE TABLE " + strTableName + " (" +
                                "DeviceLogId NUMBER(10,0) NOT NULL ENABLE, " +
                                "DownloadDate  TIMESTAMP (6), " +
                                "DeviceId NUMBER(10,0), " +                            
                                "UserId NVARCHAR2(50) NOT NULL ENABLE," +
                                "LogDate DATE NOT NULL ENABLE," +
                                "Direction   NVARCHAR2(100)," + 
                                "AttDirection   NVARCHAR2(255)," +
                                "C1   NVARCHAR2(255)," +
                                "C2   NVARCHAR2(255)," +
                                "C3   NVARCHAR2(255)," +
                                "C4   NVARCHAR2(255)," +
                                "C5   NVARCHAR2(255)," +
                                "C6   NVARCHAR2(255)," +
                                "C7   NVARCHAR2(255)," +
                                "WorkCode NVARCHAR2(100),"+
                                "hrapp_syncstatus NUMBER(1,0), "+
                                "Constraint " + strTableName + "_PK PRIMARY KEY (UserId, LogDate)" +
                                ")";

                        oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);	
                          ExecutePreparedUpdate(oPreparedStatement, null);

                        sqlCommand = "CREATE OR REPLACE TRIGGER " + strTableName.toUpperCase()+"_TRIGGER"   +
                                        " BEFORE INSERT ON " + strTableName.toUpperCase() +
                                        " FOR EACH ROW " +
                                        " BEGIN " +
                                        " SELECT " + strSEQUENCE + ".nextval" +
                                        " INTO :new.DeviceLogId  FROM dual;" +
                                        " END;";

                        oStatement = oDbHelper.GetStatement(oConnection);
                      oStatement.execute(sqlCommand);
                        CloseStatement(oStatement, oErrorObj);

                        sqlCommand = "ALTER TRIGGER  "+strTableName.toUpperCase()+"_TRIGGER ENABLE; " ;

                        oStatement = oDbHelper.GetStatement(oConnection);
                      oStatement.execute(sqlCommand);
                    }
                    // SQL Server
                    else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect())==EsslDbProvider.SQL_SERVER_DB_PROVIDER){
                            // The clustered key orders rows by UserId, then newest LogDate first.
                            // IGNORE_DUP_KEY = OFF makes a duplicate (UserId, LogDate) insert fail
                            // instead of being skipped.
                            sqlCommand = "CREATE TABLE " + strTableName + " (" +
                                    "DeviceLogId int IDENTITY(1,1) NOT NULL, " +
                                    "DownloadDate  datetime NULL, " +
                                    "DeviceId int NULL, " + 
                                    "UserId nvarchar(50) NOT NULL," +
                                    "LogDate datetime NOT NULL," +
                                    "Direction   nvarchar(100)," +
                                    "AttDirection   nvarchar(255)," +
                                    "C1   nvarchar(255)," +
                                    "C2   nvarchar(255)," +
                                    "C3   nvarchar(255)," +
                                    "C4   nvarchar(255)," +
                                    "C5   nvarchar(255)," +
                                    "C6   nvarchar(255)," +
                                    "C7   nvarchar(255)," +
                                    "WorkCode nvarchar(100),"+
                                    "hrapp_syncstatus tinyint NULL, " +
                                    "CONSTRAINT [PK_" + strTableName + "_1] PRIMARY KEY CLUSTERED " +
                                    "(" +
                                            "[UserId] ASC," +
                                            "[LogDate] DESC" +
                                    ")WITH (PAD_INDEX  = OFF, IGNORE_DUP_KEY = OFF) ON [PRIMARY]" +
                                    ") ON [PRIMARY] ";
                            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);	
                          ExecutePreparedUpdate(oPreparedStatement, null);
                    }
                    // MySQL
                    else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect())==EsslDbProvider.MY_SQL_DB_PROVIDER){
                            // DeviceLogId sits in the primary key because MySQL requires an
                            // AUTO_INCREMENT column to be indexed. The unique key on (LogDate,
                            // UserId) keeps the same one-row-per-user-per-instant rule as the
                            // other dialects. TIMESTAMP has no fractional seconds here.
                            sqlCommand = "CREATE TABLE " + strTableName + " ("+
                                    " DeviceLogId bigint(20) NOT NULL AUTO_INCREMENT, "+
                                    " DownloadDate TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "+
                                    " DeviceId bigint(20) NOT NULL, "+
                                    " UserId varchar(50) NOT NULL, "+
                                    " LogDate TIMESTAMP NOT NULL, "+
                                    " Direction varchar(255) DEFAULT NULL, "+
                                    " AttDirection varchar(255) DEFAULT NULL, "+
                                    " C1 varchar(255) DEFAULT NULL, "+
                                    " C2 varchar(255) DEFAULT NULL, "+
                                    " C3 varchar(255) DEFAULT NULL, "+
                                    " C4 varchar(255) DEFAULT NULL, "+
                                    " C5 varchar(255) DEFAULT NULL, "+
                                    " C6 varchar(255) DEFAULT NULL, "+
                                    " C7 varchar(255) DEFAULT NULL, "+
                                    " WorkCode varchar(255) DEFAULT NULL, "+
                                    " hrapp_syncstatus tinyint DEFAULT NULL, "+
                                    " Primary Key (DeviceLogId, LogDate, UserId), "+
                                    " UNIQUE KEY PK_" + strTableName + "_01 (LogDate DESC, UserId ASC))";
                            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);	
                          ExecutePreparedUpdate(oPreparedStatement, null);
                    }
                    
                    // When GetDBConnect is not 1, 2 or 3, no statement runs and the method still
                    // commits and returns true.
                    oConnection.commit();
                    oConnection.setAutoCommit(true);

                    bValid = true;
            }
            catch (Exception oException) {
                    bValid = false;
                    EsslLogger.WriteLog("Essl.ServiceManagement>>CreateDeviceLogTable>>Error> [" + strTableName + "]>", oException);
                    // Unlike the employee methods, a failure here is logged and rolled back, and
                    // the method reports false instead of throwing.
                    ConnectionRollBack(oException, oConnection, oErrorObj);
            }
            finally {
                    CloseStatement(oStatement, oErrorObj);
                    ClosePreparedStatement(oPreparedStatement, oErrorObj);
                    CloseConnection(oConnection, oErrorObj);
                    oDbHelper = null;
            }
            return bValid;
    }


    private void UploadLogsToParallelDatabase(DeviceLogs objDeviceLogs ,ParallelDatabaseDetails objParallelDatabaseDetails, EsslErrorObj objErrorObj)
    {

        String InsertQuery = "";

        if (objDeviceLogs.GetDeviceEmpCode().length() == 9)
            objDeviceLogs.SetDeviceEmpCode(objDeviceLogs.GetDeviceEmpCode().substring(1));

        String _connectionString = "";
        try
        {
        	DateFormat oDateFormat;
        	InsertQuery = "Insert Into "+ objParallelDatabaseDetails.GetTableName()+"(";
        	String DuplicayCheckQuery = "Select 1 from "+ objParallelDatabaseDetails.GetTableName();

            if (!objParallelDatabaseDetails.GetEmployeeCode().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GetEmployeeCode() + ",";
                DuplicayCheckQuery +=   " where "+objParallelDatabaseDetails.GetEmployeeCode() +"="+objDeviceLogs.GetDeviceEmpCode();

            }


            if (!objParallelDatabaseDetails.GetLogDateTime().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GetLogDateTime() + ",";
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogDateTimeFormat());
                String strLogDateInString = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogDateTimeFormat()).getTime()));
                DuplicayCheckQuery +=   " and "+objParallelDatabaseDetails.GetLogDateTime() +"='"+strLogDateInString+"'";
            }

            if (!objParallelDatabaseDetails.GetLogDate().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GetLogDate() + ",";
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogDateTimeFormat());
                String strLogDateInString = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogDateTimeFormat()).getTime()));
                DuplicayCheckQuery +=   " and "+objParallelDatabaseDetails.GetLogDate() +"='"+strLogDateInString+"'";

            }

            if (!objParallelDatabaseDetails.GetLogTime().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GetLogTime() + ",";

                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogTimeFormat());
                String strLogTime = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogTimeFormat()).getTime()));
                DuplicayCheckQuery +=   " and "+objParallelDatabaseDetails.GetLogTime() +"='"+strLogTime+"'";

            }

            if (!objParallelDatabaseDetails.GetDirection().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GetDirection() + ",";
            }

            if (!objParallelDatabaseDetails.GetWorkCode().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GetWorkCode() + ",";
            }


            if (objParallelDatabaseDetails.GetIsReservedField1() == 1 && !objParallelDatabaseDetails.GeReservedField1().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GeReservedField1() + ",";
            }

            if (objParallelDatabaseDetails.GetIsReservedField2() ==1 && !objParallelDatabaseDetails.GetReservedField2().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GetReservedField2() + ",";
            }

            InsertQuery = InsertQuery.substring(0,InsertQuery.lastIndexOf(","));

            InsertQuery += ") ";
            InsertQuery += "Values(";

            if (!objParallelDatabaseDetails.GetEmployeeCode().equals(""))
            {
                InsertQuery += objDeviceLogs.GetDeviceEmpCode() + ",";
            }

            if (!objParallelDatabaseDetails.GetLogDateTime().equals(""))
            {
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogDateTimeFormat());
                String strLogDateTime = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogDateTimeFormat()).getTime()));
                InsertQuery += "'" + strLogDateTime + "',";
            }
            if (!objParallelDatabaseDetails.GetLogDate().equals(""))
            {
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogDateFormat());
                String strLogDateTime = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogDateFormat()).getTime()));
                InsertQuery += "'" + strLogDateTime + "',";
            }

            if (!objParallelDatabaseDetails.GetLogTime().equals(""))
            {
                oDateFormat = new SimpleDateFormat(objParallelDatabaseDetails.GetLogTimeFormat());
                String strLogDateTime = oDateFormat.format(
                		new java.sql.Date(EsslDataFormat.GetDateTime(objDeviceLogs.GetLogDateInString(), objParallelDatabaseDetails.GetLogTimeFormat()).getTime()));
                InsertQuery += "'" + strLogDateTime + "',";
            }
            if (!objParallelDatabaseDetails.GetDirection().equals(""))
            {
                String strDirection = "";
                if (objDeviceLogs.GetDeviceDirection().equals("in"))
                    strDirection = objParallelDatabaseDetails.GetInValue();
                else
                    strDirection = objParallelDatabaseDetails.GetOutValue();

                InsertQuery += "'" + strDirection + "',";
            }

            if (!objParallelDatabaseDetails.GetWorkCode().equals(""))
            {
                InsertQuery += objDeviceLogs.GetWorkCode() + ",";
            }
            if (objParallelDatabaseDetails.GetIsReservedField1() ==1 && !objParallelDatabaseDetails.GeReservedField1().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GetReservedField1Value() + ",";
            }
            if (objParallelDatabaseDetails.GetIsReservedField2() ==1 && !objParallelDatabaseDetails.GetReservedField2().equals(""))
            {
                InsertQuery += objParallelDatabaseDetails.GetReservedField2Value() + ",";
            }
            InsertQuery = InsertQuery.substring(0,InsertQuery.lastIndexOf(","));
            InsertQuery += ") ";

            String Provider = "";
            String DBPassword = Encryption64.Decrypt(objParallelDatabaseDetails.GetDatabasePassword(), "YOUR_ENCRYPTION_KEY");
            
            if (objParallelDatabaseDetails.GetDatabaseType().equals("Oracle"))
            {
                Provider = "OraOLEDB.Oracle";
                String DataSourceName = "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST="+ objParallelDatabaseDetails.GetServerName() +")(PORT="+objParallelDatabaseDetails.GetPort()+")))(CONNECT_DATA=(SERVICE_NAME="+objParallelDatabaseDetails.GetService()+")))";
                _connectionString = "Provider=" + Provider + ";User ID= " + objParallelDatabaseDetails.GetDatabaseUserName() + ";password= " + DBPassword + ";Data Source= "+DataSourceName;
            }
            else if (objParallelDatabaseDetails.GetDatabaseType().equals("MS SQL Server"))
            {

                String Authentication = "";
                if (objParallelDatabaseDetails.GetDatabaseUserName().equals(""))
                    Authentication = "Windows Authentication";
                else
                    Authentication = "SQL Server Authentication";


                if (Authentication != "Windows Authentication")
                {
                    Provider = "sqloledb";
                    _connectionString = "Provider=" + Provider + ";Server=" + objParallelDatabaseDetails.GetServerName() + ";database=" + objParallelDatabaseDetails.GetDatabaseName() + ";uid=" + objParallelDatabaseDetails.GetDatabaseUserName() + ";password=" + DBPassword ;
                }
                else
                {
                    Provider = "sqloledb";
                    _connectionString = "Provider=" + Provider + ";Server=" + objParallelDatabaseDetails.GetServerName() + ";database=" + objParallelDatabaseDetails.GetDatabaseName() + ";Integrated Security  = true" + ";Integrated Security  = sspi";
                }
            }
            else if (objParallelDatabaseDetails.GetDatabaseType().equals("My Sql"))
            {
                _connectionString = "DRIVER={MySQL ODBC 5.1 Driver};" + "SERVER=" + objParallelDatabaseDetails.GetServerName() + ";" + "Port=" + objParallelDatabaseDetails.GetPort() + ";" + "DATABASE=" + objParallelDatabaseDetails.GetDatabaseName() + ";" + "UID=" + objParallelDatabaseDetails.GetDatabaseUserName() + ";" + "PASSWORD=" + DBPassword + ";";
            }

            objErrorObj.SetMessage("");
        }
        catch (Exception oException)
        {
            objErrorObj.SetMessage("UploadLogsToParallelDatabase: " + oException.getMessage());
        }
    }
    
	public void GetDeviceCommandsBySerialNumber(String strSerialNumber, ArrayList arrDeviceCommands, EsslErrorObj oError)
	{
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		String sqlCommand = "";
		try
		{

			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add( new EsslDbParameter(1,strSerialNumber,GetSqlNStringParamCollection(Types.NVARCHAR)));
			paramCollection.Add( new EsslDbParameter(2,"PENDING",GetSqlNStringParamCollection(Types.NVARCHAR)));

			sqlCommand += " SELECT * ";
			sqlCommand += " FROM DeviceCommands ";
			sqlCommand += " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)");
			sqlCommand += " WHERE SerialNumber=? And ";
			sqlCommand += " Status=? ";
			sqlCommand += " ORDER BY DeviceCommandId Asc";

			oConnection = GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);

			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			if (oResultSet!=null)
			{
				oResultSet.beforeFirst();
				while(oResultSet.next())
				{
					DeviceCommand objDeviceCommand = new DeviceCommand();
					objDeviceCommand.SetDeviceCommandId(oResultSet.getInt("DeviceCommandId"));
					objDeviceCommand.SetSerialNumber(GetSqlNString(oResultSet,"SerialNumber"));
					objDeviceCommand.SetType(GetSqlNString(oResultSet,"Type"));
					objDeviceCommand.SetStatus(GetSqlNString(oResultSet,"Status"));
					objDeviceCommand.SetTitle(GetSqlNString(oResultSet,"Title"));
					objDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,"DeviceCommand"));
					arrDeviceCommands.add(objDeviceCommand);
				}
			}
			oConnection.commit();
			oConnection.setAutoCommit(true);
		}
		catch (Exception oException)
		{
			ConnectionRollBack(oException, oConnection, oError);
		}
		finally
		{
			CloseResultSet(oResultSet,oError);
			ClosePreparedStatement(oPreparedStatement	,oError);
			CloseConnection(oConnection,oError);
			oDbHelper = null;
		}
	}
		

        /// <summary>
        /// Gets the pending DeviceCommands of all the devices
        /// </summary>
        /// <param name="arrDeviceCommands">Receives the pending DeviceCommands</param>
        /// <param name="oError">Receives error details</param>
        public void SetDeviceCommandsForAllDevices(ArrayList arrDeviceCommands, EsslErrorObj oError)
        {
            EsslDbHelper oDbHelper = GetDbHelper();
            Connection oConnection = null;
            PreparedStatement oPreparedStatement = null;
            ResultSet oResultSet = null;
            String sqlCommand = "";
            try
            {
                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add( new EsslDbParameter(1,"PENDING",GetSqlNStringParamCollection(Types.NVARCHAR)));

                sqlCommand += " SELECT * ";
                sqlCommand += " FROM DeviceCommands ";
                sqlCommand += " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)");
                sqlCommand += " WHERE Status=? ";
                sqlCommand += " ORDER BY SerialNumber, DeviceCommandId Desc ";

                oConnection = oDbHelper.GetSQLConnection();
                oConnection.setAutoCommit(false);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);

                oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
                if (oResultSet!=null)
                {
                    oResultSet.beforeFirst();
                    while(oResultSet.next())
                    {
                        DeviceCommand objDeviceCommand = new DeviceCommand();
                        objDeviceCommand.SetDeviceCommandId(oResultSet.getLong("DeviceCommandId"));
                        objDeviceCommand.SetSerialNumber(GetSqlNString(oResultSet,"SerialNumber"));
                        objDeviceCommand.SetType(GetSqlNString(oResultSet,"Type"));
                        objDeviceCommand.SetStatus(GetSqlNString(oResultSet,"Status"));
                        objDeviceCommand.SetTitle(GetSqlNString(oResultSet,"Title"));
                        objDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,"DeviceCommand"));
                        arrDeviceCommands.add(objDeviceCommand);
                    }
                }
                oConnection.commit();
                oConnection.setAutoCommit(true);
            }
            catch (Exception oException)
            {
                EsslLogger.WriteLog("Essl.DbAccess.ServiceManagment<<>>SetDeviceCommandsForAllDevices>>", oException);
                ConnectionRollBack(oException, oConnection, oError);
            }
            finally
            {
            	CloseResultSet(oResultSet,oError);
    			ClosePreparedStatement(oPreparedStatement	,oError);
    			CloseConnection(oConnection,oError);
        		oDbHelper = null;
            	
            }
        }
        
        /// <summary>
        /// Updates the DeviceCommands status
        /// </summary>
        /// <param name="lDeviceCommandId">DeviceCommandId of the command that is to be updated</param>
        /// <param name="strStatus">The status of the Device Command</param>
        /// <param name="strExecutionDate">The time of command execution</param>
        /// <param name="oError">Receives error details</param>
        public void UpdateDeviceCommandStatus(long lDeviceCommandId, String strStatus, String strExecutionDate, EsslErrorObj oError)
        {
            EsslDbHelper oDbHelper = GetDbHelper();
            Connection oConnection = null;
            PreparedStatement oPreparedStatement = null;
            String sqlCommand = "";
            try
            {
                
                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add( new EsslDbParameter(1,strStatus,GetSqlNStringParamCollection(Types.NVARCHAR)));
                paramCollection.Add( new EsslDbParameter(2,new Timestamp(EsslDataFormat.GetDateTime(strExecutionDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()),Types.TIMESTAMP));
                paramCollection.Add( new EsslDbParameter(3,Long.valueOf(lDeviceCommandId),Types.BIGINT));

                sqlCommand += " Update DeviceCommands ";
                sqlCommand += " Set Status = ? ,  ExecutionDate = ? ";
                sqlCommand += " Where DeviceCommandId = ? ";

                oConnection = oDbHelper.GetSQLConnection();
                oConnection.setAutoCommit(false);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);

                ExecutePreparedUpdate(oPreparedStatement, paramCollection);

                oConnection.commit();
                oConnection.setAutoCommit(true);
            }
            catch (Exception oException)
            {
            	ConnectionRollBack(oException, oConnection, oError);
            }
            finally
            {
    			ClosePreparedStatement(oPreparedStatement	,oError);
    			CloseConnection(oConnection,oError);
        		oDbHelper = null;
            }
        }
        
         
        /// <summary>
        /// Loads the command with the DeviceCommandId of oDeviceCommand into oDeviceCommand
        /// </summary>
        /// <param name="oDeviceCommand">Holds the DeviceCommandId and receives the command</param>
        /// <param name="oError">Receives error details</param>
        public void GetDeviceCommandById(DeviceCommand oDeviceCommand, EsslErrorObj oError)
        {
            EsslDbHelper oDbHelper = GetDbHelper();
            Connection oConnection = null;
            PreparedStatement oPreparedStatement = null;
            ResultSet oResultSet = null;
            String sqlCommand = "";
            try
            {
                
                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add( new EsslDbParameter(1,Long.valueOf(oDeviceCommand.GetDeviceCommandId()),Types.BIGINT));

                sqlCommand += " SELECT " + GetSqlReplacementNamesForFunction("TOP 1 ") + " * ";
                sqlCommand += " FROM DeviceCommands " + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)");
                sqlCommand += " WHERE DeviceCommandId = ? " + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ") + GetSqlReplacementNamesForFunction("LIMIT 1 ");

                oConnection = GetDbHelper().GetSQLConnection();
                oConnection.setAutoCommit(false);
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);

                oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
                if (oResultSet!=null)
                {
                	oResultSet.beforeFirst();
                    while(oResultSet.next())
                    {
                        oDeviceCommand.SetDeviceCommandId(oResultSet.getInt("DeviceCommandId"));
                        oDeviceCommand.SetType(GetSqlNString(oResultSet,"Type"));
                        oDeviceCommand.SetTitle(GetSqlNString(oResultSet,"Title"));
                        oDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,"DeviceCommand"));
                    }
                }
                oConnection.commit();
                oConnection.setAutoCommit(true);
            }
            catch (Exception oException)
            {
            	ConnectionRollBack(oException, oConnection, oError);
            }
            finally
            {
            	CloseResultSet(oResultSet,oError);
    			ClosePreparedStatement(oPreparedStatement	,oError);
    			CloseConnection(oConnection,oError);
        		oDbHelper = null;
            }
        }
}
