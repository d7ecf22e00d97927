/*
 * Abstract base for device-management logic that builds a ServiceManagement from the same
 * EsslDBConnection passed to EPushServerBL. The no-argument constructor leaves that
 * ServiceManagement null until SetServiceManagement is called.
 */
package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;

import beltaBex.DbAccess.EsslDBConnection;

public abstract class DeviceManagementBL extends EPushServerBL 
{
    private ServiceManagement m_oServiceManagement = null;    
    protected DeviceManagementBL(){}
    
    protected DeviceManagementBL(EsslDBConnection oEsslDBConnection)
    {
        super(oEsslDBConnection);
        SetServiceManagement(oEsslDBConnection);
    } 
    
    
    protected void SetServiceManagement(EsslDBConnection oEsslDBConnection)
    {
        m_oServiceManagement = new ServiceManagement(oEsslDBConnection);
    }
    
    protected ServiceManagement GetServiceManagement()
    {
        return m_oServiceManagement;
    }
}
