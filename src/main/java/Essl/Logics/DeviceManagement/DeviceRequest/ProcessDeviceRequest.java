/*
 * Base for servlet handlers that serve device requests. It keeps the current request, response and
 * servlet context, plus two queues supplied by the caller: one of cached Device entries and one of
 * DeviceCommand entries. Most helpers find the first device whose serial number matches, change
 * one field, then remove and re-add it so it moves to the tail of the queue. Pending CHECK
 * commands in the command queue can force a device's stamps to "0" or set its timezone, both when
 * a session is filled and when a command is registered. Other helpers read the request body, build
 * upload file paths and record errors through the service layer.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.Data.Master.DeviceSession;
import Essl.Logics.DeviceManagement.DeviceManagementBL;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Queue;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Subclasses inherit the database access of DeviceManagementBL through the constructor and use the
 * protected helpers below against the shared queues.
 */
public abstract class ProcessDeviceRequest extends DeviceManagementBL{

	private HttpServletRequest m_oRequest;
	private HttpServletResponse m_oResponse;
	private ServletContext m_oServletContext;
	
	/**
	 * Cached devices matched by serial number. Every updater edits the entry in place and
	 * re-enqueues it, and the ping updater also drops expired or invalid entries.
	 */
	private Queue<Device>		m_oDeviceLinkedList;
	/**
	 * Commands for devices. Only commands whose text contains CHECK (any case) are added or
	 * removed here.
	 */
	private Queue<DeviceCommand>	m_oDeviceCommandLinkedList;
	
	public ProcessDeviceRequest(
			EsslDBConnection 								oEsslDBConnection,
			HttpServletRequest 								oRequest, 
			HttpServletResponse 							oResponse,
			ServletContext 									oServletContext,
			Queue<Device>									oDeviceLinkedList,
			Queue<DeviceCommand>							oDeviceCommandLinkedList){
		
		super(oEsslDBConnection);
		// Fields are nulled and then set through the protected setters, so any subclass override
		// of a setter runs during construction, before the subclass's own field initialisers.
		m_oRequest = null;
		m_oResponse = null;
		m_oServletContext	= null;
		m_oDeviceLinkedList = null;
		m_oDeviceCommandLinkedList = null;
		
		SetDBConnection(oEsslDBConnection);
		SetRequest(oRequest);
		SetResponse(oResponse);
		SetServletContext(oServletContext);
		SetDeviceList(oDeviceLinkedList);
		SetDeviceCommandsList(oDeviceCommandLinkedList);
	}
	
	/**
	 * Method is used to set request
	 * 
	 * @param oRequest
	 */
	protected void SetRequest(HttpServletRequest oRequest){
		
		m_oRequest = oRequest;
	}
	
	/**
	 * Method is used to get request
	 * 
	 * @return m_oRequest
	 */
	protected HttpServletRequest GetRequest(){
		
		return m_oRequest;
	}
	
	/**
	 * Method is used to set response
	 * 
	 * @param oResponse
	 */
	protected void SetResponse(HttpServletResponse oResponse){
		
		m_oResponse = oResponse;
	}
	
	/**
	 * Method is used to get response
	 * 
	 * @return m_oResponse
	 */
	protected HttpServletResponse GetResponse(){
		
		return m_oResponse;
	}
	
	/**
	 * Method is used to set ServletContext
	 * 
	 * @param ServletContext oServletContext
	 */
	protected void SetServletContext(ServletContext oServletContext){
		
		m_oServletContext = oServletContext;
	}
	
	/**
	 * Method is used to get ServletContext
	 * 
	 * @return m_oServletContext
	 */
	protected ServletContext GetServletContext(){
		
		return m_oServletContext;
	}
	
	/**
	 * Method is used to set device List
	 * 
	 * @param oDeviceLinkedList
	 */
	protected void SetDeviceList(Queue<Device> oDeviceLinkedList){
		
		m_oDeviceLinkedList = oDeviceLinkedList;
	}
	
	/**
	 * Method is used to get DeviceList
	 * 
	 * @return m_oDeviceLinkedList
	 */
	protected Queue<Device> GetDeviceList(){
		
		return m_oDeviceLinkedList;
	}
	
	/**
	 * Method is used to set device Command List
	 * 
	 * @param oDeviceCommandLinkedList
	 */
	protected void SetDeviceCommandsList(Queue<DeviceCommand> oDeviceCommandLinkedList){
		
		m_oDeviceCommandLinkedList = oDeviceCommandLinkedList;
	}
	
