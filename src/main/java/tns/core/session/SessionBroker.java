package tns.core.session;

import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.PropertyServer;

/**
 * Changes made on behalf of a user session, through the attribute store.
 */
public class SessionBroker
{
    public static synchronized SessionBroker getInstanceOf()
    {
	if(_instance == null)
	{
	    _instance = new SessionBroker();
	}
	return(_instance);
    }

    public void setFactoryConfig(String name)
    {
	MEDAttributes med = _med();
	med.setSelectedFactoryConfigString(name);
	_sendMedAttrUpdate(med);
    }

    public void setChannel(String name)
    {
	MEDAttributes med = _med();
	med.setSelectedFactoryChannelString(name);
	_sendMedAttrUpdate(med);
    }

    public AlarmAttributes getAlarmAttributes()
    {
	return (AlarmAttributes)PropertyServer.instance().getAttributes(PropertyServer.ALARMS);
    }

    private MEDAttributes _med()
    {
	return (MEDAttributes)PropertyServer.instance().getAttributes(PropertyServer.MED);
    }

    private void _sendMedAttrUpdate(MEDAttributes med)
    {
	Posting p = new Posting();
	p.setLength(1);
	p.setObject(0, med);
	Maco.getImpl().send(MacoMessageFactory.createTalkerURL("/MEDProperty/AttrUpdate"), p);
    }

    private static SessionBroker _instance;
}
