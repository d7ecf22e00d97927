package beltaBex.DbAccess;

import com.jolbox.bonecp.BoneCP;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import beltaBex.EsslDataFormat;
import beltaBex.EsslLogger;
import beltaBex.EsslObject;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * Holds one HikariCP pool built from the static EsslDbConfiguration and HikariCPConfiguration
 * values. Those values must be set before this object is constructed.
 */
public class EsslDBConnection extends EsslObject {

	private Connection m_oDBConnection = null;

	private BoneCP m_oConnectionPool_BoneCP = null;
	private HikariDataSource m_oConnectionPool_HikariCP = null;

	/**
	 * Starts true. Only SetIsValidConnection changes it, and nothing here checks the pool.
	 */
	private boolean m_bIsValidConnection = true;

	/**
	 * The driver class is loaded first so it is registered before the pool opens connections to
	 * the URL. Both steps only log their failures, so construction still completes.
	 */
	public EsslDBConnection() {
		RegisterDBDrivers();
		OpenConnectionPool_HikariCP();

	}

	private void RegisterDBDrivers() {
		try {
			Class.forName(EsslDbConfiguration.GetDBDriver());
		} catch (ClassNotFoundException e) {
			EsslLogger.WriteLog("Essl.DbAccess.EsslDBConnection<<>>RegisterDBDrivers>>" + e.toString());
		}
	}

	private void OpenConnectionPool_HikariCP() {
		try {

			HikariConfig oConfig = new HikariConfig();

			// Hikari runs this query to validate connections, so it must be valid SQL for the
			// configured database.
			oConfig.setConnectionTestQuery("show Tables");

			oConfig.setConnectionTimeout(EsslDataFormat.GetLong(HikariCPConfiguration.GetHikariCP_ConnectionTimeout()));
			oConfig.setMaximumPoolSize(EsslDataFormat.GetInteger(HikariCPConfiguration.GetHikariCP_MaxPoolSize()));

			oConfig.setJdbcUrl(EsslDbConfiguration.GetDBUrl());
			oConfig.setUsername(EsslDbConfiguration.GetDBUserName());
			oConfig.setPassword(EsslDbConfiguration.GetDBPassword());

			// If anything above throws, this field stays null. GetConnectionFromPool and
			// CloseConnectionPool then throw NullPointerException.
			m_oConnectionPool_HikariCP = new HikariDataSource(oConfig);

		} catch (Exception e) {
			EsslLogger.WriteLog("Essl.DbAccess.EsslDBConnection<<>>OpenConnectionPool_HikariCP>>Error", e);
		}
	}

	/**
	 * The caller closes the returned connection to hand it back to the pool.
	 */
	public Connection GetConnectionFromPool() throws SQLException {
		return m_oConnectionPool_HikariCP.getConnection();
	}

	public void CloseConnectionPool() throws SQLException {
		m_oConnectionPool_HikariCP.shutdown();
	}

	/**
	 * Deregisters only drivers loaded by the current thread's context class loader. Drivers from
	 * other loaders stay registered, and deregistration errors are ignored.
	 */
	public void UnRegisterDriver() 
	{
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements()) 
        {
            Driver driver = drivers.nextElement();
            if (driver.getClass().getClassLoader() == cl) 
            {
                try 
                {
                    DriverManager.deregisterDriver(driver);
                } 
                catch (SQLException e) 
                {
                    
                }
            }
        }
    }
    
    public void SetIsValidConnection(boolean bIsValidConnection)
    {
    	m_bIsValidConnection = bIsValidConnection;
    }
    
    public boolean IsValidConnection()
    {
    	return m_bIsValidConnection;
    }



}