	/**
	 * Method is used to get device Command List
	 * 
	 * @return m_oDeviceCommandLinkedList
	 */
	protected Queue<DeviceCommand> GetDeviceCommandsList(){
		
		return m_oDeviceCommandLinkedList;
	}
	
	/**
	 * Method is used to set header 
	 */
	protected void SetResponseHeader(){
	
		// Only the MIME type is set. Character encoding is left to the container default.
		GetResponse().setContentType("text/plain");
	}
	
	/**
	 * Method is used to update device opstamp
	 * 
	 * @param strSerialNumber
	 * @param strOpStamp
	 */
	protected void UpdateDeviceOpStampBySerialNumber(String strSerialNumber,String strOpStamp){
		
		// Scans for the first device with this serial. A missing serial or a null argument changes
		// nothing, because equals never matches.
		Queue<Device> oDeviceLinkedList = GetDeviceList();
		Iterator<Device> oIterator = oDeviceLinkedList.iterator();
	
		while(oIterator.hasNext()){
			
			Device oDevice = oIterator.next();
			
			if((oDevice != null) && (oDevice.GetSerialNumber().equals(strSerialNumber))){
				
				oDevice.SetOPStamp(strOpStamp);
				// remove and add change the queue while the iterator is open. The break right
				// after keeps the iterator from being advanced again.
				oDeviceLinkedList.remove(oDevice);
				oDeviceLinkedList.add(oDevice);
				break;
			}
		}
		
		// The field already holds this same queue, so this assignment keeps the reference
		// unchanged.
		m_oDeviceLinkedList = oDeviceLinkedList;
	}
	
	/**
	 * Method is used to update device photostamp
	 * 
	 * @param strSerialNumber
	 * @param strPhotoStamp
	 */
	protected void UpdateDevicePhotoStampBySerialNumber(String strSerialNumber,String strPhotoStamp){
		
		Queue<Device> oDeviceLinkedList = GetDeviceList();
		Iterator<Device> oIterator = oDeviceLinkedList.iterator();
	
		while(oIterator.hasNext()){
			
			Device oDevice = oIterator.next();
			
			if((oDevice != null) && (oDevice.GetSerialNumber().equals(strSerialNumber))){
				
				// C7 holds the photo stamp. The session fill below copies it into the session's
				// PhotoStamp.
				oDevice.SetC7(strPhotoStamp);
				oDeviceLinkedList.remove(oDevice);
				oDeviceLinkedList.add(oDevice);
				break;
			}
		}
		
		m_oDeviceLinkedList = oDeviceLinkedList;
	}
	
	/**
	 * Builds directory/type_stamp_deviceId_serial_direction_now.ext and maps it through the
	 * servlet context. For example, dir "logs", type "ATT", stamp "100", id 5, serial "ABC",
	 * direction "IN" and ext "txt" give logs/ATT_100_5_ABC_IN_<now>.txt. getRealPath may return
	 * null when the container cannot map the path onto the file system.
	 */
	protected String GetFileName(String strFileDirectory,String strFileType,String strFileExtension,String strStampValue,Device oDevice){
		
		// The java.sql.Date keeps full milliseconds, so the time part of the file-name format is
		// still filled in.
		Date 			oDate 				= new Date(new java.util.Date().getTime());
		DateFormat		oDateFormat			= new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL_FILENAME);		
		String 			strCreateDate		= oDateFormat.format(oDate);							
		String 			strTextFileName 	= strFileDirectory + File.separator +strFileType + "_" + strStampValue + "_" + oDevice.GetDeviceId() + "_" + oDevice.GetSerialNumber() + "_" + oDevice.GetDeviceDirection() + "_" + strCreateDate + "." + strFileExtension;
		
