/*
 * Wraps a HikariCP connection pool built from the static settings in EsslDbConfiguration and
 * HikariCPConfiguration. The constructor first loads the configured JDBC driver class and then
 * builds the pool. Errors in either step are logged, not thrown, and only a pool error clears the
 * validity flag. Callers borrow connections through GetConnectionFromPool, which throws while no
 * pool exists, and CloseConnectionPool shuts the pool and clears the same flag. UnRegisterDriver
 * works on DriverManager separately from the pool.
 */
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

public class EsslDBConnection extends EsslObject 
{
    private Connection m_oDBConnection = null;
    private BoneCP m_oConnectionPool_BoneCP = null;
    private HikariDataSource m_oConnectionPool_HikariCP = null;
    /**
     * Starts true and turns false when pool creation fails or the pool is closed; volatile, so a
     * write from one thread is seen by other threads polling IsValidConnection.
     */
    private volatile boolean m_bIsValidConnection = true;

    public EsslDBConnection()
    {
        // A missing driver class is only logged, so construction still goes on to build the pool.
        RegisterDBDrivers();
        OpenConnectionPool_HikariCP();
    }

    private void RegisterDBDrivers()
    {
        try
        {
            Class.forName(EsslDbConfiguration.GetDBDriver());
        }
        catch (ClassNotFoundException e)
        {
            EsslLogger.WriteLog("Essl.DbAccess.EsslDBConnection<<>>RegisterDBDrivers>>" + e.toString());
        }
    }

    /**
     * On any failure m_oConnectionPool_HikariCP stays null and the connection is marked not valid.
     */
    private void OpenConnectionPool_HikariCP()
    {
        try
        {
            HikariConfig oConfig = new HikariConfig();
            // HikariCP runs this query to check a connection is alive before handing it out.
            oConfig.setConnectionTestQuery("show Tables");
            // The settings arrive as trimmed strings and are converted here; any exception from
            // conversion, the setters or pool start-up lands in the catch below.
            oConfig.setConnectionTimeout(EsslDataFormat.GetLong(HikariCPConfiguration.GetHikariCP_ConnectionTimeout()));
            oConfig.setMaximumPoolSize(EsslDataFormat.GetInteger(HikariCPConfiguration.GetHikariCP_MaxPoolSize()));
            oConfig.setJdbcUrl(EsslDbConfiguration.GetDBUrl());
            oConfig.setUsername(EsslDbConfiguration.GetDBUserName());
            oConfig.setPassword(EsslDbConfiguration.GetDBPassword());
            m_oConnectionPool_HikariCP = new HikariDataSource(oConfig);
        }
        catch (Exception e)
        {
            EsslLogger.WriteLog("Essl.DbAccess.EsslDBConnection<<>>OpenConnectionPool_HikariCP>>Error", e);
            m_bIsValidConnection = false;
        }
    }

    public Connection GetConnectionFromPool() throws SQLException
    {
        if (m_oConnectionPool_HikariCP == null)
        {
            // Null means the constructor's pool step failed, so callers get an SQLException
            // instead of a NullPointerException.
            throw new SQLException("The connection pool could not be opened");
        }
        // The caller owns the returned connection and must close it to give it back to the pool.
        return m_oConnectionPool_HikariCP.getConnection();
    }

    public void CloseConnectionPool() throws SQLException
    {
        // the workers that hold this connection see it closed and stop
        m_bIsValidConnection = false;
        if (m_oConnectionPool_HikariCP != null)
        {
            // The field is not cleared here, so after a shutdown GetConnectionFromPool passes its
            // null check and goes to the shut pool.
            m_oConnectionPool_HikariCP.shutdown();
        }
    }

    public void UnRegisterDriver()
    {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while (drivers.hasMoreElements())
        {
            Driver driver = drivers.nextElement();
            // Class loaders are compared by identity, so drivers registered through any other
            // loader are left in place.
            if (driver.getClass().getClassLoader() == cl) 
            {
                // This driver was loaded by the current context ClassLoader, so deregister it: 
                try
                {
                    // A failed deregistration is ignored and the loop goes on with the remaining
                    // drivers.
                    DriverManager.deregisterDriver(driver);
                }
                catch (SQLException ex)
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
