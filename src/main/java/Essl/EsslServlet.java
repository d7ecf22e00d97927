/*
 * Serves two kinds of client through one servlet: devices that send an SN query parameter, and a
 * browser front end that posts JSON with an EPS parameter. Startup copies context init parameters
 * into static configuration and creates the working directories. It then reads a database
 * properties file, builds a pool and checks for a Users table; when that succeeds it loads known
 * devices and pending commands into two concurrent queues and starts background workers for device
 * logs, files, info and passwords. Each request rechecks the pool and reruns that setup if it was
 * lost or reset, redirecting clients to databaseconfig.jsp while the database is not ready.
 * Browser requests are routed by menu id to a logic class loaded by name from a fixed menu table,
 * with the HTTP session holding the logged-in user id.
 */
package Essl;

import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_MenuInfo;
import Essl.Logics.DeviceManagement.DeviceCommands.ProcessDevicePassword;
import Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceFiles;
import Essl.Logics.DeviceManagement.DeviceInfo.ProcessDeviceInfo;
import Essl.Logics.DeviceManagement.DeviceLogs.ProcessDeviceLogs;
import Essl.Logics.DeviceManagement.DeviceRequest.ProcessDeviceMessage;
import Essl.Logics.DeviceManagement.ServiceManagement;
import Essl.Logics.Main.Admin.AdminBL;
import Essl.Logics.Main.Dashboard.DashBoardBL;
import Essl.Logics.Main.Login.LoginBL;
import Essl.Logics.ModuleDBIds;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.BoneCPConfiguration;
import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.DbAccess.EsslDbProvider;
import beltaBex.DbAccess.HikariCPConfiguration;
import beltaBex.EsslBusinessLogic;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class EsslServlet extends HttpServlet
{
    /**
     * Guards SetConfigInfo; init clears it just before the call, so the context parameters are
     * copied again on every startup.
     */
    private volatile boolean m_bIsConfigDone = false;
    /**
     * True once InitializeDBProperty has validated the database and loaded the queues. It is read
     * without a lock in ProcessRequest, hence volatile, and it is cleared whenever the pool is
     * found invalid or a new properties file has been stored.
     */
    private volatile boolean m_bIsDBConfigDone = false;
    private volatile boolean m_bProcessDeviceFiles = false;
    /**
     * Keeps ProcessDeviceInfo from submitting a second device-info worker; only
     * DestroyDBConnection and destroy clear it.
     */
    private volatile boolean m_bProcessDeviceInfo = false;
    
    /**
     * The current pool, replaced on every database setup attempt and closed by
     * DestroyDBConnection; each worker and logic object receives the instance that is current when
     * it is created.
     */
    private volatile EsslDBConnection m_oEsslDBConnection = null;
    
    /**
     * Devices known to the server, shared by reference with the background workers and request
     * handlers; a ConcurrentLinkedQueue lets those threads read and change it without a lock. A
     * new queue is made on each successful setup, so workers started earlier keep the queue object
     * they were given.
     */
    volatile Queue<Device> m_oDeviceLinkedList = null;
    /**
     * Pending device commands, filled at setup with only the commands whose text contains CHECK
     * and handed to each device-message worker.
     */
    volatile Queue<DeviceCommand> m_oDeviceCommandLinkedList = null;
    
    /**
     * Called by GenericServlet.init(ServletConfig) after the config is stored, so
     * getServletContext works here. SetConfigInfo must run before SetFileDirectory, whose paths
     * come from the static configuration it fills, and the pool settings are set before
     * InitializeDBProperty builds the pool.
     */
    @Override
    public void init() throws ServletException
    {
        super.init();
        this.m_bIsConfigDone = false;
        this.m_bIsDBConfigDone = false;
        
        SetConfigInfo();
        SetBoneCPConfigInfo();
        SetHikariCPConfigInfo();
        
        SetFileDirectory();
        // A failure here is logged and not thrown, so the servlet still starts; later requests
        // retry the setup or redirect to databaseconfig.jsp.
        InitializeDBProperty();
    }
    
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        // GenericServlet's version stores the config and then calls the no-argument init above,
        // where all the setup happens.
        super.init(config);
    }
    
    /**
     * The driver is unregistered before the pool is closed because both helpers skip their work
     * once the pool reference is null, and DestroyDBConnection nulls it. Clearing the queues also
     * empties them for any background worker still holding them.
     */
    @Override
    public void destroy()
    {
        /*Unregister Database Driver*/
        UnRegisterDriver();
        /*Destroy Database Connection*/
        DestroyDBConnection();
        this.m_bProcessDeviceFiles = false;
        this.m_bProcessDeviceInfo = false;
        this.m_bIsConfigDone = false;
        this.m_bIsDBConfigDone = false;
        
        if(this.m_oDeviceLinkedList != null)
        {
            this.m_oDeviceLinkedList.clear();
        }
        this.m_oDeviceLinkedList = null;
        
        if(this.m_oDeviceCommandLinkedList != null)
        {
            this.m_oDeviceCommandLinkedList.clear();
        }
        this.m_oDeviceCommandLinkedList = null;
    }
    
    /*Close the Database Connection Pool*/
    private void DestroyDBConnection()
    {
        // Both assignments follow the close call, so if closing throws, the exception is swallowed
        // and the old reference and the worker flag stay as they were.
        if(m_oEsslDBConnection != null)
        {
        
            try
            {
                m_oEsslDBConnection.CloseConnectionPool();
                m_oEsslDBConnection = null;
                // the device info worker stops with its pool, so the next init starts it again
                m_bProcessDeviceInfo = false;
            }
            catch(Exception oex)
            {
                //Do Nothing
            }
        }  
    }
    
    /*Unregister Database Driver*/
    private void UnRegisterDriver()
    {
        if(m_oEsslDBConnection != null)
        {
        
            try
            {
                // Errors are ignored so that destroy still goes on to close the pool.
                m_oEsslDBConnection.UnRegisterDriver();
            }
            catch(Exception oex)
            {
                //Do Nothing
            }
        }
    }
    
    /**
     * Synchronized and rechecks the flag inside the lock, so when several requests see it false at
     * once, only the first runs the setup and the rest find it true. This holds as long as that
     * first attempt succeeds.
     */
    private synchronized void InitializeDBProperty()
    {
        if(!m_bIsDBConfigDone)
        {
            try
            {
                // Only a reachable database with a Users table leads to fresh queues and the
                // loading steps; otherwise the flag stays false and the next request tries again.
                if(IsValidDBConnection())
                {
                    this.m_oDeviceLinkedList = new ConcurrentLinkedQueue<Device>();
                    this.m_oDeviceCommandLinkedList = new ConcurrentLinkedQueue<DeviceCommand>();
                    
                    // Devices are loaded into the new queue before ProcessDeviceFiles hands that
                    // queue to the workers; the commands are loaded last.
                    SetAllDeviceInfo();
                    ProcessDeviceFiles();
                    ProcessDeviceCommandsInfo();
                    // Set only after all three steps return; an exception from any of them skips
                    // this line and leaves the setup to be retried.
                    m_bIsDBConfigDone = true;
                }
            }
            catch (Exception oException)
            {
                EsslLogger.WriteLog("Essl.EsslServlet>>InitializeDBProperty>>Exception>>", oException);
                m_bIsDBConfigDone = false;
            }
        }
    }
    
    /**
     * Rebuilds the pool from the properties file and reports whether it reaches a database holding
     * a Users table. The file is the DB_CONFIG_FILE init parameter resolved against the web
     * application root, and a missing file throws out of this method before the old pool is
     * touched.
     */
    private boolean IsValidDBConnection() throws Exception
    {
        Properties oDBProperties = new Properties();
        boolean bValid = false;
        Connection oConnection = null;
        
        String strPath = this.getServletContext().getInitParameter("DB_CONFIG_FILE");
        InputStream oInputStream = new FileInputStream(this.getServletContext().getRealPath(strPath));
        try 
        {
            // A load failure is only logged; the method goes on with whatever properties were
            // read, so SetDBConfigInfo may find no known provider and change nothing.
            oDBProperties.load(oInputStream);
        } 
        catch (Exception oException)
        {
            EsslLogger.WriteLog("Essl.EsslServlet>>IsValidDBConnection>>Exception>>", oException);
        }
        finally 
        {
            oInputStream.close();
        }
        
        /*Destroy Database Connection*/
        DestroyDBConnection();
        
        if(oDBProperties != null)
        {
            // Provider settings are written into the static EsslDbConfiguration before the new
            // EsslDBConnection is constructed.
            SetDBConfigInfo(oDBProperties);
            SetDBConnectionPool();
        }
        
        try
        {
            oConnection = GetDBConnection().GetConnectionFromPool();
            oConnection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
           
            
            /*Get Database MetaData*/
            DatabaseMetaData oDatabaseMetaData =  oConnection.getMetaData();
            // Asks the metadata for tables whose name matches Users, in the connection's current
            // catalog and in any schema.
            String[] arrTypes = { "TABLE" };
            String strTableName = "Users";
            ResultSet oResultSet = oDatabaseMetaData.getTables(oConnection.getCatalog(), null, strTableName, arrTypes);
            if(oResultSet != null)
            {
                while(oResultSet.next())
                {
                    String strTableName_Local = oResultSet.getString("TABLE_NAME").toUpperCase();
                    // The match is by containment and ignores case. For example, a returned name
                    // of users becomes USERS, which contains USERS, so the check passes; the first
                    // match ends the loop.
                    if(strTableName_Local.contains(strTableName.toUpperCase()))
                    {
                        bValid = true;
                        break;
                    }
                }
                oResultSet.close();
            }
        }
        catch(Exception oException)
        {
            EsslLogger.WriteLog("Essl.EsslServlet>>IsValidDBConnection>>Exception>>", oException);
            // Any failure while getting a connection or reading metadata counts as an invalid
            // database instead of propagating to the caller.
            bValid = false;
        }
        finally
        {
            if(oConnection != null)
            {
                // Closed in finally so that the check does not leave the borrowed connection open
                // when an error occurs.
                oConnection.close();
            }
        }
        return bValid;
    }
    
    private void SetDBConnectionPool()
    {
        // A new instance on each call; the caller must have closed the previous one first.
        this.m_oEsslDBConnection = new EsslDBConnection();
    }
    private EsslDBConnection GetDBConnection()
    {
        return this.m_oEsslDBConnection;
    }
    
    /**
     * Creates the four working directories under the web application root when they are absent.
     * The device file directory is created before the processed and error directories, which sit
     * inside it.
     */
    private void SetFileDirectory()
    {
        if (!FileUtility.DirectoryExists(GetLogImageFilePath(), false))
        {
            FileUtility.CreateDirectory(GetLogImageFilePath(), false);
        }
        
        if (!FileUtility.DirectoryExists(GetDeviceFilePath(), false))
        {
            FileUtility.CreateDirectory(GetDeviceFilePath(), false);
        }
        
        if (!FileUtility.DirectoryExists(GetDeviceFileProcessedPath(), false))
        {
            FileUtility.CreateDirectory(GetDeviceFileProcessedPath(), false);
        }
        
        if (!FileUtility.DirectoryExists(GetErrorInfoFilePath(), false))
        {
            FileUtility.CreateDirectory(GetErrorInfoFilePath(), false);
        }
    }
    
    private String GetLogImageFilePath()
    {
        return this.getServletContext().getRealPath(EsslApplicationConfiguration.GetLogImageDirectory() + 
        File.separator);
    }
    
    private String GetDeviceFilePath()
    {
        return this.getServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory() + File.separator);
    }
    
    private String GetDeviceFileProcessedPath()
    {
        // For example, FILEDIRECTORY_TXT set to DeviceFiles and DEVICEDIRECTORY_PROCOSSED_TXT set
        // to Processed resolve to the real path of DeviceFiles/Processed/, using the platform
        // separator.
        return this.getServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory() +
        File.separator + 
        EsslApplicationConfiguration.GetDeviceProcessedDirectory() + 
        File.separator);
    }
    
    private String GetErrorInfoFilePath()
    {
        return this.getServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory() + 
        File.separator + 
        EsslApplicationConfiguration.GetFileErrorDirectory() + 
        File.separator);
    }
    
    private void SetConfigInfo()
    {
        // Copies context init parameters as raw strings into the static
        // EsslApplicationConfiguration. They are parsed into numbers only where they are used,
        // through EsslDataFormat, and a parameter missing from the context is passed on as null.
        if (!m_bIsConfigDone)
        {
            EsslApplicationConfiguration.SetErrorLogFile(this.getServletContext().getRealPath(this.getServletContext().getInitParameter("ERROR_LOG_FILE")));
            EsslApplicationConfiguration.SetStoreErrorLogs(this.getServletContext().getInitParameter("STORE_ERROR_LOGS"));
            EsslApplicationConfiguration.SetStoreProcessedStampLogs(this.getServletContext().getInitParameter("STORE_PROCESSED_STAMP_LOGS"));
            EsslApplicationConfiguration.SetStoreProcessedStampLogsType(this.getServletContext().getInitParameter("STORE_PROCESSED_STAMP_LOGS_TYPE"));
            EsslApplicationConfiguration.SetResponseSleepTime(this.getServletContext().getInitParameter("RESPONSE_SLEEP_TIME"));
            EsslApplicationConfiguration.SetProcessDeviceCommandsSleepTime(this.getServletContext().getInitParameter("PROCESS_DEVICE_COMMANDS_SLEEP_TIME"));
            EsslApplicationConfiguration.SetProcessDeviceInfoSleepTime(this.getServletContext().getInitParameter("PROCESS_DEVICE_INFO_SLEEP_TIME"));
            EsslApplicationConfiguration.SetCTAspx(this.getServletContext().getInitParameter("CT_ASPX"));
            EsslApplicationConfiguration.SetTPThreadPool(this.getServletContext().getInitParameter("TP_THREAD_POOL"));
            EsslApplicationConfiguration.SetLogImageDirectory(this.getServletContext().getInitParameter("LOGIMAGEDIRECTORY_TXT"));
            EsslApplicationConfiguration.SetFileDirectory(this.getServletContext().getInitParameter("FILEDIRECTORY_TXT"));
            EsslApplicationConfiguration.SetDeviceProcessedDirectory(this.getServletContext().getInitParameter("DEVICEDIRECTORY_PROCOSSED_TXT"));
            EsslApplicationConfiguration.SetFileErrorDirectory(this.getServletContext().getInitParameter("FILEERRORDIRECTORY_TXT"));
            EsslApplicationConfiguration.SetFileType01(this.getServletContext().getInitParameter("FILETYPE01"));
            EsslApplicationConfiguration.SetFileType02(this.getServletContext().getInitParameter("FILETYPE02"));
            EsslApplicationConfiguration.SetFileType03(this.getServletContext().getInitParameter("FILETYPE03"));
            
            EsslApplicationConfiguration.SetFileType01_Count(this.getServletContext().getInitParameter("FILETYPE01_COUNT"));
            EsslApplicationConfiguration.SetFileType02_Count(this.getServletContext().getInitParameter("FILETYPE02_COUNT"));
            EsslApplicationConfiguration.SetFileType03_Count(this.getServletContext().getInitParameter("FILETYPE03_COUNT"));
            EsslApplicationConfiguration .SetDeviceCommandSize(this.getServletContext().getInitParameter("DEVICE_COMMAND_SIZE"));
            
            EsslApplicationConfiguration .SetProcessLogThreadPool(this.getServletContext().getInitParameter("PROCESSLOG_THREAD_POOL"));
            EsslApplicationConfiguration .SetProcessLogRecordsForProcessing(this.getServletContext().getInitParameter("PROCESSLOG_RECORDS_FOR_PROCESSING"));
            EsslApplicationConfiguration .SetProcessLogSleepTime(this.getServletContext().getInitParameter("PROCESSLOG_SLEEP_TIME"));
            
            EsslApplicationConfiguration.SetGPEnabled(this.getServletContext().getInitParameter("GP_ENABLED"));
            EsslApplicationConfiguration.SetGPTime(this.getServletContext().getInitParameter("GP_TIME"));
            EsslApplicationConfiguration.SetGPSleepTime(this.getServletContext().getInitParameter("GP_SLEEP_TIME"));
            
            m_bIsConfigDone = true;
        }
    }
    
    private void SetDBConfigInfo(Properties oDBProperties)
    {
        // The DB_CONNECT property selects the provider, and only the properties with the matching
        // suffix (MSSQL, MYSQL or ORASQL) are copied. Any other value leaves the static settings
        // as the previous load left them.
        int nDbConnectionType = EsslDataFormat.GetInteger(oDBProperties.getProperty(EsslDbConfiguration.DB_CONNECT));
        if(nDbConnectionType == EsslDbProvider.SQL_SERVER_DB_PROVIDER)
        {
            /*Set MSSQL Data*/
            EsslDbConfiguration.SetDBConnect(nDbConnectionType + "");
            EsslDbConfiguration.SetDBDriver(oDBProperties.getProperty("DB_DRIVER_MSSQL"));
            EsslDbConfiguration.SetDBUrl(oDBProperties.getProperty("DB_URL_MSSQL"));
            EsslDbConfiguration.SetDBUserName(oDBProperties.getProperty("DB_USERNAME_MSSQL"));
            EsslDbConfiguration.SetDBPassword(oDBProperties.getProperty("DB_PASSWORD_MSSQL"));
        }
        else if(nDbConnectionType == EsslDbProvider.MY_SQL_DB_PROVIDER)
        {
            /*Set MYSQL Data*/
            EsslDbConfiguration.SetDBConnect(nDbConnectionType + "");
            EsslDbConfiguration.SetDBDriver(oDBProperties.getProperty("DB_DRIVER_MYSQL"));
            EsslDbConfiguration.SetDBUrl(oDBProperties.getProperty("DB_URL_MYSQL"));
            EsslDbConfiguration.SetDBUserName(oDBProperties.getProperty("DB_USERNAME_MYSQL"));
            EsslDbConfiguration.SetDBPassword(oDBProperties.getProperty("DB_PASSWORD_MYSQL"));
        }
        else if(nDbConnectionType == EsslDbProvider.ORACLE_SERVER_DB_PROVIDER)
        {
            /*Set ORACLESQL Data*/
            EsslDbConfiguration.SetDBConnect(nDbConnectionType + "");
            EsslDbConfiguration.SetDBDriver(oDBProperties.getProperty("DB_DRIVER_ORASQL"));
            EsslDbConfiguration.SetDBUrl(oDBProperties.getProperty("DB_URL_ORASQL"));
            EsslDbConfiguration.SetDBUserName(oDBProperties.getProperty("DB_USERNAME_ORASQL"));
            EsslDbConfiguration.SetDBPassword(oDBProperties.getProperty("DB_PASSWORD_ORASQL"));
        }
    }
    
    private void SetBoneCPConfigInfo()
    {
        // The pool sizing init parameters are looked up by the name constants defined on the
        // configuration classes themselves.
        BoneCPConfiguration.SetBoneCP_PartionCount(this.getServletContext().getInitParameter(BoneCPConfiguration.BONECP_PARTIONCOUNT));
        BoneCPConfiguration.SetBoneCP_MinConnPerPartionCount(this.getServletContext().getInitParameter(BoneCPConfiguration.BONECP_MINCONNPERPARTIONCOUNT));
        BoneCPConfiguration.SetBoneCP_MaxConnPerPartionCount(this.getServletContext().getInitParameter(BoneCPConfiguration.BONECP_MAXCONNPERPARTIONCOUNT));
    }
    
    private void SetHikariCPConfigInfo()
    {
        HikariCPConfiguration.SetHikariCP_MaxPoolSize(this.getServletContext().getInitParameter(HikariCPConfiguration.HIKARICP_MAXPOOLSIZE));
        HikariCPConfiguration.SetHikariCP_ConnectionTimeout(this.getServletContext().getInitParameter(HikariCPConfiguration.HIKARICP_CONNECTIONTIMEOUT));
    }
    
    /**
     * GET and POST share one handler, so device and browser clients may use either method.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        ProcessRequest(request, response, this.getServletContext());
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        ProcessRequest(request, response, this.getServletContext());
    }
    
    private void ProcessRequest(HttpServletRequest request, HttpServletResponse response, ServletContext oServletContext) throws IOException
    {
        String strRequestURI = "";
        // A null request or an empty URI skips all the routing below and leaves the response
        // untouched.
        if(request != null)
        {
            strRequestURI = request.getRequestURI().trim();
        }
        
        /*Database Connection Pool is Not Valid*/
        synchronized(this)
        {
            // Checked under the servlet lock so it does not interleave with InitializeDBProperty
            // replacing the pool; a missing or invalid pool forces the setup to run again below.
            if(GetDBConnection() == null || !GetDBConnection().IsValidConnection())
            {
                m_bIsDBConfigDone = false;
            }
        }
        
        if(strRequestURI != null && !strRequestURI.equals(""))
        {
            // A DBConfig request is handled before the readiness check so that the database can be
            // configured while setup is failing. Because it also carries EPS, once setup succeeds
            // the same request is routed on to ProcessWebSiteRequest.
            if((request.getParameter("DBConfig") != null) && (request.getParameter("EPS") != null))
            {
                /*Database Configuration*/
                ProcessDatabaseConfiguration(request, response, oServletContext);
            }
        }
        
        if(!m_bIsDBConfigDone)
        {
            // Reruns the full setup, which rereads the properties file and rebuilds the pool, each
            // time a request finds the flag false.
            InitializeDBProperty();
        }
        
        if(m_bIsDBConfigDone)
        {
            if(strRequestURI != null && !strRequestURI.equals(""))
            {
                // SN is tested before EPS, so a request carrying both is treated as a device
                // request.
                if (request.getParameter("SN") != null)
                {
                    /*If DeviceSerialNumber is Present*/
                    ProcessDeviceRequest(request, response, oServletContext);
                }
                else if(request.getParameter("EPS") != null)
                {
                    ProcessWebSiteRequest(request, response, oServletContext);
                }
                else if(strRequestURI.contains(".html"))
                {
                    response.sendRedirect(strRequestURI); 
                }
            }
        }
        else
        {
            if(strRequestURI != null && !strRequestURI.equals(""))
            {
                // While setup is not done, device, browser and html requests all get the same
                // redirect to databaseconfig.jsp.
                if (request.getParameter("SN") != null)
                {
                    response.sendRedirect("databaseconfig.jsp");
                }
                else if(request.getParameter("EPS") != null)
                {
                    response.sendRedirect("databaseconfig.jsp");
                }
                else if(strRequestURI.contains(".html"))
                {
                    response.sendRedirect("databaseconfig.jsp");
                }
            }
        }
    }
    
    /**
     * Parses the same JSON envelope as ProcessWebSiteRequest but acts only on the admin menu id;
     * any other menu that resolves to a class gets LOGOUT, and no session is checked on this path.
     */
    private void ProcessDatabaseConfiguration(HttpServletRequest request, HttpServletResponse response, ServletContext oServletContext) throws IOException
    {
        response.setContentType("text/plain");
        // Lets a page from any origin read the plain-text reply.
        response.setHeader("Access-Control-Allow-Origin", "*");
        
        try
        {
            PrintWriter out = response.getWriter();
            String strData = FileUtility.CopyFromInputStream(request.getInputStream());
            if(strData != null && !strData.trim().equals(""))
            {
                JSONObject oJSONObject = new JSONObject(strData);
                
                // getJSONArray throws when a key is absent, and the outer catch turns that into a
                // redirect to the root path.
                JSONArray oUserInfo = oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CUserInfo);
                JSONArray oProcessInfo = oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CProcessDBInfo);
                JSONArray oProcessData = oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CProcessDBData);
                
                // Exactly one user-info entry and one process-info entry are required; otherwise
                // nothing is written before the flush below.
                if(oUserInfo != null && oUserInfo.length() == 1 && oProcessInfo != null && oProcessInfo.length() == 1)
                {
                    String strInfo = oUserInfo.getJSONObject(0).get(EsslConstants.DATA).toString();
                    if(strInfo != null && !strInfo.trim().equals(""))
                    {
                        // Each DATA value is a delimited record, and its fields are picked by the
                        // index constants on EsslBusinessLogic.
                        String[] arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
                        
                        String strUserId = arrProcessData[EsslBusinessLogic.CUserInfo_UserId];
                        int nUserId = EsslDataFormat.GetInteger(strUserId);
                        
                        strInfo = oProcessInfo.getJSONObject(0).get(EsslConstants.DATA).toString();
                        if(strInfo != null && !strInfo.trim().equals(""))
                        {
                            arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
                            String strMenuId = arrProcessData[EsslBusinessLogic.CProcessInfo_MenuId];
                            String strProcessId = arrProcessData[EsslBusinessLogic.CProcessInfo_ProcessId];
                            
                            double dMenuId = EsslDataFormat.GetDouble(strMenuId);
                            double dProcessId = EsslDataFormat.GetDouble(strProcessId);
                            
                            // Resolves the menu id through the fixed menu table; an unknown id
                            // gives an empty string and no reply text.
                            String strLogicClass = GetMenuLogicClass(nUserId, dMenuId);
                            if(strLogicClass != null && !strLogicClass.equals(""))
                            {
                                /*Load the menu's logic class*/
                                File classesDir = new File("/classes/");
                                ClassLoader oClassLoader = this.getClass().getClassLoader();
                                // The loader searches /classes/ at the file system root, but as a
                                // URLClassLoader it asks the servlet's own loader first, so
                                // classes on the web application classpath are found there.
                                URLClassLoader oURLClassLoader = new URLClassLoader(new URL[]{ classesDir.toURI().toURL() }, oClassLoader);
                                
                                Class oClass = oURLClassLoader.loadClass(strLogicClass);
                                // The named class needs a public no-argument constructor and must
                                // be an EPushServerBL, or the cast throws into the outer catch.
                                EPushServerBL oLogic = (EPushServerBL)oClass.newInstance();
                                
                                oLogic.SetDBConnection(GetDBConnection());
                                oLogic.SetRequestJSONObject(oJSONObject);
                                oLogic.SetCUserInfo(oUserInfo);
                                oLogic.SetCProcessInfo(oProcessInfo);
                                oLogic.SetCProcessData(oProcessData);
                                
                                response.setContentType("text/plain");
                                response.setStatus(HttpServletResponse.SC_OK);
                                
                                if(dMenuId == ModuleDBIds.MI_ADMINUI)
                                {
                                    // The request is processed before the password is read,
                                    // because the config password comes out of that processing.
                                    oLogic.ProcessRequest();
                                    AdminBL oAdminBL = (AdminBL)oLogic;
                                    
                                    String strPassword = oAdminBL.GetConfigPassword();
                                    // The submitted password is hashed with ToMd5 and compared,
                                    // ignoring case, with DB_CONFIG_PASSWORD, so that init
                                    // parameter holds the digest and not the plain text.
                                    strPassword = EsslDataSecurity.ToMd5(strPassword);
                                    
                                    String strResponse = "";
                                    if(strPassword.equalsIgnoreCase( this.getServletContext().getInitParameter("DB_CONFIG_PASSWORD")))
                                    {
                                        if(oAdminBL.GetValidDBConfig())
                                        {
                                            // A valid configuration overwrites the DB_CONFIG_FILE
                                            // properties file; only after the store succeeds is
                                            // the setup flag cleared, so ProcessRequest reruns
                                            // setup with the new file on this same request.
                                            Properties oDBProperties = oAdminBL.GetDBProperties();
                                            
                                            String strPath = this.getServletContext().getInitParameter("DB_CONFIG_FILE");
                                            try (FileOutputStream oFileOutputStream = new FileOutputStream(this.getServletContext().getRealPath(strPath)))
                                            {
                                                oDBProperties.store(oFileOutputStream, "");
                                                //Reset Db Property
                                                m_bIsDBConfigDone = false;
                                                out.print("DBCONFIGSUCCESS");
                                                out.flush();
                                            } catch (Exception oException) 
                                            {
                                                // A write failure is logged, nothing is sent, and
                                                // the setup flag keeps its value.
                                                EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDatabaseConfiguration>>Exception>>", oException);
                                            }
                                        }
                                        else
                                        {
                                            // The two rejection branches pass different codes to
                                            // SetSErrorMessage: 10002.0 when the configuration is
                                            // not valid and 10001.0 when the password does not
                                            // match. Each then replies with the braces-wrapped
                                            // pair of process data and error message.
                                            oAdminBL.SetSErrorMessage(10002.0);
                                            strResponse = "{" + oAdminBL.GetSProcessData() + "," + oAdminBL.GetSErrorMessage() + "}";
                                            response.setContentLength(strResponse.length());
                                            out.print(strResponse);
                                            out.flush();
                                        }
                                    }
                                    else
                                    {
                                        /*Password is Wrong*/
                                        oAdminBL.SetSErrorMessage(10001.0);
                                        strResponse = "{" + oAdminBL.GetSProcessData() + "," + oAdminBL.GetSErrorMessage() + "}";
                                        response.setContentLength(strResponse.length());
                                        out.print(strResponse);
                                        out.flush();
                                    }
                                }
                                else
                                {
                                    out.print("LOGOUT");
                                }
                            }
                        }
                    }
                }
                out.flush();
            }
            else
            {
                out.print("LOGOUT");
            }
            // Closing the writer commits the response.
            out.close();
        }
        catch (Exception oException)
        {
            // Any parsing, loading or processing failure sends the client to the root path and is
            // then logged.
            response.sendRedirect("/");
            EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDatabaseConfiguration>>Exception>>", oException);
        }
    }
    
    /**
     * Only a device that AddDevice finds in the queue or in the database is served; for an unknown
     * serial this servlet writes no body. The work runs on a one-off pool whose shutdown still
     * lets the submitted task finish.
     */
    private void ProcessDeviceRequest(HttpServletRequest request, HttpServletResponse response, ServletContext oServletContext) throws IOException
    {
        String strDeviceSerialNumber = request.getParameter("SN");
        if(AddDevice(strDeviceSerialNumber))
        {
            ExecutorService  executorService_Main = Executors.newCachedThreadPool();
            Callable<String> oCallable = new ProcessDeviceMessage(GetDBConnection(), request, response, oServletContext, GetDeviceList(), GetDeviceCommandsList());
            Future<String> oFuture = executorService_Main.submit(oCallable);
            try
            {
                executorService_Main.shutdown();
                // the worker writes into this request's response, so the servlet returns only when it has ended
                oFuture.get();
            }
            catch(Exception oException)
            {
                // Failures inside the worker reach this point wrapped by Future.get and are logged
                // as text only.
                EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDeviceRequest>>Exception>>" + oException.toString());
            }
            finally
            {
                if(oFuture != null)
                {
                    oFuture = null;
                }
                if(oCallable != null)
                {
                    oCallable = null;
                }
            } 
        }
    }
    
    /**
     * Routes a browser JSON request to its menu's logic class and writes the reply as process data
     * and error message inside braces. Login and dashboard logout skip the session check; every
     * other menu runs only when the session's UserInfo equals the user id sent in the request.
     */
    private void ProcessWebSiteRequest(HttpServletRequest request, HttpServletResponse response, ServletContext oServletContext) throws IOException
    {
        String strRequestType = request.getParameter("EPS");
        
        response.setContentType("text/plain");
        response.setHeader("Access-Control-Allow-Origin", "*");
        
        try
        {
            PrintWriter out = response.getWriter();
            String strData = FileUtility.CopyFromInputStream(request.getInputStream());
            if(strData != null && !strData.trim().equals(""))
            {
                JSONObject oJSONObject = new JSONObject(strData);
                
                JSONArray oUserInfo = oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CUserInfo);
                JSONArray oProcessInfo = oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CProcessDBInfo);
                JSONArray oProcessData = oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CProcessDBData);
                
                if(oUserInfo != null && oUserInfo.length() == 1 && oProcessInfo != null && oProcessInfo.length() == 1)
                {
                    String strInfo = oUserInfo.getJSONObject(0).get(EsslConstants.DATA).toString();
                    if(strInfo != null && !strInfo.trim().equals(""))
                    {
                        String[] arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
                        
                        String strUserId = arrProcessData[EsslBusinessLogic.CUserInfo_UserId];
                        int nUserId = EsslDataFormat.GetInteger(strUserId);
                        
                        strInfo = oProcessInfo.getJSONObject(0).get(EsslConstants.DATA).toString();
                        if(strInfo != null && !strInfo.trim().equals(""))
                        {
                            arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
                            String strMenuId = arrProcessData[EsslBusinessLogic.CProcessInfo_MenuId];
                            String strProcessId = arrProcessData[EsslBusinessLogic.CProcessInfo_ProcessId];
                            
                            double dMenuId = EsslDataFormat.GetDouble(strMenuId);
                            double dProcessId = EsslDataFormat.GetDouble(strProcessId);
                            
                            /*Clear Session if Menu is Login UI*/
                            if(dMenuId == ModuleDBIds.MI_LOGINUI)
                            {
                                // Any existing session is invalidated before a login attempt, so a
                                // failed login also leaves the client logged out.
                                RemoveSession(request, nUserId + "");
                            }
                            
                            String strLogicClass = GetMenuLogicClass(nUserId, dMenuId);
                            if(strLogicClass != null && !strLogicClass.equals(""))
                            {
                                /*Load the menu's logic class*/
                                File classesDir = new File("/classes/");
                                ClassLoader oClassLoader = this.getClass().getClassLoader();
                                URLClassLoader oURLClassLoader = new URLClassLoader(new URL[]{ classesDir.toURI().toURL() }, oClassLoader);
                                
                                Class oClass = oURLClassLoader.loadClass(strLogicClass);
                                EPushServerBL oLogic = (EPushServerBL)oClass.newInstance();
                                
                                oLogic.SetDBConnection(GetDBConnection());
                                oLogic.SetRequestJSONObject(oJSONObject);
                                oLogic.SetCUserInfo(oUserInfo);
                                oLogic.SetCProcessInfo(oProcessInfo);
                                oLogic.SetCProcessData(oProcessData);
                                
                                if(dMenuId == ModuleDBIds.MI_LOGINUI)
                                {
                                    oLogic.ProcessRequest();
                                    LoginBL oLoginBL = (LoginBL)oLogic;
                                    if(oLoginBL.IsLoginSuccess())
                                    {
                                        // Invalidate, then set: getSession after invalidation
                                        // creates a new session, so a successful login gets a
                                        // fresh session holding the user id taken from the logic
                                        // object.
                                        RemoveSession(request, oLoginBL.GetUserId() + "");
                                        AddSession(request, oLoginBL.GetUserId() + "");
                                    }
                                    response.setContentType("text/plain");
                                    response.setStatus(HttpServletResponse.SC_OK);
                                    
                                    String strResponse = "{" + oLogic.GetSProcessData() + "," + oLogic.GetSErrorMessage() + "}";
                                    response.setContentLength(strResponse.length());
                                    
                                    out.print(strResponse);
                                    out.flush();
                                }
                                else if((dMenuId == ModuleDBIds.MI_DASHBOARDUI) && (dProcessId == ModuleDBProcessIds.MFI_DASHBOARDUI_Logout))
                                {
                                    // Logout only ends the session and writes no reply text; the
                                    // logic object is created, but its ProcessRequest is not
                                    // called.
                                    RemoveSession(request, nUserId + "");
                                }
                                else if (IsSessionPresent(request, nUserId + ""))
                                {
                                    oLogic.ProcessRequest();
                                    response.setContentType("text/plain");
                                    response.setStatus(HttpServletResponse.SC_OK);
                                    
                                    if((dMenuId == ModuleDBIds.MI_DASHBOARDUI) && (dProcessId == ModuleDBProcessIds.MFI_DASHBOARDUI_Change_Password))
                                    {
                                        DashBoardBL oDashBoardBL = (DashBoardBL)oLogic;
                                        // A successful password change ends the session after
                                        // processing, but the reply is still written below.
                                        if(oDashBoardBL.ChangePasswordSuccess())
                                        {
                                            RemoveSession(request, nUserId + "");
                                        }
                                    }
                                    String strResponse = "{" + oLogic.GetSProcessData() + "," + oLogic.GetSErrorMessage() + "}";
                                    response.setContentLength(strResponse.length());
                                    
                                    out.print(strResponse);
                                    out.flush();
                                }
                                else
                                {
                                    // When there is no matching session, the client is told to log
                                    // out and nothing is processed.
                                    out.print("LOGOUT");
                                }
                            }
                        }
                    }
                }
                out.flush();
            }
            else
            {
                out.print("LOGOUT");
            }
            out.close();
        }
        catch (Exception oException)
        {
            response.sendRedirect("/");
            EsslLogger.WriteLog("Essl.EsslServlet>>ProcessWebSiteRequest>>Exception>>", oException);
        }
    }
    
    /**
     * A linear search of the menu table with exact double comparison on the id; the first match
     * wins and an unmatched id returns an empty string. For example, 302.0 gives
     * Essl.Logics.DeviceManagement.DeviceLogs.DeviceLogsBL.
     */
    private String GetMenuLogicClass(int nUserId, double dMenuId)
    {
        String strLogicClass = "";
        List<DS_MenuInfo> oList = GetMenuList();
        for(int nIndex = 0; nIndex < oList.size(); nIndex++)
        {
            DS_MenuInfo oMenu = oList.get(nIndex);
            if(oMenu != null)
            {
                if(oMenu.GetMenuId() == dMenuId)
                {
                    strLogicClass = oMenu.GetMenuClass();
                    break;
                }
            }
        }
        return strLogicClass;
    }
    
    private List<DS_MenuInfo> GetMenuList()
    {
        // Builds the twelve-entry table afresh on each call; this is the only place menu ids are
        // mapped to class names, so a new screen needs an entry here.
        List<DS_MenuInfo> oList = new ArrayList<DS_MenuInfo>();
        
        /*Add Menus Here*/
        
        /*Admin*/
        oList.add(new DS_MenuInfo(1, "Main", 10.0, "Admin", "Essl.Logics.Main.Admin.AdminBL", false));
        
        /*Login*/
        oList.add(new DS_MenuInfo(1, "Main", 11.0, "Login", "Essl.Logics.Main.Login.LoginBL", false));
        
        /*Dash Board*/
        oList.add(new DS_MenuInfo(1, "Main", 12.0, "Dashboard", "Essl.Logics.Main.Dashboard.DashBoardBL", false));
        
        /*User Info*/
        oList.add(new DS_MenuInfo(1, "Main", 99.0, "User Info", "Essl.Logics.Admin.UserInfo.UserInfoBL", true));
        
        /*Employee Info*/
        oList.add(new DS_MenuInfo(2, "Master", 101.0, "Employee Info", "Essl.Logics.Master.EmployeeInfo.EmployeeInfoBL", true));
        
        /*Upload Employee Info*/
        oList.add(new DS_MenuInfo(2, "Master", 102.0, "Upload Employee Info", "Essl.Logics.Master.UploadEmployeeInfo.UploadEmployeeInfoBL", true));
        
        /*Device Info*/
        oList.add(new DS_MenuInfo(3, "DeviceManagement", 301.0, "Device Info", "Essl.Logics.DeviceManagement.DeviceInfo.DeviceInfoBL", true));
        
        /*Device Logs*/
        oList.add(new DS_MenuInfo(3, "DeviceManagement", 302.0, "Device Logs", "Essl.Logics.DeviceManagement.DeviceLogs.DeviceLogsBL", true));
        
        /*Device Commands*/
        oList.add(new DS_MenuInfo(3, "DeviceManagement", 303.0, "Device Commands", "Essl.Logics.DeviceManagement.DeviceCommands.DeviceCommandsBL", true));
        
        /*Device Operation Logs*/
        oList.add(new DS_MenuInfo(3, "DeviceManagement", 304.0, "Device Operation Logs", "Essl.Logics.DeviceManagement.DeviceOPLogs.DeviceOPLogsBL", true));
        
        /*Upload Employees*/
        oList.add(new DS_MenuInfo(3, "DeviceManagement", 351.0, "Upload Employees", "Essl.Logics.DeviceManagement.UploadEmployees.UploadEmployeesBL", true));
        
        /*Delete Employees*/
        oList.add(new DS_MenuInfo(3, "DeviceManagement", 352.0, "Delete Employees", "Essl.Logics.DeviceManagement.DeleteEmployees.DeleteEmployeesBL", true));
        
        return oList;
    }
    
    private void ProcessDeviceFiles()
    {
        // Starts the background work for one setup: the log worker, three file workers, then the
        // device-info and password workers. The store settings are parsed once and passed to the
        // log and file workers. Unlike the device-info worker, these are submitted again on every
        // successful setup.
        int nStoreLogs = EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreProcessedStampLogs());
        int nStoreLogType = EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreProcessedStampLogsType());                
        
        ProcessDeviceLogs(nStoreLogs, nStoreLogType);
        
        // Each file worker gets a file name prefix made of its configured type plus an underscore,
        // a file count and a charset. For example, a type of ATT gives the filter ATT_. The first
        // two types are read as UTF-8 and the third as ISO-8859-1.
        ProcessDeviceFiles(nStoreLogs, nStoreLogType, EsslApplicationConfiguration.GetFileType01() + 
        "_", 
        EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetFileType01_Count()),
        EPushServerConstants.CON_FILE_ENCODING_UTF8);
        
        ProcessDeviceFiles(nStoreLogs, nStoreLogType, EsslApplicationConfiguration.GetFileType02() + 
        "_", 
        EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetFileType02_Count()),
        EPushServerConstants.CON_FILE_ENCODING_UTF8);
        
        ProcessDeviceFiles(nStoreLogs, nStoreLogType, EsslApplicationConfiguration.GetFileType03() + 
        "_", 
        EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetFileType03_Count()),
        EPushServerConstants.CON_FILE_ENCODING_ISO88591);
        
        ProcessDeviceInfo();
        ProcessDevicePassword();
    }
    
    private void ProcessDeviceFiles(int nStoreLogs, int nStoreLogType, 
                                    String strFileNameFilter, 
                                    int nFileCountForProcess, 
                                    String strCharset)
    {
        // Returns right after submitting: shutdown stops the pool from taking more tasks but lets
        // this one keep running, so the worker lives on in the background and its result is never
        // read.
        ExecutorService  executorService_Main = Executors.newCachedThreadPool();
        Callable<String> oCallable = new ProcessDeviceFiles(GetDBConnection(), 
                                                            nStoreLogs, 
                                                            nStoreLogType,
                                                            GetDeviceList(), 
                                                            this.getServletContext(), 
                                                            strFileNameFilter, 
                                                            nFileCountForProcess, 
                                                            strCharset);
        Future<String> oFuture = executorService_Main.submit(oCallable);
        try
        {
            m_bProcessDeviceFiles = true;
            executorService_Main.shutdown();
        }
        catch(Exception oException)
        {
            EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDeviceFiles>>[" + strFileNameFilter + "]Exception>>" + oException.toString());
            
        }
        finally
        {
            if(oFuture != null)
            {
                oFuture = null;
            }
            if(oCallable != null)
            {
                oCallable = null;
            }
        } 
    }
    
    private void ProcessDeviceLogs(int nStoreLogs, int nStoreLogType) 
    {
        // Starts the log worker with the thread-pool size, record count and sleep time parsed from
        // the PROCESSLOG settings; like the file workers, it is not awaited.
        ExecutorService executorService_Main = Executors.newCachedThreadPool();
        Callable<String> oCallable = new ProcessDeviceLogs(GetDBConnection(), 
        nStoreLogs, 
        nStoreLogType, 
        GetDeviceList(), 
        EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetProcessLogThreadPool()),
        EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetProcessLogRecordsForProcessing()),
        EsslDataFormat.GetLong(EsslApplicationConfiguration.GetProcessLogSleepTime()));
        Future<String> oFuture = executorService_Main.submit(oCallable);
        try
        {
            executorService_Main.shutdown();
        }
        catch(Exception oException)
        {
            EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDeviceLogs>>Exception>>", oException);
        }
        finally
        {
            if(oFuture != null)
            {
                oFuture = null;
            }
            if(oCallable != null)
            {
                oCallable = null;
            }
        } 
    }
    
    private boolean IsDevicePresent(String strDeviceSerialNumber)
    {
        // Whether a match is found depends on Device's equality for an object built from the
        // serial number alone.
        return m_oDeviceLinkedList.contains(new Device(strDeviceSerialNumber));
    }
    
    private boolean SetAllDeviceInfo()
    {
        // Fills the device queue from the database only when the service reports a valid
        // connection.
        ServiceManagement oServiceManagement = new ServiceManagement(GetDBConnection());
        EsslErrorObj oError = new EsslErrorObj();
        boolean bValid = false;
        if(oServiceManagement.IsValidConnection())
        {
            bValid = oServiceManagement.SetAllDeviceInfo(m_oDeviceLinkedList, oError);
        }
        return true;
    }
    
    /**
     * A device already in the queue returns true without a database call. Otherwise the serial is
     * looked up: a miss returns false, and a hit first removes any queued entry with the same
     * serial number and then adds the fresh record.
     */
    private boolean AddDevice(String strDeviceSerialNumber)
    {
        if(!IsDevicePresent(strDeviceSerialNumber))
        {
            ServiceManagement oServiceManagement = new ServiceManagement(GetDBConnection());
            EsslErrorObj oError = new EsslErrorObj();
            Device oDevice = null;
            if(oServiceManagement.IsValidConnection())
            {
                oDevice = oServiceManagement.GetDeviceInfoBySerialNumber(strDeviceSerialNumber, oError);
            } 
            if(oDevice == null)
            {
                return false;
            }
            else
            {
                RemoveDevice(strDeviceSerialNumber);
                return m_oDeviceLinkedList.add(oDevice);
            }
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Removes the first device whose serial number equals the argument and reports whether one was
     * found; the queue's iterator tolerates other threads changing it during the loop.
     */
    private boolean RemoveDevice(String strDeviceSerialNumber)
    {
        boolean bValid = false;
        
        Queue<Device> oDeviceLinkedList = m_oDeviceLinkedList;
        Iterator<Device> oIterator = oDeviceLinkedList.iterator();
        while (oIterator.hasNext())
        {
            Device oDevice = oIterator.next();
            if(oDevice != null  && oDevice.GetSerialNumber().equals(strDeviceSerialNumber))
            {
                oDeviceLinkedList.remove(oDevice);
                bValid = true;
                break;
            }
        }
        
        m_oDeviceLinkedList = oDeviceLinkedList;
        
        return bValid;
    }
    
    private Queue<Device> GetDeviceList()
    {
        return m_oDeviceLinkedList;
    }
    
    private Queue<DeviceCommand> GetDeviceCommandsList()
    {
        return m_oDeviceCommandLinkedList;
    }
    
    private void ProcessDeviceInfo()
    {
        // Submits the device-info worker only when none is marked as started. The flag is set
        // right after submission, and the worker is handed the device queue current at that
        // moment.
        if(!m_bProcessDeviceInfo)
        {
            ExecutorService executorService_Main = Executors.newCachedThreadPool();
            Callable<String> oCallable = new ProcessDeviceInfo(GetDBConnection(), 
            GetDeviceList(),
            EsslDataFormat.GetLong(EsslApplicationConfiguration.GetProcessDeviceInfoSleepTime()));
            Future<String> oFuture = executorService_Main.submit(oCallable);
            try
            {
                m_bProcessDeviceInfo = true;
                executorService_Main.shutdown();
            }
            catch(Exception oException)
            {
                EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDeviceInfo>>Exception>>", oException);
            }
            finally
            {
                if(oFuture != null)
                {
                    oFuture = null;
                }
                if(oCallable != null)
                {
                    oCallable = null;
                }
            } 
        }
    }
    
    private void ProcessDevicePassword()
    {
        // Runs the password worker only when GP_ENABLED parses to 1, passing it GP_TIME and
        // GP_SLEEP_TIME; with no flag guarding it, each successful setup submits a new one.
        if(EsslDataFormat.GetLong(EsslApplicationConfiguration.GetGPEnabled()) == 1)
        {
            ExecutorService executorService_Main = Executors.newCachedThreadPool();
            Callable<String> oCallable = new ProcessDevicePassword(GetDBConnection(), 
            EsslDataFormat.GetLong(EsslApplicationConfiguration.GetGPTime()),
            EsslDataFormat.GetLong(EsslApplicationConfiguration.GetGPSleepTime()));
            Future<String> oFuture = executorService_Main.submit(oCallable);
            try
            {
                executorService_Main.shutdown();
            }
            catch(Exception oException)
            {
                EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDevicePassword>>Exception>>", oException);
            }
            finally
            {
                if(oFuture != null)
                {
                    oFuture = null;
                }
                if(oCallable != null)
                {
                    oCallable = null;
                }
            } 
        }
    }
    
    private void ProcessDeviceCommandsInfo()
    {
        // Loads commands for all devices and queues only those whose text contains CHECK in any
        // case. For example, check and CHECKINFO are kept and INFO is not; commands already in the
        // queue are skipped, using DeviceCommand's equality.
        ServiceManagement oServiceManagement = new ServiceManagement(GetDBConnection());
        EsslErrorObj oError = new EsslErrorObj();
        ArrayList arrDeviceCommands = new ArrayList();
        if(oServiceManagement.IsValidConnection())
        {
            oServiceManagement.SetDeviceCommandsForAllDevices(arrDeviceCommands, oError);
        }
        
        Iterator<DeviceCommand> oIterator = arrDeviceCommands.iterator();
        while (oIterator.hasNext())
        {
            DeviceCommand oDeviceCommand = oIterator.next();
            if(oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK"))
            {
                if(!m_oDeviceCommandLinkedList.contains(oDeviceCommand))
                {
                    m_oDeviceCommandLinkedList.add(oDeviceCommand);
                }
            }
        }
    }
    
    private HttpSession GetHttpSession(HttpServletRequest request)
    {
        /*Session*/
        return request.getSession();
    }
    
    private void RemoveSession(HttpServletRequest request, String strUserInfo)
    {
        /*Session*/
        HttpSession session = GetHttpSession(request);
        // Ends the whole session for this request, dropping every attribute in it.
        session.invalidate();
    }
    
    private void AddSession(HttpServletRequest request, String strUserInfo)
    {
        /*Session*/
        HttpSession session = GetHttpSession(request);
        // Stores the user id string under UserInfo, the key that IsSessionPresent reads.
        session.setAttribute("UserInfo", strUserInfo);
    }
    
    private boolean IsSessionPresent(HttpServletRequest request, String strUserInfo)
    {
        boolean bValid = false;
        
        /*Session*/
        HttpSession session = GetHttpSession(request);
        // True only when UserInfo exists and equals the given string exactly; a session that
        // getSession has just created has no attribute and gives false.
        if(session.getAttribute("UserInfo") != null && session.getAttribute("UserInfo").equals(strUserInfo))
        {
            bValid = true;
        }
        return bValid;
    }
}