		return GetServletContext().getRealPath(strTextFileName);
	}
	
	/**
	 * Method is used to update device transaction stamp
	 * 
	 * @param strSerialNumber
	 * @param strTransactionStamp
	 */
	protected void UpdateDeviceTransactionStampBySerialNumber(String strSerialNumber,String strTransactionStamp){
		
		Queue<Device> oDeviceLinkedList = GetDeviceList();
		Iterator<Device> oIterator = oDeviceLinkedList.iterator();
	
		while(oIterator.hasNext()){
			
			Device oDevice = oIterator.next();
			
			if((oDevice != null) && (oDevice.GetSerialNumber().equals(strSerialNumber))){
				
				oDevice.SetTransactionStamp(strTransactionStamp);
				oDeviceLinkedList.remove(oDevice);
				oDeviceLinkedList.add(oDevice);
				break;
			}
		}
		
		m_oDeviceLinkedList = oDeviceLinkedList;
	}
	
	
	/**
	 * Method is used to replace the device having the given serial number
	 * 
	 * @param strSerialNumber
	 * @param oDevice
	 */
	protected boolean UpdateDeviceInfoBySerialNumber(String strSerialNumber,Device oDevice){
		
		// Swaps the first cached device with this serial for oDevice and puts it at the tail.
		// Returns false when oDevice is null or no serial matches. The replacement's own serial is
		// not compared with strSerialNumber.
		boolean  		bValid 				= false;
		Queue<Device> 	oDeviceLinkedList 	= GetDeviceList();
		Iterator<Device>	oIterator 			= oDeviceLinkedList.iterator();
	
		while(oIterator.hasNext()){
			
			Device oDevice_Temp = oIterator.next();
			
			if((oDevice_Temp != null) && (oDevice != null) && (oDevice_Temp.GetSerialNumber().equals(strSerialNumber))){
				
				oDeviceLinkedList.remove(oDevice_Temp);
				oDeviceLinkedList.add(oDevice);
				bValid = true;
				break;
			}
		}
		
		m_oDeviceLinkedList = oDeviceLinkedList;
		
		return bValid;
	}
	
	/**
	 * Method is used to update LastPing date of a device
	 * 
	 * @param strSerialNumber
	 * @param strLastPing
	 */
	protected boolean UpdateDeviceLastPingBySerialNumber(String strSerialNumber,String strLastPing){
		
		// The matched device is removed first and re-added only if its C6 equals the MD5 of serial
		// + "_" + the valid-device constant. In that case its last-ping date is set and the result
		// is true. Otherwise C6 is overwritten with the not-valid hash, the device stays out of
		// the queue and the result is false.
		boolean  		bValid 				= false;
		Queue<Device> 	oDeviceLinkedList 	=  GetDeviceList();
		Iterator<Device> 	oIterator 			=  oDeviceLinkedList.iterator();
		                              
		while(oIterator.hasNext()){
		
			Device oDevice = oIterator.next();
			
			if(oDevice != null){
				
				if(oDevice.GetSerialNumber().equals(strSerialNumber)){
					
					oDeviceLinkedList.remove(oDevice);
					
					// The comparison ignores case, so an upper- or lower-case hex digest stored in
					// C6 both match.
					if(oDevice.GetC6().equalsIgnoreCase(EsslDataSecurity.ToMd5(oDevice.GetSerialNumber()+"_"+EPushServerConstants.CON_ValidDevice))){
						
							
						// strLastPing must be in DATE_FORMAT_FULL, which is what
						// UpdateDeviceLastPing produces.
						oDevice.SetLastPingDate(new java.sql.Date(EsslDataFormat.GetDateTime(strLastPing,EPushServerConstants.DATE_FORMAT_FULL).getTime()));
						
						oDeviceLinkedList.add(oDevice);
						bValid = true;
					}
					else{
						
						// Because the device is not re-added, GetDeviceBySerialNumber returns null
						// for this serial until it is cached again.
						oDevice.SetC6(EsslDataSecurity.ToMd5(oDevice.GetSerialNumber()+"_"+EPushServerConstants.CON_NotValidDevice));
						bValid = false;
					}
					
					break;
				}
			}
		}
		
		// The expiry sweep runs over the whole queue on every call, even when no serial matched.
		m_oDeviceLinkedList = GetValidSessionDevices(oDeviceLinkedList);
		
		return bValid;
	}
	
	/**
	 * Removes devices whose session is considered expired
	 * 
	 * @param oDeviceLinkedList
	 * @return the same list without the expired devices
	 */
	private Queue<Device> GetValidSessionDevices(Queue<Device> oDeviceLinkedList){
		
		// Removes a device when both its creation time and its last ping lie at least five whole
		// minutes from now. Math.abs makes future dates count too. Both dates must be non-null.
		// Truncating division means 299,999 ms counts as 4 minutes, so the device is kept. A
		// device created 10 minutes ago is kept if it pinged 3 minutes ago and removed if it
		// pinged 6 minutes ago.
		Iterator<Device> 		   oIterator	= oDeviceLinkedList.iterator();
		long				lDiff 			= 0;
		long				lDiff_Ping 		= 0;
		
		while(oIterator.hasNext()){
		
			Device oDevice = oIterator.next();
			
			if(oDevice != null){
				
				java.util.Date 		oCreatedDate 		= oDevice.GetCreatedDate();
				java.util.Date 		oLastPingDate 		= oDevice.GetLastPingDate();
				java.util.Date 		oCurrentDate 		= EsslDataFormat.GetCurrentDateTime();

				lDiff = Math.abs(oCurrentDate.getTime() - oCreatedDate.getTime());
				lDiff_Ping = Math.abs(oCurrentDate.getTime() - oLastPingDate.getTime());
				long lDiffMinutes = lDiff / (60 * 1000);
				
				if((lDiffMinutes >= 5) && (lDiff_Ping / (60 * 1000) >= 5)){
					
					oDeviceLinkedList.remove(oDevice);
				}
			}
		}
		
		return oDeviceLinkedList;
	}
	
	
	/**
	 * Method is used to update LastLog date of a device
	 * 
	 * @param strSerialNumber
	 * @param strLastLogDate
	 */
	protected boolean UpdateDeviceLastLogDateBySerialNumber(String strSerialNumber,String strLastLogDate){
		
		boolean  		bValid 				=  false;
		Queue<Device> 	oDeviceLinkedList 	=  GetDeviceList();
		Iterator<Device> 	oIterator 			=  oDeviceLinkedList.iterator();
	
		while(oIterator.hasNext()){
		
			Device oDevice = oIterator.next();
			
			if((oDevice != null) && (oDevice.GetSerialNumber().equals(strSerialNumber))){
				
					// Parsing uses the same DATE_FORMAT_FULL that UpdateDeviceLastLogDate formats
					// with.
					java.sql.Date 	oLastLogDate 	= new java.sql.Date(EsslDataFormat.GetDateTime(strLastLogDate,EPushServerConstants.DATE_FORMAT_FULL).getTime());
					oDevice.SetLastLogDate(oLastLogDate);
					oDeviceLinkedList.remove(oDevice);
					oDeviceLinkedList.add(oDevice);
					bValid = true;
					break;
			}
		}
		
		m_oDeviceLinkedList = oDeviceLinkedList;
		return bValid;
	}
	/**
	 * Method is used to get Device 
	 * 
	 * @param 	DeviceSession oDeviceSession
	 * @return 	true if data available otherwise false
	 */
	protected boolean GetDeviceTransactionInfoBySerialNumber(DeviceSession oDeviceSession){
		
		// Fills the session with the cached device's stamps and timezone. Any pending CHECK reset
		// command for the serial takes precedence. The sentinels are -1 for stamps and 99999 for
		// timezone. Returns true only when the serial is cached. The device is changed in place
		// and not re-queued.
		boolean  		bValid 				= false;
		Queue<Device> 	oDeviceLinkedList 	= GetDeviceList();
		Iterator<Device> 	oIterator 			= oDeviceLinkedList.iterator();
		int				nStamp				= -1;
		int				nOPStamp			= -1;
		int				nPhotoStamp			= -1;
		int				nTimeZone			= 99999;
		
		while(oIterator.hasNext()){
			
			Device oDevice = oIterator.next();
			
			if((oDevice != null) && (oDevice.GetSerialNumber().equals(oDeviceSession.GetSerialNumber()))){
				
				nStamp 		= GetResetValueBySerialNumber_Stamp(oDevice.GetSerialNumber());
				nOPStamp 	= GetResetValueBySerialNumber_OPStamp(oDevice.GetSerialNumber());
				nPhotoStamp = GetResetValueBySerialNumber_PhotoStamp(oDevice.GetSerialNumber());
				nTimeZone  = GetResetValueBySerialNumber_Timezone(oDevice.GetSerialNumber());
				// When no reset is pending, the values are copied straight across. The else branch
				// does the same copy per field except where a reset applies.
				if((nStamp <= -1) && (nOPStamp <= -1) && (nPhotoStamp <= -1) && (nTimeZone == 99999)){
					
					oDeviceSession.SetStamp(oDevice.GetTransactionStamp());
					oDeviceSession.SetOpStamp(oDevice.GetOPStamp());
					oDeviceSession.SetPhotoStamp(oDevice.GetC7());
					oDeviceSession.SetTimeZone(oDevice.GetTimeZone());
				}
				else{
					
					// For example, a pending "Reset Transaction Stamp" gives nStamp 0, so both the
					// session and the cached device get stamp "0" while the other fields are
					// copied.
					if(nStamp > -1){
						
						oDeviceSession.SetStamp("0");
						oDevice.SetTransactionStamp("0");
					}
					else{
						
						oDeviceSession.SetStamp(oDevice.GetTransactionStamp());
					}
					
					if(nOPStamp > -1){
						
						oDeviceSession.SetOpStamp("0");
						oDevice.SetOPStamp("0");
					}
					else{
						
						oDeviceSession.SetOpStamp(oDevice.GetOPStamp());
					}
					
					if(nPhotoStamp > -1){
						
						oDeviceSession.SetPhotoStamp("0");
						oDevice.SetC7("0");
					}
					else{

						oDeviceSession.SetPhotoStamp(oDevice.GetC7());
					}
					
					// The timezone comes from the command's TIMEZONE= value, so a parsed value of
					// 99999 cannot be told apart from "no command".
					if(nTimeZone != 99999){
						
						oDeviceSession.SetTimeZone(nTimeZone+"");
						oDevice.SetTimeZone(nTimeZone+"");
					}
					else{
						
						oDeviceSession.SetTimeZone(oDevice.GetTimeZone());
					}
				}
				
				bValid = true;
				break;
			}
		}
		
		return bValid;
	}
	
	/**
	 * Method is used to get DeviceId
	 * 
	 * @param strSerialNumber
	 * @return nDeviceId if found otherwise -1
	 */
	protected int GetDeviceIdBySerialNumber(String strSerialNumber){

		// Returns -1 when no cached device has this serial.
		int 		nDeviceId 			=  -1;
		Queue<Device> 	oDeviceLinkedList 	= GetDeviceList();
		Iterator<Device> 	oIterator 			= oDeviceLinkedList.iterator();
		
		while(oIterator.hasNext()){
		
			Device oDevice = oIterator.next();
			
			if((oDevice != null) && (oDevice.GetSerialNumber().equals(strSerialNumber))){
				
					nDeviceId  = oDevice.GetDeviceId() ;
					break;
			}
		}
		
		return nDeviceId;
	}
	
	/**
	 * Method is used to get Device Object
	 * 
	 * @param strSerialNumber
	 * @return oDevice if found otherwise null
	 */
	protected Device GetDeviceBySerialNumber(String strSerialNumber){

		Device 			oDevice 			= null;
		Queue<Device> 	oDeviceLinkedList 	= GetDeviceList();
		Iterator<Device> 	oIterator 			= oDeviceLinkedList.iterator();
		
		while(oIterator.hasNext()){
		
			Device oDevice_Temp = oIterator.next();
			
			if((oDevice_Temp != null) && (oDevice_Temp.GetSerialNumber().equals(strSerialNumber))){
				
					oDevice  = oDevice_Temp ;
					break;
			}
		}
		
		return oDevice;
	}

	
	/**
	 * Method is used to get ByteArray from servlet request
	 * 
	 * @param 	oRequest
	 * @return 	ByteArray
	 */
	protected byte[] GetBytesFromRequest(HttpServletRequest oRequest) throws IOException{
	
		// Reads exactly the declared Content-Length from the given request, not from the stored
		// one. An unknown length (-1, e.g. a chunked body) is rejected up front. A length of 0
		// returns an empty array.
		byte []					arrBytes 				= null;
		ServletInputStream		oServletInputStream  	= oRequest.getInputStream();
		int 					nLength				 	= oRequest.getContentLength();
		
		if (nLength < 0) {
			throw new IOException("Could not completely read request body");
		}
		
		ByteArrayOutputStream	oOutputStream			= new ByteArrayOutputStream();
		byte []					arrBuffer				= new byte[8192];
		
		int offset = 0;
	    int numRead = 0;
	    
	    while ((offset < nLength)
	            && ((numRead = oServletInputStream.read(arrBuffer, 0, Math.min(arrBuffer.length, nLength-offset))) >= 0)) {
	        oOutputStream.write(arrBuffer, 0, numRead);
	        offset += numRead;
	    }
	    
	    if (offset < nLength) {
	    	throw new IOException("Could not completely read request body");
	    }
	    
	    oServletInputStream.close();
	    arrBytes = oOutputStream.toByteArray();
	    return arrBytes;
	}
	
	/**
	 * Formats the current time with DATE_FORMAT_FULL and hands it to the serial-based updater,
	 * which parses it back. Any precision the format lacks is lost.
	 */
	protected boolean UpdateDeviceLastPing(String strSerialNumber){
		
		EsslErrorObj 	oError 			= new EsslErrorObj();
		DateFormat 		oDateFormat 	= new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
		String 		strLastPing		= oDateFormat.format(new java.util.Date());
		
		return UpdateDeviceLastPingBySerialNumber(strSerialNumber,strLastPing);
	}
	
	/**
	 * Same round trip through DATE_FORMAT_FULL as the ping update, for the last-log date.
	 */
	protected boolean UpdateDeviceLastLogDate(String strSerialNumber){
		
		EsslErrorObj 	oError 			= new EsslErrorObj();
		DateFormat 		oDateFormat 	= new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
		String 		strLastLogDate	= oDateFormat.format(new java.util.Date());
		
		return UpdateDeviceLastLogDateBySerialNumber(strSerialNumber,strLastLogDate);
	}
	
	
	/**
	 * Method is used to set device and command
	 * 
	 * @param oDeviceCommand
	 */
	protected boolean UpdateDeviceSerialNumberFromCommands(DeviceCommand oDeviceCommand){
		
		// For a CHECK command, applies the reset named by the title (compared ignoring case) to
		// the cached device. The matched device is moved to the tail and true is returned even
		// when the command is not CHECK or the title is unknown.
		boolean  		bValid 				= false;
		Queue<Device> 	oDeviceLinkedList 	= GetDeviceList();
		Iterator<Device> 	oIterator 			= oDeviceLinkedList.iterator();
	
		while(oIterator.hasNext()){
			
			Device oDevice = oIterator.next();
			
			if((oDevice != null) && (oDevice.GetSerialNumber().equals(oDeviceCommand.GetSerialNumber()))){
								
				if(oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK")){
					
					if(oDeviceCommand.GetTitle().equalsIgnoreCase("Reset Transaction Stamp")){
						
						oDevice.SetTransactionStamp("0");
					}else if(oDeviceCommand.GetTitle().equalsIgnoreCase("Reset OpStamp")){
						
						oDevice.SetOPStamp("0");
					}else if(oDeviceCommand.GetTitle().equalsIgnoreCase("Reset PhotoStamp")){
						
						oDevice.SetC7("0");
					}else if(oDeviceCommand.GetTitle().equalsIgnoreCase("Reset Timezone")){
						
						// The timezone is parsed from the command text, so that text must contain
						// TIMEZONE.
						oDevice.SetTimeZone(GetTimezoneFromDeviceCommand(oDeviceCommand)+"");
					}
					
				}
				
				oDeviceLinkedList.remove(oDevice);
				oDeviceLinkedList.add(oDevice);
				bValid = true;
				break;
			}
		}
		
		m_oDeviceLinkedList = oDeviceLinkedList;
		
		return bValid;
	}
	
	
	
	/**
	 * Method is used to set device commands
	 * 
	 * @param oDeviceCommand
	 */
	protected void SetDeviceCommands(DeviceCommand oDeviceCommand){
		
		// Only CHECK commands are taken. The reset is applied to the device first, then the
		// command is appended, or moved to the tail if the queue already holds an equal command.
		// Non-CHECK commands leave both queues unchanged.
		if(oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK")){
			
			UpdateDeviceSerialNumberFromCommands(oDeviceCommand);
			
			if(!m_oDeviceCommandLinkedList.contains(oDeviceCommand)){
				
				m_oDeviceCommandLinkedList.add(oDeviceCommand);
			}else if(m_oDeviceCommandLinkedList.contains(oDeviceCommand)){
				
				m_oDeviceCommandLinkedList.remove(oDeviceCommand);
				m_oDeviceCommandLinkedList.add(oDeviceCommand);
			}
		}
		
	}
	
	/**
	 * Method is used to remove Device commands
	 * 
	 * @param oDeviceCommand
	 */
	protected void RemoveDeviceCommands(DeviceCommand oDeviceCommand){
		
		// A command is removed only when the queue holds it and its text contains CHECK.
		if(m_oDeviceCommandLinkedList.contains(oDeviceCommand)){
			
			if(oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK")){
				
				m_oDeviceCommandLinkedList.remove(oDeviceCommand);
			}
		}
	}
	
	/**
	 * Method is used to update Device Command by Id
	 * 
	 * @param lCommandId
	 * @param strStatus
	 */
	protected void UpdateDeviceCommandById(long lCommandId,String strStatus){
		
		// A status of PENDING (any case) keeps the command queued. Any other status removes the
		// first CHECK command with this id, and non-CHECK commands with the same id are skipped.
		if(!(strStatus.equalsIgnoreCase("PENDING"))){
		
			Queue<DeviceCommand> oDeviceCommandLinkedList = GetDeviceCommandsList();
			Iterator<DeviceCommand> oIterator = oDeviceCommandLinkedList.iterator();
		
			while(oIterator.hasNext()){
				
				DeviceCommand oDeviceCommand = oIterator.next();
				
				if((oDeviceCommand != null) && (oDeviceCommand.GetDeviceCommandId() == lCommandId)){
									
					if(oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK")){
						
						RemoveDeviceCommands(oDeviceCommand);
						// The break follows the removal, so the open iterator is not advanced
						// afterwards.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns 0 if a pending CHECK command titled "Reset Transaction Stamp" exists for the serial,
	 * and -1 otherwise. The two methods that follow apply the same rule for their own titles.
	 */
	protected int GetResetValueBySerialNumber_Stamp(String strSerialNumber){

		int 			nValue 					= -1;
		Queue<DeviceCommand> 	oDeviceCommandLinkedList 	= GetDeviceCommandsList();
		Iterator<DeviceCommand> oIterator 			= oDeviceCommandLinkedList.iterator();
		
		while(oIterator.hasNext()){
		 
			DeviceCommand oDeviceCommand = oIterator.next();
			
			if((oDeviceCommand != null) && (oDeviceCommand.GetSerialNumber().equals(strSerialNumber))){
				
				if((oDeviceCommand.GetStatus().equalsIgnoreCase("PENDING")) && (oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK")) && (oDeviceCommand.GetTitle().equalsIgnoreCase("Reset Transaction Stamp"))){
					
					nValue  = 0 ;
					break;
				}
			}
		}
		
		return nValue;
	}
	
	protected int GetResetValueBySerialNumber_OPStamp(String strSerialNumber){

		int 					nValue 					= -1;
		Queue<DeviceCommand> 	oDeviceCommandLinkedList 	= GetDeviceCommandsList();
		Iterator<DeviceCommand> oIterator 			= oDeviceCommandLinkedList.iterator();
		
		while(oIterator.hasNext()){
		 
			DeviceCommand oDeviceCommand = oIterator.next();
			
			if((oDeviceCommand != null) && (oDeviceCommand.GetSerialNumber().equals(strSerialNumber))){
				
				if((oDeviceCommand.GetStatus().equalsIgnoreCase("PENDING")) && (oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK")) && (oDeviceCommand.GetTitle().equalsIgnoreCase("Reset OpStamp"))){
					
					nValue  = 0 ;
					break;
				}
			}
		}
		
		return nValue;
	}
	
	protected int GetResetValueBySerialNumber_PhotoStamp(String strSerialNumber){

		int 			nValue 					= -1;
		Queue<DeviceCommand> 	oDeviceCommandLinkedList 	= GetDeviceCommandsList();
		Iterator<DeviceCommand> oIterator 			= oDeviceCommandLinkedList.iterator();
		
		while(oIterator.hasNext()){
		 
			DeviceCommand oDeviceCommand = oIterator.next();
			
			if((oDeviceCommand != null) && (oDeviceCommand.GetSerialNumber().equals(strSerialNumber))){
				
				if((oDeviceCommand.GetStatus().equalsIgnoreCase("PENDING")) && (oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK")) && (oDeviceCommand.GetTitle().equalsIgnoreCase("Reset PhotoStamp"))){
					
					nValue  = 0 ;
					break;
				}
			}
		}
		
		return nValue;
	}
	
	/**
	 * Returns the TIMEZONE value of the first pending CHECK "Reset Timezone" command for the
	 * serial, or 99999 when there is none.
	 */
	protected int GetResetValueBySerialNumber_Timezone(String strSerialNumber){

		int 			nValue 					= 99999;
		Queue<DeviceCommand> 	oDeviceCommandLinkedList 	= GetDeviceCommandsList();
		Iterator<DeviceCommand> oIterator 			= oDeviceCommandLinkedList.iterator();
		
		while(oIterator.hasNext()){
		 
			DeviceCommand oDeviceCommand = oIterator.next();
			
			if((oDeviceCommand != null) && (oDeviceCommand.GetSerialNumber().equals(strSerialNumber))){
				
				if((oDeviceCommand.GetStatus().equalsIgnoreCase("PENDING")) && (oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK")) && (oDeviceCommand.GetTitle().equalsIgnoreCase("Reset Timezone"))){
					
					nValue  = GetTimezoneFromDeviceCommand(oDeviceCommand);
					break;
				}
			}
		}
		
		return nValue;
	}
	
	/**
	 * Takes the text from "TIMEZONE" onward, splits it on tabs and strips "TIMEZONE=" from the
	 * first piece. For example, "...\tTIMEZONE=8\tX" becomes "TIMEZONE=8" and then 8. If
	 * "TIMEZONE" is absent, indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private int GetTimezoneFromDeviceCommand(DeviceCommand oDeviceCommand){
		
		int			nValue 		= 99999;
		String 		strToken 	= oDeviceCommand.GetDeviceCommand();
		int 		nIndex 		= strToken.indexOf("TIMEZONE");
		strToken 				= strToken.substring(nIndex,strToken.length());
		Pattern 	oPattern1 	= Pattern.compile("\t");
		String[] 	arrData 	= oPattern1.split(strToken, 0);
		
		if((arrData != null) && (arrData.length > 0)){
		
			// The conversion of the remaining text to an int is left to EsslDataFormat.GetInteger.
			nValue = EsslDataFormat.GetInteger(arrData[0].replaceAll("TIMEZONE=", ""));
		}
		
		return nValue;
	}
	
	protected boolean IsDevicePresent(String strDeviceSerialNumber){
		
		// Builds a probe Device holding only the serial, so the result depends on how
		// Device.equals compares entries.
		return m_oDeviceLinkedList.contains(new Device(strDeviceSerialNumber));
	}
	
	/**
	 * Looks up a device through the service layer only when the serial is not cached and the
	 * connection is valid. It returns null otherwise. The queue itself is not changed here, and
	 * the lookup's error object is not returned.
	 */
	protected Device AddDevice(String strDeviceSerialNumber){
	
		Device 		oDevice 	= null;
		EsslErrorObj 	oError 		= null;
		
		if(!IsDevicePresent(strDeviceSerialNumber)){
			
			oError = new EsslErrorObj();
			
			if(GetServiceManagement().IsValidConnection()){
				
				oDevice = GetServiceManagement().GetDeviceInfoBySerialNumber(strDeviceSerialNumber, oError);
			}
		}
		
		return oDevice;
	}
	
	/**
	 * Returns true only when the error message is non-empty and the stored request has an SN
	 * parameter. In that case the message and strData are recorded with the current timestamp
	 * through the service layer, provided the connection is valid. The message must be non-null.
	 */
	public boolean ErrorOccured(EsslErrorObj oErrorObj,String strData){
		
		boolean bValid = false;
		
		if(oErrorObj.GetMessage().contains("PRIMARY KEY")){
			bValid  = false;
		}
		
		if(!(oErrorObj.GetMessage().equals(""))){
		
			String strSerialNumber = GetRequest().getParameter("SN");
			
			if(strSerialNumber != null){
				
				DateFormat 		oDateFormat 		= new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
				String 			strCreateDate 		= oDateFormat.format(new java.util.Date());
				
				if(GetServiceManagement().IsValidConnection()){
					
					GetServiceManagement().AddDeviceErrorMessage(strSerialNumber, oErrorObj.GetMessage(), strData, strCreateDate, oErrorObj);
				}
				
				bValid =  true;
			}
		}
		else{
			
			bValid  = false;
		}
		
		return bValid;
	}

	/**
	 * Clears the servlet references and then always runs the superclass finalizer, even if
	 * clearing throws.
	 */
	@Override
	public void finalize() throws Throwable {

		try {
			
			m_oRequest = null;
			m_oResponse = null;
			m_oServletContext = null;
		} 
		catch (Throwable t) {

			throw t;
		} 
		finally {
			super.finalize();
		}
	}
}
