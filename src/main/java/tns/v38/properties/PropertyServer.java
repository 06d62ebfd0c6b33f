/*
 * Keeps one attribute object per response path in a table and serves it over the Maco bus. setArgs
 * must run first. It reads -settings, loads the factory configs, applies the settings file through
 * _load and builds the alarms from the alarms.odu setting. registerHandlers ties each Request
 * subject to answerRequest and each Update subject to acceptUpdate, and also ties in the hardware
 * alarm and the two restore commands. Each of these handlers ends in _publish, which sends the
 * held object under its response path. Publishing MED or CONFIGS also reselects and publishes the
 * modem attributes from the factory config that MED names.
 */
package tns.v38.properties;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;

/**
 * The attribute store of the IDU. It holds the live attributes, answers
 * each ...Request by publishing ...Response with the object held, and
 * takes each ...Update as the new object before publishing it. The
 * initial values come from the settings file (idu.properties, or the file
 * named by -settings), whose keys are the attribute's prefix and field
 * name, such as MED.nicCardType.
 */
public class PropertyServer implements EventHandler
{
    /**
     * These are keys of the held table and the subjects published. A Request or Update subject
     * maps to one of them by its stem, so /MEDProperty/AttrRequest maps to MED.
     */
    public static final String MED = "/MEDProperty/AttrResponse";
    public static final String ALARMS = "/UI/TrevorProperty/AlarmAttrResponse";
    public static final String ODU = "/TrevorProperty/OduAttrResponse";
    private static final String APC = "/TrevorProperty/ApcAttrResponse";
    private static final String T1E1 = "/TrevorProperty/T1E1AttrResponse";
    private static final String MODEM = "/TrevorProperty/ModemAttrResponse";
    public static final String CONFIGS = "/UI/TrevorProperty/FactoryConfigsResponse";

    public static PropertyServer instance()
    {return(_instance);}

    public PropertyServer()
    {
	// The static instance is whichever server was built last, and instance() returns null before
	// any is built.
	_instance = this;
    }

    public void setArgs(String[] argv, Object[] attr)
    {
	// The loop stops one short of the end so that argv[++i] always has a value. A trailing
	// -settings with nothing after it is ignored, and the last -settings given wins.
	for(int i=0; i<argv.length-1; i++)
	{
	    if (argv[i].equals("-settings"))
	    {
		_settingsFile = argv[++i];
	    }
	}
	try
	{
	    Properties p = new Properties();
	    InputStream in = getClass().getResourceAsStream("/factoryConfigs.properties");
	    p.load(in);
	    in.close();
	    // CONFIGS is held before _load, and ALARMS after it because it reads the settings just
	    // loaded. Any exception stops the remaining steps and leaves whatever was already put.
	    _held.put(CONFIGS, new FactoryConfigCollection(p));
	    _load();
	    _held.put(ALARMS, new AlarmAttributes(_settings.getProperty("alarms.odu", "")));
	}
	catch (Exception e)
	{
	    exceptionRecovery("PropertyServer: settings not loaded: " + e);
	}
    }

    public void registerHandlers()
    {
	String[] attrs = {"/MEDProperty/Attr", "/TrevorProperty/OduAttr", "/TrevorProperty/ApcAttr",
			  "/TrevorProperty/T1E1Attr", "/TrevorProperty/ModemAttr"};
	for(int i=0; i<attrs.length; i++)
	{
	    // The alarm and factory-config paths below get a Request listener only, so this class
	    // takes no Update for them.
	    MacoMessageFactory.createListenerURL(attrs[i] + "Request", this, "answerRequest");
	    MacoMessageFactory.createListenerURL(attrs[i] + "Update", this, "acceptUpdate");
	}
	MacoMessageFactory.createListenerURL("/UI/TrevorProperty/AlarmAttrRequest", this, "answerRequest");
	MacoMessageFactory.createListenerURL("/UI/TrevorProperty/FactoryConfigsRequest", this, "answerRequest");
	MacoMessageFactory.createListenerURL("/Alarm/HWAlarm", this, "setAlarm");
	MacoMessageFactory.createListenerURL("/CMD/RestoreDefaultConfig", this, "restore");
	MacoMessageFactory.createListenerURL("/CMD/RestoreFactoryDefaults", this, "restore");
    }

    public void unregisterHandlers()
    {
    }

    public void initialize()
    {
    }

    public void exceptionRecovery(String errorMsg)
    {
	System.out.println(errorMsg);
    }

    /** The object held under its response path. */
    public Object getAttributes(String response)
    {return(_held.get(response));}

    public String getSetting(String key)
    {return(_settings.getProperty(key));}

    public void answerRequest(macoAdaptor ma)
    {
	String subject = ma.getSubject();
	// The last "Request" is used, so an earlier occurrence of the word stays in the path. For
	// example, /UI/TrevorProperty/AlarmAttrRequest becomes /UI/TrevorProperty/AlarmAttrResponse,
	// which is ALARMS.
	_publish(subject.substring(0, subject.lastIndexOf("Request")) + "Response");
    }

