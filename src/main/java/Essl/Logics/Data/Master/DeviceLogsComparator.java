/*
 * Orders device logs by employee code, and by log date among logs with the same code, so each
 * employee's entries sort together and in time order.
 */
package Essl.Logics.Data.Master;

import java.util.Comparator;

public class DeviceLogsComparator implements Comparator<DeviceLogs>
{

    @Override
    public int compare(DeviceLogs e1, DeviceLogs e2) 
    {
        if (e1.GetDeviceEmpCode().equals(e2.GetDeviceEmpCode()))
        {
            return (e1.GetLogDate().compareTo(e2.GetLogDate()));
        }
        else
        {
            return e1.GetDeviceEmpCode().compareTo(e2.GetDeviceEmpCode());
        }
    }
    
}
