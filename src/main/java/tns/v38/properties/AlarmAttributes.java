package tns.v38.properties;

import java.io.Serializable;

/**
 * The alarms of the IDU, ids 0 to 34.
 */
public class AlarmAttributes implements Serializable
{
    /** The alarms whose ids are listed in oduAlarmIds are of category "ODU". */
    AlarmAttributes(String oduAlarmIds)
    {
	String odu = "," + oduAlarmIds.replaceAll(" ", "") + ",";
	for(int i=0; i<_alarms.length; i++)
	{
	    _alarms[i] = new DefaultAlarmDataModel(odu.indexOf("," + i + ",") >= 0 ? "ODU" : "IDU");
	}
    }

    public DefaultAlarmDataModel getAlarmByID(int id)
    {return(_alarms[id]);}

    private DefaultAlarmDataModel[] _alarms = new DefaultAlarmDataModel[35];
}