    public void acceptUpdate(macoAdaptor ma)
    {
	String subject = ma.getSubject();
	String response = subject.substring(0, subject.lastIndexOf("Update")) + "Response";
	// The posted object replaces the held one outright, so later readers of getAttributes see the
	// new object rather than a changed old one.
	Object o = ma.getPosting().getObject(0);
	if(o instanceof ApcAttributes)
	{
	    // the power in use starts again from the start power
	    ((ApcAttributes)o).setCurrentPower(((ApcAttributes)o).getStartPower());
	}
	_held.put(response, o);
	// Publishing MED here also republishes the modem attributes, since the selected factory config
	// may have changed.
	_publish(response);
    }

    /** Sets (Boolean true) or clears the alarm of the Integer id. */
    public void setAlarm(macoAdaptor ma)
    {
	Posting p = ma.getPosting();
	AlarmAttributes alarms = (AlarmAttributes)_held.get(ALARMS);
	// Object 0 must be an Integer id and object 1 a Boolean. The alarm is changed in place on the
	// held AlarmAttributes, and then the whole set is republished.
	alarms.getAlarmByID(((Integer)p.getObject(0)).intValue())
	      .setAlarmed(((Boolean)p.getObject(1)).booleanValue());
	_publish(ALARMS);
    }

    public void restore(macoAdaptor ma)
    {
	try
	{
	    // _load reuses the held objects, so only fields named in the settings file are reset, and
	    // values set since start for fields the file leaves out are kept. The four objects are
	    // published even when loading fails.
	    _load();
	}
	catch (Exception e)
	{
	    exceptionRecovery("PropertyServer: settings not loaded: " + e);
	}
	_publish(MED);
	_publish(ODU);
	_publish(APC);
	_publish(T1E1);
    }

    /** The modem attributes follow the factory config selected in MED. */
    private void _publish(String response)
    {
	Posting p = new Posting();
	// The posting holds one object: the held value, or null if nothing is held for that path.
	p.setLength(1);
	p.setObject(0, _held.get(response));
	Maco.getImpl().send(MacoMessageFactory.createTalkerURL(response), p);
	// The recursive call publishes MODEM, which matches neither test, so the recursion goes only
	// one level deep. If the selected config is not found, the modem attributes held stay as they
	// were and are not republished.
	if(response.equals(MED) || response.equals(CONFIGS))
	{
	    String selected = ((MEDAttributes)_held.get(MED)).getSelectedFactoryConfigString();
	    FactoryConfig fc = ((FactoryConfigCollection)_held.get(CONFIGS)).getConfig(selected);
	    if(fc != null)
	    {
		_held.put(MODEM, fc.getModemAttributes());
		_publish(MODEM);
	    }
	}
    }

    /** Sets the settings' values on the objects held, creating them the first time. */
    private void _load() throws Exception
    {
	Properties p = new Properties();
	// Each call reads the file again, so a settings file edited while running takes effect at the
	// next restore. Without -settings, the packaged idu.properties is used.
	InputStream in = (_settingsFile == null) ? getClass().getResourceAsStream("/idu.properties")
						 : new FileInputStream(_settingsFile);
	p.load(in);
	in.close();
	_settings = p;

	String[] prefixes = {"MED.", "ODU.", "APC.", "T1E1."};
	String[] responses = {MED, ODU, APC, T1E1};
	Class[] classes = {MEDAttributes.class, OduAttributes.class, ApcAttributes.class, T1E1Attributes.class};
	// Each key is checked against each prefix, and keys with no listed prefix, such as alarms.odu,
	// are skipped here.
	for(int i=0; i<prefixes.length; i++)
	{
	    Object o = _held.get(responses[i]);
	    if(o == null)
	    {
		o = classes[i].newInstance();
		_held.put(responses[i], o);
	    }
	    for(Enumeration e = p.propertyNames(); e.hasMoreElements(); )
	    {
		String key = (String)e.nextElement();
		if(key.startsWith(prefixes[i]))
		{
		    // The key names the private field, so MED.nicCardType sets _nicCardType of
		    // MEDAttributes. A key with no such field throws NoSuchFieldException and ends the
		    // load, keeping the fields set before it.
		    Field f = classes[i].getDeclaredField("_" + key.substring(prefixes[i].length()));
		    String value = p.getProperty(key).trim();
		    f.setAccessible(true);
		    // int fields parse the trimmed value, and a non-number throws. boolean fields are true
		    // only for exactly "true", so "True" or "yes" gives false. Other fields take the
		    // string itself.
		    if(f.getType() == Integer.TYPE)
		    {
			f.setInt(o, Integer.parseInt(value));
		    }
		    else if(f.getType() == Boolean.TYPE)
		    {
			f.setBoolean(o, value.equals("true"));
		    }
		    else
		    {
			f.set(o, value);
		    }
		}
	    }
	}
	ApcAttributes apc = (ApcAttributes)_held.get(APC);
	// The current power starts from the start power after every load, as acceptUpdate also does
	// for an APC update.
	apc.setCurrentPower(apc.getStartPower());
    }

    private static PropertyServer _instance;

    private String _settingsFile;
    private Properties _settings;
    /**
     * Maps each response path to its attribute object. It is a Hashtable, so single reads and
     * writes are synchronized.
     */
    private Hashtable _held = new Hashtable();
}
