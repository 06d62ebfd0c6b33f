package tns.core.session;

import java.util.Arrays;

import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.FactoryConfig;
import tns.v38.properties.FactoryConfigCollection;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.OduAttributes;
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

    /**
     * When the selected channel is not in the new config's list, that
     * list's first channel is selected, as the Chan line shows it.
     */
    public void setFactoryConfig(String name)
    {
	MEDAttributes med = _med();
	med.setSelectedFactoryConfigString(name);
	String[] channels = _config(name).getChannelList();
	if(Arrays.asList(channels).contains(med.getSelectedFactoryChannelString()))
	{
	    _sendMedAttrUpdate(med);
	}
	else
	{
	    setChannel(channels[0]);
	}
    }

    /** Selects the channel and tunes the ODU to its RX and TX frequencies. */
    public void setChannel(String name)
    {
	MEDAttributes med = _med();
	med.setSelectedFactoryChannelString(name);
	_sendMedAttrUpdate(med);

	FactoryConfig fc = _config(med.getSelectedFactoryConfigString());
	OduAttributes oa = (OduAttributes)((OduAttributes)PropertyServer.instance()
					    .getAttributes(PropertyServer.ODU)).clone();
	oa.setRxFreq(fc.getRxFreq(name));
	oa.setTxFreq(fc.getTxFreq(name));
	_sendAttrUpdate("/TrevorProperty/OduAttrUpdate", oa);
    }

    public AlarmAttributes getAlarmAttributes()
    {
	return (AlarmAttributes)PropertyServer.instance().getAttributes(PropertyServer.ALARMS);
    }

    private MEDAttributes _med()
    {
	return (MEDAttributes)PropertyServer.instance().getAttributes(PropertyServer.MED);
    }

    private FactoryConfig _config(String name)
    {
	return ((FactoryConfigCollection)PropertyServer.instance().getAttributes(PropertyServer.CONFIGS)).getConfig(name);
    }

    private void _sendMedAttrUpdate(MEDAttributes med)
    {
	_sendAttrUpdate("/MEDProperty/AttrUpdate", med);
    }

    private void _sendAttrUpdate(String path, Object attributes)
    {
	Posting p = new Posting();
	p.setLength(1);
	p.setObject(0, attributes);
	Maco.getImpl().send(MacoMessageFactory.createTalkerURL(path), p);
    }

    private static SessionBroker _instance;
}
