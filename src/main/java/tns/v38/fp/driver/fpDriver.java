/*
 * Drives a menu-based front panel through native screen, list and LED calls. It also keeps that
 * panel in step with remote attribute objects exchanged as Maco postings. registerHandlers creates
 * the outgoing URLs and binds response listeners; run builds every menu, requests the initial MED,
 * factory-config, alarm, APC and T1/E1 snapshots, starts the self-rearming performance poll and
 * enters the native runloop. Each response handler caches its object in a field and repaints the
 * screens that read it. The (int, String) handlers named in the menu lines edit the cached objects
 * and post them back, or send commands. Screens read several caches together, so most loaders
 * check for null.
 */
package tns.v38.fp.driver;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;

import tns.core.jutil.logger.Trace;
import tns.core.jutil.string.Fmt;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.core.session.SessionBroker;
import tns.core.session.SessionManager;
import tns.v38.adaptercard.acWriter;
import tns.v38.mdsODU.driver.oduDriver;
import tns.v38.perfmgmt.PerfMgmt;
import tns.v38.perfmgmt.PerfMgmtSample;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.ApcAttributes;
import tns.v38.properties.DefaultAlarmDataModel;
import tns.v38.properties.FactoryConfig;
import tns.v38.properties.FactoryConfigCollection;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.ModemAttributes;
import tns.v38.properties.OduAttributes;
import tns.v38.properties.T1E1Attributes;
import tns.v38.properties.exception.AttributeException;
import tns.version.ProductBranding;

/**
 * Keeps the latest constructed instance in a static field and the most recent attribute snapshots
 * in instance fields. Screen and list identifiers are plain ints shared with the native side.
 */
public class fpDriver implements Runnable, EventHandler {
	/**
	 * Allowed characters for numeric edit lines, such as cable loss and tone level; passed as the
	 * validList argument of addMenuEditLine.
	 */
	public static final String NumericCharset = "9876543210";
	/**
	 * Characters allowed in address edit lines: digits and the dot only. _validateIpAddress must
	 * therefore still check the octet count and range.
	 */
	public static final String IpCharset =  ".0123456789";
	public static final String UpperAlphaCharset =  "ABCDEFGHIJKLMNOPQRSTUVWXYZ.,";
	/**
	 * Characters allowed in the password and key-phrase edit lines.
	 */
	public static final String AlphaNumCharset =  "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/**
	 * Screen identifiers 0 to 33. The same ID is passed on every call that builds, refreshes or
	 * displays a screen, so each value must stay unique.
	 */
	private static final int ScreenRoot = 0;
	private static final int ScreenModConfig = 1;
	private static final int ScreenCurrentConfig = 2;
	private static final int ScreenRxDisplay = 3;	
	private static final int ScreenTxDisplay = 4;
	private static final int ScreenMonitorStatus = 5;
	private static final int ScreenAlarms = 6;
	private static final int ScreenRxRadioDisplay = 7;
	private static final int ScreenRxDemodDisplay = 8;
	private static final int ScreenTxRadioDisplay = 9;
	private static final int ScreenTxModDisplay = 10;
	private static final int ScreenNotImplemented = 11;
	private static final int ScreenRxStatus = 12;
	private static final int ScreenFactoryUse = 13;
	private static final int ScreenNetworkIpAddr = 14;
	private static final int ScreenNetworkParams = 15;
	private static final int ScreenLinkParams = 16;
	private static final int ScreenTxControl = 17;
	private static final int ScreenFactPassword = 18;
	private static final int ScreenBERTControl = 19;
	private static final int ScreenBERTDisplay = 20;
	private static final int ScreenSystemInfo = 21;
	private static final int ScreenT1AConfig = 22;
	private static final int ScreenT1BConfig = 23;
	private static final int ScreenWaysideChans = 24;
	private static final int ScreenAlignToneTest = 25;
	private static final int ScreenMaintenance = 26;
	private static final int ScreenNetworkMgmt = 27;
	private static final int ScreenDataSecurityConfig = 28;
	private static final int ScreenLinkRedundancy = 29;
	private static final int ScreenMainPassword = 30;
	private static final int ScreenWriteAccessPassword = 31;
	private static final int ScreenLinkParamsDisplay = 32; 
	private static final int ScreenOC3Diagnostics = 33; 

	
	/**
	 * Selection list identifiers. Selection lines name a list by ID plus an initial index, and
	 * newSelectionList rebuilds a list's entries in place.
	 */
	private static final int ListFactoryConfigs = 0;
	private static final int ListChannels = 1;
	private static final int ListTxPower = 2;
	private static final int ListEnableDisable = 3;
	private static final int ListPolarization = 4;
	private static final int ListAlignmentMode = 5;
	private static final int ListT1Mode = 6;
	private static final int ListT1LineCode = 7;
	private static final int ListT1LineBuildout = 8;
	private static final int ListT1Loopback = 9;
	private static final int ListE1LineCode = 10;
	private static final int ListE1LineBuildout = 11;
	private static final int ListE1RxSensitivity = 12;
	private static final int ListChannelType = 13;	
	private static final int ListOverairModes = 14;
	private static final int ListSTPBridgePriority = 15;
	private static final int ListDisabledOnly = 16;
	private static final int ListLRModes = 17;
	private static final int ListLRStates = 18;
	private static final int ListOutOfBandOnly = 19;
	private static final int ListOC3LoopModes = 20;

	private Trace _tr;
	/**
	 * Set by the constructor, so instance() returns the most recently constructed driver, or null
	 * before any exists.
	 */
	private static fpDriver _instance;
	
	/**
	 * Replaced by a new thread on every poll in readPerfMgmtSample; only the latest one is held.
	 */
	private Timeout _perfMgmtTimer;
	private PerfMgmt _perfMgmt;
	private PerfMgmtSample _perfMgmtSample;
	
	/**
	 * Request URLs created in registerHandlers; they stay null until that call, and run sends on
	 * them.
	 */
	private macoURL _fcRequestMsg;
	private macoURL _medRequestMsg;
	private macoURL _apcAttrRequestMsg;
	private macoURL _t1e1AttrRequestMsg;
	
	/**
	 * Update URLs; each posting carries the whole cached attribute object as element 0.
	 */
	private macoURL _oduAttrUpdateMsg;
	private macoURL _t1e1AttrUpdateMsg;
	private macoURL _medAttrUpdateMsg;
	private macoURL _apcAttrUpdateMsg;
    private macoURL _modemAttrUpdateMsg;
	private macoURL _almRequestMsg;
	
	/**
	 * Command URLs; most carry an empty posting, while BERT mode, alignment mode and the hardware
	 * alarm carry one or two objects.
	 */
	private macoURL _iduRebootMsg;
	private macoURL _iduShutdownMsg;
	private macoURL _restoreCfgMsg;
	private macoURL _restoreFactCfgMsg;
	private macoURL _oduRebootMsg;
	private macoURL _modemBERTModeMsg;
	private macoURL _modemBERTResetMsg;
	private macoURL _rohStatusMsg;
	private macoURL _snifferModeMsg;
	private macoURL _alignmentModeMsg;
    private macoURL _hwAlmMsg;

  	/**
  	 * Latest attribute snapshots from the response listeners. Each is null until its first
  	 * response arrives, which is why many loaders test for null before reading.
  	 */
  	private OduAttributes _oa;
	private T1E1Attributes _t1e1;
    private ModemAttributes _ma;
    private MEDAttributes _med;
    private ApcAttributes _apc;
	private FactoryConfigCollection _fc;
	private AlarmAttributes _alm;

	/**
	 * Maps alarm IDs (Integer keys) to the short labels shown on the alarms screen.
	 */
	private Hashtable _alarmidToString = new Hashtable();

    /**
     * Values from the most recent BERT results posting, redrawn by updateBERTScreens.
     */
    private double _cer;
    private double _ber;
    private double _ebno;
    
    /**
     * Starts at -1, so the first sample reporting any other alignment state rebuilds the Align
     * Mode line.
     */
    private int    _previousAlignmentState = -1;
    /**
     * Derived from alarm 1 in updateAlarmScreens and read by updatePerfMgmtScreens to decide
     * whether Eb/N0 is shown or reads N/A.
     */
    private boolean _modemIsLocked = false;	
	private boolean _overAirListPopulated = false;
	/**
	 * Starts at -1, so the first MED update always rebuilds the root menu and applies a read-only
	 * flag.
	 */
	private int _currentFrontPanelLockoutState = -1;
	
	/**
	 * Same order as the ListFactoryConfigs entries, so a selection index from the panel maps
	 * straight back with _configList[num].
	 */
	private String[] _configList;
	/**
	 * Same order as the ListChannels entries; chgChannel indexes it directly with the selected
	 * index.
	 */
	private String[] _channelList;

	/**
	 * Set after a correct write-access password while lockout is 1. It makes _initRootScreen build
	 * the open root menu, and activityTimeout clears it.
	 */
	private boolean _readOnlyBypassed = false;

	/**
	 * Records this object as the shared instance and fills the alarm label map before any alarm
	 * response can be shown.
	 */
	public fpDriver() {
		_instance = this;
        _tr = new Trace();
		_createIdToAlarmString();
    }

	public static fpDriver instance() {
		return _instance;
	}
	
	/**
	 * Must run before run(), because run sends on the request URLs created here; without it those
	 * fields are null. Each listener names a public method of this class taking a macoAdaptor,
	 * which receives the matching response posting.
	 */
	public void registerHandlers() { 
		_fcRequestMsg = MacoMessageFactory.createTalkerURL("/UI/TrevorProperty/FactoryConfigsRequest");
		_medRequestMsg = MacoMessageFactory.createTalkerURL("/MEDProperty/AttrRequest");
		_apcAttrRequestMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/ApcAttrRequest");
		_t1e1AttrRequestMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/T1E1AttrRequest"); 

		_almRequestMsg = MacoMessageFactory.createTalkerURL("/UI/TrevorProperty/AlarmAttrRequest");
    
 	    _iduRebootMsg = MacoMessageFactory.createTalkerURL("/UI/reboot");
	    _iduShutdownMsg = MacoMessageFactory.createTalkerURL("/UI/shutdown");
 	    _oduRebootMsg = MacoMessageFactory.createTalkerURL("/ODU/Reboot");
	    _restoreCfgMsg = MacoMessageFactory.createTalkerURL("/CMD/RestoreDefaultConfig");
 	    _restoreFactCfgMsg = MacoMessageFactory.createTalkerURL("/CMD/RestoreFactoryDefaults");
	
 	    _oduAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/OduAttrUpdate");
 	    _t1e1AttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/T1E1AttrUpdate");
 	    _apcAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/ApcAttrUpdate");
 	    _medAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/MEDProperty/AttrUpdate");
 	    _modemAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/ModemAttrUpdate");
	    
 	    _modemBERTModeMsg = MacoMessageFactory.createTalkerURL("/Modem/BERTMode");
 	    _modemBERTResetMsg = MacoMessageFactory.createTalkerURL("/Modem/BERTReset");
 	    _rohStatusMsg = MacoMessageFactory.createTalkerURL("/ROH/OnOffStatus");
 	    _snifferModeMsg = MacoMessageFactory.createTalkerURL("/SW/SnifferMode");
 	    _alignmentModeMsg = MacoMessageFactory.createTalkerURL("/AlignmentModeMsg");
 		_hwAlmMsg = MacoMessageFactory.createTalkerURL("/Alarm/HWAlarm");
		
  		MacoMessageFactory.createListenerURL("/TrevorProperty/OduAttrResponse", this, "updateOduScreens");
		MacoMessageFactory.createListenerURL("/TrevorProperty/T1E1AttrResponse", this, "updateT1E1Screens");
		MacoMessageFactory.createListenerURL("/TrevorProperty/ApcAttrResponse", this, "updateApcScreens");
		MacoMessageFactory.createListenerURL("/TrevorProperty/ModemAttrResponse", this, "updateModemScreens");
        MacoMessageFactory.createListenerURL("/MEDProperty/AttrResponse", this, "updateMedScreens");
		MacoMessageFactory.createListenerURL("/UI/TrevorProperty/FactoryConfigsResponse", this, "updateFactoryConfigs");
		MacoMessageFactory.createListenerURL("/UI/TrevorProperty/AlarmAttrResponse", this, "updateAlarmScreens");

		MacoMessageFactory.createListenerURL("/Modem/BERTMode", this, "updateBERTMode");
		MacoMessageFactory.createListenerURL("/Modem/BERTResults", this, "updateBERTScreens");

		_tr.println(_tr.isEqualTo(1),"listeners registered");
	}


	public void unregisterHandlers() {
	}

	/**
	 * Prints the given text to standard output and takes no other recovery step.
	 */
	public void exceptionRecovery(String ex) {
		System.out.println(ex);
	}
		
	public void initialize() {
	}

	/**
	 * Sets up tracing under the name fpWriter with trace level 1, so the level-1 trace lines in
	 * this class are emitted.
	 */
	public void setArgs(String[] argv, Object[] attr) {
        _tr.init("fpWriter", argv);
        _tr.setTraceLevel(1);

		Maco.getImpl();
        _tr.println(_tr.isEqualTo(1),"packNshipWriter initialized");
	}

	/**
	 * Menus are built before any request goes out, so the screens and lists exist when the
	 * responses arrive and repaint them. No ODU or modem request is sent here; those snapshots
	 * arrive only through their response listeners. The first performance poll also runs here,
	 * before control passes to the native runloop, which is the last step.
	 */
	public void run() {
		Thread.currentThread().setName("fpDriver");
	    _tr.println(_tr.isEqualTo(1), "fpDriver started");
	    
	    _initMenus();
	    // A zero-length posting is sent for each request; the URL alone identifies what is asked
	    // for.
	    Posting p = new Posting();
      	p.setLength(0);
      	Maco.getImpl().send(_medRequestMsg, p);
      	p = new Posting();
		p.setLength(0);
      	Maco.getImpl().send(_fcRequestMsg, p);
      	p = new Posting();
		p.setLength(0);
      	Maco.getImpl().send(_almRequestMsg, p);
 	    p = new Posting();
		p.setLength(0);
      	Maco.getImpl().send(_apcAttrRequestMsg, p);
 	    p = new Posting();
		p.setLength(0);
      	Maco.getImpl().send(_t1e1AttrRequestMsg, p);
        
		// _perfMgmt must be set before readPerfMgmtSample, which reads the current sample through
		// it.
		_perfMgmt = PerfMgmt.instance();
		readPerfMgmtSample();
				
		runloop();
	}

	/**
	 * IDs 11, 12 and 13 have no label. _idToAlarmString turns them into a fallback string,
	 * although updateAlarmScreens skips them anyway.
	 */
	private void _createIdToAlarmString() {
		_alarmidToString.put(new Integer(0), "Payload Offline");	
		_alarmidToString.put(new Integer(1), "Modem Unlock");
		_alarmidToString.put(new Integer(22), "Synth Unlock");
		_alarmidToString.put(new Integer(23), "Modem Comm Failure");
		_alarmidToString.put(new Integer(24), "Excessive Bcast");
		_alarmidToString.put(new Integer(25), "SW Reboot");
		_alarmidToString.put(new Integer(26), "RT Clock Adj");
		_alarmidToString.put(new Integer(27), "Payload Disconnect");
		
		_alarmidToString.put(new Integer(14), "ODU: TX LO Unlock");
		_alarmidToString.put(new Integer(15), "ODU: RX LO Unlock");
		_alarmidToString.put(new Integer(17), "ODU: Pwr Unlock");		
		_alarmidToString.put(new Integer(18), "ODU: DC Pwr Err");
		_alarmidToString.put(new Integer(19), "ODU: Comm Failure");
		_alarmidToString.put(new Integer(20), "Front Panel Active");
		_alarmidToString.put(new Integer(16), "ODU: TX Disabled");
		_alarmidToString.put(new Integer(21), "ODU: Alignment Mode");
		
		
		_alarmidToString.put(new Integer(2), "LOL SONET Clock");		
		_alarmidToString.put(new Integer(3), "RSSI Low");
		_alarmidToString.put(new Integer(4), "SNR Low");
		_alarmidToString.put(new Integer(5), "LOS SONET Fiber");
		_alarmidToString.put(new Integer(6), "Internal Temp High");
		_alarmidToString.put(new Integer(7), "Internal Temp Low");
		_alarmidToString.put(new Integer(8), "Car Freq Offset");
		_alarmidToString.put(new Integer(9), "Tx Power Max");
		_alarmidToString.put(new Integer(10), "Restart");
		_alarmidToString.put(new Integer(28), "Encryption Failure");
		_alarmidToString.put(new Integer(29), "Encryption OneWay");
		_alarmidToString.put(new Integer(30), "EEPROM Reloaded");
		_alarmidToString.put(new Integer(32), "Slave Went Active");
		_alarmidToString.put(new Integer(31), "Excessive Cable Loss");

		_alarmidToString.put(new Integer(33), "ODU Relay Problem");
		_alarmidToString.put(new Integer(34), "Slave Not Available");
	
	}
	
	/**
	 * Falls back to "Not Found" followed by the number, with no space; for example, ID 40 gives
	 * "Not Found40".
	 */
	private String _idToAlarmString(int id) {
		String alarmString = (String)_alarmidToString.get(new Integer(id));	
		if (alarmString != null) {
			return alarmString;
		} else {
			return new StringBuffer("Not Found").append(String.valueOf(id)).toString();
		} 
    }

    /**
     * Repaints from the current sample, then schedules a Timeout that calls this same method by
     * name. It must stay public and take no arguments, since Timeout looks it up with getMethod.
     * Each call creates a new thread, so the poll keeps running until a Timeout is interrupted.
     */
    public void readPerfMgmtSample() {		
		updatePerfMgmtScreens();
		// poll slowly while alignment is off, faster while aligning
		_perfMgmtTimer = new fpDriver.Timeout(this, this, "readPerfMgmtSample", 
							(_perfMgmt.getCurrentSample().alignmentState == 0) ? 10000 : 2000); 
		// The delay uses the same sample's alignment state: 0 gives 10000 ms, and any other state
		// gives 2000 ms.
		_perfMgmtTimer.start();
	} 

   			
	/**
	 * Fixed selection lists are filled first, then the screens that refer to them.
	 * ListFactoryConfigs, ListChannels, ListTxPower and ListOverairModes are filled later from
	 * received data. ListAlignmentMode is rebuilt by updateODU handling once ODU data arrives.
	 */
	private void _initMenus() {
		// In this list, index 0 means On and index 1 means Off. Handlers such as chgTxState and
		// chgOduRssi treat 0 as enabled for that reason.
		newSelectionList(ListEnableDisable); 
		addSelectionListElement(ListEnableDisable, "On"); 
		addSelectionListElement(ListEnableDisable, "Off"); 

		newSelectionList(ListPolarization);
		addSelectionListElement(ListPolarization, "TX Vert"); 
		addSelectionListElement(ListPolarization, "TX Horiz"); 

		newSelectionList(ListAlignmentMode);
    	addSelectionListElement(ListAlignmentMode, "Off"); 
    	addSelectionListElement(ListAlignmentMode, "Coarse"); 
    	addSelectionListElement(ListAlignmentMode, "Fine"); 

		newSelectionList(ListT1Mode);
    	addSelectionListElement(ListT1Mode, "Normal"); 
    	addSelectionListElement(ListT1Mode, "PRBS"); 
    	addSelectionListElement(ListT1Mode, "AIS"); 
    	addSelectionListElement(ListT1Mode, "Disabled"); 

		newSelectionList(ListT1LineCode);
    	addSelectionListElement(ListT1LineCode, "B8ZS"); 
    	addSelectionListElement(ListT1LineCode, "AMI"); 

		newSelectionList(ListE1LineCode);
    	addSelectionListElement(ListE1LineCode, "HDB3"); 
    	addSelectionListElement(ListE1LineCode, "AMI"); 

		newSelectionList(ListT1LineBuildout);
    	addSelectionListElement(ListT1LineBuildout, "0-125"); 
		addSelectionListElement(ListT1LineBuildout, "125-250"); 
		addSelectionListElement(ListT1LineBuildout, "250-400"); 
		addSelectionListElement(ListT1LineBuildout, "400-525"); 
		addSelectionListElement(ListT1LineBuildout, "525-655"); 

		newSelectionList(ListE1LineBuildout);
    	addSelectionListElement(ListE1LineBuildout, "75 Ohm");
		addSelectionListElement(ListE1LineBuildout, "120 Ohm");

		newSelectionList(ListT1Loopback);
    	addSelectionListElement(ListT1Loopback, "Off"); 
    	addSelectionListElement(ListT1Loopback, "Near"); 
    	addSelectionListElement(ListT1Loopback, "Far"); 

		newSelectionList(ListE1RxSensitivity);
    	addSelectionListElement(ListE1RxSensitivity, "Short Haul");
		addSelectionListElement(ListE1RxSensitivity, "Long Haul");

		newSelectionList(ListChannelType);
    	addSelectionListElement(ListChannelType, "T1");
		addSelectionListElement(ListChannelType, "E1");

		newSelectionList(ListSTPBridgePriority);
    	addSelectionListElement(ListSTPBridgePriority, "Normal");
		addSelectionListElement(ListSTPBridgePriority, "Root");
		addSelectionListElement(ListSTPBridgePriority, "Backup");

		newSelectionList(ListDisabledOnly);
    	addSelectionListElement(ListDisabledOnly, "Off");
		addSelectionListElement(ListDisabledOnly, "Off");
		
		newSelectionList(ListLRModes);
    	addSelectionListElement(ListLRModes, "Disabled");
		addSelectionListElement(ListLRModes, "Master");
		addSelectionListElement(ListLRModes, "Slave");

		newSelectionList(ListLRStates);
    	addSelectionListElement(ListLRStates, "Active");
		addSelectionListElement(ListLRStates, "Standby");
		
  	    newSelectionList(ListOC3LoopModes);
    	addSelectionListElement(ListOC3LoopModes, "Off"); 
    	addSelectionListElement(ListOC3LoopModes, "Near"); 
    	addSelectionListElement(ListOC3LoopModes, "Far"); 
		
    	// While no MED snapshot is held, this builds the open root menu; updateMedScreens rebuilds
    	// it once the lockout state is known.
    	_initRootScreen(); 
        initMenu(ScreenModConfig, "Modify Config"); 
		addMenuCommandLine(   ScreenModConfig, 1, "Link Params", "goto",  ScreenLinkParams);
		addMenuCommandLine(   ScreenModConfig, 2, "TX Control", "goto",  ScreenTxControl);
		addMenuCommandLine(   ScreenModConfig, 3, "Wayside Channels", "goto",  ScreenWaysideChans);
		addMenuCommandLine(   ScreenModConfig, 4, "Network IP Addrs","goto",  ScreenNetworkIpAddr); 
		addMenuCommandLine(   ScreenModConfig, 5, "Network Mgmt","goto",  ScreenNetworkMgmt);
		addMenuCommandLine(   ScreenModConfig, 6, "Link Redundancy","goto",  ScreenLinkRedundancy);
		
		
		initMenu(ScreenLinkParams, "Link Parameters");

  		initScreen(ScreenLinkParamsDisplay); 
  		addScreenRow(ScreenLinkParamsDisplay, 0, "  Link Parameters"); 
		
		// With no snapshots yet, this draws Mode and Chan at index 0 and shows polarization as
		// External, because polarizationFixed defaults to true.
		_loadLinkParamsScreen();
		  
		initMenu(ScreenTxControl, "TX Control");
		// Before ODU and APC data arrive, this draws Transmitter Off, transmit power index 0 and
		// Power Control Off.
		_loadTxControlScreen();
		_loadApcControlScreen();

		initMenu(ScreenWaysideChans, "Wayside Channels");
		addMenuCommandLine(   ScreenWaysideChans, 2, "A-Channel", "goto",  ScreenT1AConfig);
		addMenuCommandLine(   ScreenWaysideChans, 3, "B-Channel", "goto",  ScreenT1BConfig);
		
		initMenu( ScreenT1AConfig, "A-Channel Config");
		initMenu( ScreenT1BConfig, "B-Channel Config");
		// Does nothing until a T1/E1 snapshot is held; updateT1E1Screens calls it again on each
		// response.
		_loadT1Screens();
		
		// The Link Redundancy, Data Security and Network Mgmt menus start with only a title;
		// updateMedScreens adds their lines.
		initMenu(ScreenLinkRedundancy, "Link Redundancy");
		
		initMenu(ScreenDataSecurityConfig, "Data Security");
		
		initMenu(ScreenCurrentConfig, "Display Config"); 
		addMenuCommandLine(  ScreenCurrentConfig, 1, "System Info", "goto",  ScreenSystemInfo);
		addMenuCommandLine(  ScreenCurrentConfig, 2, "Receiver", "goto",  ScreenRxDisplay);
		addMenuCommandLine(  ScreenCurrentConfig, 3, "Transmitter", "goto",  ScreenTxDisplay);
		addMenuCommandLine(  ScreenCurrentConfig, 4, "Network Params", "goto",  ScreenNetworkParams);
		
		initMenu(ScreenRxDisplay, "Display RX Config"); 
		addMenuCommandLine(   ScreenRxDisplay, 1, "Radio", "goto",  ScreenRxRadioDisplay); 
		addMenuCommandLine(   ScreenRxDisplay, 2, "Demod/Decoder", "goto",  ScreenRxDemodDisplay); 

		initMenu( ScreenTxDisplay, "Display TX Config"); 
		addMenuCommandLine(   ScreenTxDisplay, 1, "Radio", "goto",  ScreenTxRadioDisplay);
		addMenuCommandLine(   ScreenTxDisplay, 2, "Mod/Codec", "goto",  ScreenTxModDisplay); 
	
		initMenu( ScreenMonitorStatus, "Monitor Status");
    	addMenuCommandLine(  ScreenMonitorStatus, 1, "Display RX Status", "goto",  ScreenRxStatus); 
    	addMenuCommandLine(  ScreenMonitorStatus, 2, "Display Cur Alarms", "goto",  ScreenAlarms); 

		initScreen(  ScreenAlarms); 
		addScreenRow(  ScreenAlarms, 0, "No Alarms"); 
		
		initScreen(  ScreenRxRadioDisplay); 
		addScreenRow(  ScreenRxRadioDisplay, 0, "RX Radio Params"); 
		
		initScreen(  ScreenTxRadioDisplay); 
		addScreenRow(  ScreenTxRadioDisplay, 0, "TX Radio Params"); 
		
		initScreen(  ScreenRxDemodDisplay); 
		addScreenRow(  ScreenRxDemodDisplay, 0, "Demod/Decoder"); 
		
		initScreen(  ScreenTxModDisplay); 
		addScreenRow(  ScreenTxModDisplay, 0, "Mod/Codec"); 
		
		initScreen(  ScreenNotImplemented); 
		addScreenRow(  ScreenNotImplemented, 1, "Not Implemented"); 
		
		initScreen(  ScreenRxStatus); 
		addScreenRow(  ScreenRxStatus, 0, "RX Status");
		
		initMenu(  ScreenFactPassword, "Enter Password"); 
        // Six-character field starting as six blanks; validateFactPW receives the typed text.
        addMenuEditLine(  ScreenFactPassword, 1, "PW", 6, "      ", AlphaNumCharset, "validateFactPW"); 
		
        initMenu(  ScreenFactoryUse, "Factory Use"); 
		addMenuCommandLine(   ScreenFactoryUse, 1, "BERT", "goto",  ScreenBERTControl); 
        addMenuCommandLine(    ScreenFactoryUse, 2, "Restore Fact Cfg", "factRestoreCfg", 0);
		// Initial selection 1 shows Off; snifferMode maps index 0 to setSnifferMode(1).
		addMenuSelectionLine( ScreenFactoryUse, 3, "Sniffer (U57)", ListEnableDisable, 1, "snifferMode");
        addMenuCommandLine(    ScreenFactoryUse, 4, "Align Tone Test", "goto",  ScreenAlignToneTest);
	
		initMenu( ScreenBERTControl, "BERT"); 
		addMenuSelectionLine(  ScreenBERTControl, 1, "BERT Mode", ListEnableDisable, 
				1, "chgBERTState"); 
		addMenuCommandLine(    ScreenBERTControl, 2, "Clear Counters", "clearBERT", 0);
		addMenuCommandLine(   ScreenBERTControl, 3, "Display Results", "goto",  ScreenBERTDisplay); 
		
		initBERTDisplayScreen();
		
		initMenu( ScreenNetworkIpAddr, "Network IP Addrs"); 
		addMenuCommandLine( ScreenNetworkIpAddr, 1, "Save Changes", "sendMedUpdates", 0);
		
		initScreen(  ScreenNetworkParams); 
		addScreenRow(  ScreenNetworkParams, 0, "Network Params"); 
		addScreenRow(  ScreenNetworkParams, 1, "Local IP Address = ");
		addScreenRow(  ScreenNetworkParams, 3, "Subnet Mask = "); 
		addScreenRow(  ScreenNetworkParams, 5, "Gateway Addr = "); 
		addScreenRow(  ScreenNetworkParams, 7, "Far End IP = "); 
		addScreenRow(  ScreenNetworkParams, 9, "Spanning Tree = "); 
		addScreenRow(  ScreenNetworkParams, 11, "STP Priority = "); 
		
		initScreen(  ScreenSystemInfo); 
		addScreenRow(  ScreenSystemInfo, 0, "System Information"); 

		initMenu(  ScreenAlignToneTest, "Align Tone Test");
		addMenuSelectionLine(  ScreenAlignToneTest, 1, "Align Tone", ListEnableDisable, 1, "alignToneEnable");
		// Two-character numeric field starting at 50. chgToneLevel parses the text itself and
		// ignores the index argument.
		addMenuEditLine( ScreenAlignToneTest, 2, "Level", 2, "50", NumericCharset, "chgToneLevel");
		
		initMenu(  ScreenMaintenance, "Maintenance");
		addMenuCommandLine(  ScreenMaintenance, 1, "Shutdown IDU", "shutdownIdu", 0);
		addMenuCommandLine(  ScreenMaintenance, 2, "Reboot IDU", "rebootIdu", 0);
		addMenuCommandLine(  ScreenMaintenance, 3, "Reboot ODU", "rebootOdu", 0);
		addMenuCommandLine(  ScreenMaintenance, 4, "Restore Dflt Cfg", "restoreCfg", 0);
		
		initMenu(  ScreenNetworkMgmt, "Network Mgmt");
		
		// Titled with the product name. It is set as its own previous screen and is shown while
		// lockout is 2, until validateMainPW accepts a password.
		initMenu(  	ScreenMainPassword, ProductBranding.instance().ProductName());
		addMenuEditLine(  	ScreenMainPassword, 2, "Password", 6, "      ", AlphaNumCharset, "validateMainPW"); 
		setPrevScreen(  	ScreenMainPassword,  ScreenMainPassword);
		
		
		initMenu(  	ScreenWriteAccessPassword, "Unrestricted Acc");
		addMenuEditLine(  	ScreenWriteAccessPassword, 1, "Password", 6, "      ", AlphaNumCharset, "validateWritePW"); 


	}



	/**
	 * The full root menu: Maintenance, plus Factory Use behind the factory password screen.
	 */
	private void _initRootScreenOpen() {
    	initMenu( ScreenRoot, ProductBranding.instance().ProductName());
    	addMenuCommandLine(   ScreenRoot, 1, "Modify Config", "goto",  ScreenModConfig); 
    	addMenuCommandLine(   ScreenRoot, 2, "Display Config", "goto",  ScreenCurrentConfig);
   		addMenuCommandLine(   ScreenRoot, 3, "Monitor Status", "goto", ScreenMonitorStatus); 
		addMenuCommandLine(   ScreenRoot, 4, "Maintenance", "goto", ScreenMaintenance); 
		addMenuCommandLine(   ScreenRoot, 5, "Factory Use", "goto", ScreenFactPassword); 
	}
	
	/**
	 * Read-only root menu: Maintenance and Factory Use are replaced by the Unrestricted Acc
	 * password entry.
	 */
	private void _initRootScreenReadOnly() {
    	initMenu( ScreenRoot, ProductBranding.instance().ProductName());
    	addMenuCommandLine(   ScreenRoot, 1, "Modify Config", "goto",  ScreenModConfig); 
    	addMenuCommandLine(   ScreenRoot, 2, "Display Config", "goto",  ScreenCurrentConfig);
   		addMenuCommandLine(   ScreenRoot, 3, "Monitor Status", "goto", ScreenMonitorStatus); 
		addMenuCommandLine(   ScreenRoot, 4, "Unrestricted Acc", "goto", ScreenWriteAccessPassword); 
	}
	

	
	
	/**
	 * Lockout 0 and 2 both get the open menu; under 2 the main password screen gates access
	 * instead. Lockout 1 gets the read-only menu unless it has been bypassed. Any other lockout
	 * value leaves the root screen as it was.
	 */
	private void _initRootScreen() {
		if (_med == null) {
			_initRootScreenOpen();
		} else {
			System.out.println(new StringBuffer("Lockout state = ").append(_med.getFrontPanelLockout()).toString());
			switch(_med.getFrontPanelLockout()) {
				case 0:
					_initRootScreenOpen();
					break;
				case 1:
					if (_readOnlyBypassed) {
						_initRootScreenOpen();
					} else {
						_initRootScreenReadOnly();
					}
					break;
				case 2:
					_initRootScreenOpen();
					break;
			}
		}
	}
	
	/**
	 * Resets the BERT results screen to its header only, dropping any result rows.
	 */
	private void initBERTDisplayScreen() {
		initScreen(  ScreenBERTDisplay); 
		addScreenRow(  ScreenBERTDisplay, 0, "    BERT Results"); 	
	}
	

    /**
     * Only caches the object when no MED snapshot exists yet. The screens are redrawn on the next
     * ODU response received after MED data is present.
     */
    public void updateOduScreens(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get ODU Attributes changes");
	    _oa = (OduAttributes) p.getObject(0);       
		if (_med != null) {
			updateOduScreens();
		}		
	}

    /**
     * Wayside screens and the NMS traffic list both depend on T1/E1 mode, so both are rebuilt.
     */
    public void updateT1E1Screens(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get T1E1 Attributes changes");
	    _t1e1 = (T1E1Attributes) p.getObject(0);       
		_loadT1Screens();
		_updateNetMgmtOverAirModes();
    }

    public void updateApcScreens(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get APC Attributes changes");
	    _apc = (ApcAttributes) p.getObject(0);       
		updateApcScreens();
    }
	
	public void updateModemScreens(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get ODU Attributes changes");
	    _ma = (ModemAttributes) p.getObject(0);       
		updateModemScreens();		
	}

	
	/**
	 * The channel list is built before the config list. updateMedScreens then selects the Mode
	 * entry from the new _configList, and _loadLinkParamsScreen can rely on _channelList being set
	 * whenever _configList is.
	 */
	public void updateFactoryConfigs(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get FactoryConfigs");
	    _fc = (FactoryConfigCollection) p.getObject(0);
		_updateChannelList();
		updateFactoryConfigs();
		updateMedScreens();
	}

	/**
	 * Wayside screens are reloaded too, because which channels show as Disabled depends on NIC
	 * type and over-air OAM type.
	 */
	public void updateMedScreens(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get MED Attributes changes");
	    _med = (MEDAttributes) p.getObject(0); 
		updateMedScreens();
		_loadT1Screens();
	}
	
	public void updateAlarmScreens(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get Alarm Attributes changes");
	    _alm = (AlarmAttributes) p.getObject(0); 
		updateAlarmScreens();
	}

	/**
	 * The posting carries an Integer mode. Mode 0 also clears old result rows. The selection index
	 * is the inverse of chgBERTState: mode 1 gives index 0 (On), and any other mode gives index 1
	 * (Off).
	 */
	public void updateBERTMode(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get BERT Mode");
	    int mode = ((Integer)p.getObject(0)).intValue();
		if (mode == 0) {
			initBERTDisplayScreen();
		} 
		addMenuSelectionLine(  ScreenBERTControl, 1, "BERT Mode", ListEnableDisable, 
				((mode == 1) ? 0 : 1), "chgBERTState"); 
		updateScreen(  ScreenBERTControl);
	}


	/**
	 * Element order in the posting is CER, BER, then Eb/N0, each a Double.
	 */
	public void updateBERTScreens(macoAdaptor ma) {
		Posting p = ma.getPosting();
		_tr.println(_tr.isEqualTo(1), "Get BERT Results");
	    _cer = ((Double)p.getObject(0)).doubleValue();
	    _ber = ((Double)p.getObject(1)).doubleValue();
	    _ebno = ((Double)p.getObject(2)).doubleValue();
		updateBERTScreens();
	}



	/**
	 * Rows 1 to 3 are rewritten under the header kept at row 0, using printf-style patterns from
	 * Fmt.
	 */
	public void updateBERTScreens() {
		addScreenRow(  ScreenBERTDisplay, 1, Fmt.sprint("   BER = %1.2e", _ber)); 
		addScreenRow(  ScreenBERTDisplay, 2, Fmt.sprint("   CER = %1.2e", _cer)); 
		addScreenRow(  ScreenBERTDisplay, 3, Fmt.sprint(" Eb/N0 = %2.2f", _ebno)); 
		
		updateScreen(  ScreenBERTDisplay); 
	}




	/**
	 * The ODU RSSI row is written only once ODU data is held, and shows N/A when ODU RSSI
	 * reporting is off. Eb/N0 is shown only while the last alarm snapshot had Modem Unlock clear.
	 */
	public void updatePerfMgmtScreens() {
		PerfMgmtSample pms = _perfMgmt.getCurrentSample();
		
		addScreenRow(  ScreenRxStatus, 1,
				Fmt.sprint("IDU RSSI = %2.2f", pms.acRssi));
		if (_oa != null) {
			if (_oa.getReportOduRssi()) {
		   		addScreenRow(  ScreenRxStatus, 2,
					Fmt.sprint("ODU RSSI = %2.2f", pms.oduRssi));
			} else {
				addScreenRow(  ScreenRxStatus, 2,"ODU RSSI =  N/A");
			}
		}		
		if (_modemIsLocked) {
			addScreenRow(  ScreenRxStatus, 3,
				Fmt.sprint("Eb/N0    =  %2.2f", pms.dmmEbno));
		} else {
			addScreenRow(  ScreenRxStatus, 3,"Eb/N0    =  N/A");
		}

			
		updateScreen(  ScreenRxStatus);
		
		// Rewriting the selection line resets what the panel shows, so it is rebuilt only when the
		// state changes, not on every poll.
		if (pms.alignmentState != _previousAlignmentState) {
			_previousAlignmentState = pms.alignmentState;
			addMenuSelectionLine(  ScreenTxControl, 2, "Align Mode", ListAlignmentMode, 
				pms.alignmentState, "chgAlignmentState");
			updateScreen(  ScreenTxControl);
		}
			
		addScreenRow(  ScreenSystemInfo, 1, 
			new StringBuffer("Up: ").append(pms.uptimeString).toString());
		updateScreen(  ScreenSystemInfo);
	}



	/**
	 * Called only after _apc has been assigned. The Transmit Pwr and Power Control lines are
	 * refreshed, and the TX radio display rows 2 and 4 are rewritten.
	 */
	public void updateApcScreens() {
		_loadApcControlScreen();
		updateScreen(  ScreenTxRadioDisplay);
		String state = "Off";
			
		if (_apc.isActive()) {
			state = "On";
		}		
		addScreenRow(  ScreenTxRadioDisplay, 2, new StringBuffer("Power    = +").append(_apc.getCurrentPower()).toString());
		addScreenRow(  ScreenTxRadioDisplay, 4, new StringBuffer("Pwr Ctrl = ").append(state).toString());
		updateScreen(  ScreenTxRadioDisplay);
		
	}

	/**
	 * Requires _oa to be set. The transmit power list gets one entry per dBm from min to max
	 * inclusive; for example, min 10 and max 23 give 14 entries, "+10" through "+23". Index i
	 * therefore means power min+i, which _loadApcControlScreen and chgStartPower rely on.
	 */
	public void updateOduScreens() {
		addScreenRow(  ScreenRxRadioDisplay, 1, new StringBuffer("Freq     = ").append(_oa.getRxFreq()).toString());
		updateScreen(  ScreenRxRadioDisplay);
		String state = "Off";
			
		if (_oa.getTxEnabled()) {
			state = "On";
		}		
		addScreenRow(  ScreenTxRadioDisplay, 1, new StringBuffer("TX State = ").append(state).toString());
		addScreenRow(  ScreenTxRadioDisplay, 3, new StringBuffer("Freq     = ").append(_oa.getTxFreq()).toString());
		updateScreen(  ScreenTxRadioDisplay);
		
		// The list is rebuilt before the loaders below, so the Transmit Pwr line refers to the new
		// entries.
		newSelectionList(ListTxPower);
		for (int i=_oa.getMinRfPower(); i<=_oa.getMaxRfPower(); i++) {
			addSelectionListElement(ListTxPower, new StringBuffer("+").append(Integer.toString(i)).toString());
		}
			
		_loadLinkParamsScreen();
		_loadTxControlScreen();
		_loadApcControlScreen();
		
		addScreenRow(  ScreenSystemInfo, 10, "--- ODU ---"); 
		addScreenRow(  ScreenSystemInfo, 11, new StringBuffer("Model ").append(_oa.getModel()).toString()); 
		 addScreenRow(  ScreenSystemInfo, 12, new StringBuffer("Ser # ").append(_oa.getSerNum()).toString());
		addScreenRow(  ScreenSystemInfo, 13,  new StringBuffer("SW ver ").append(_oa.getSwVersion()).toString());
		updateScreen(  ScreenSystemInfo);

		/* Set up selection list for alignment.  Diplexer equipped or not. */
		newSelectionList(ListAlignmentMode);
		addSelectionListElement(ListAlignmentMode, "Off"); 
		if (_oa.getDiplexerEquipped()) {
			addSelectionListElement(ListAlignmentMode, "On"); 
		} else {
			addSelectionListElement(ListAlignmentMode, "Coarse"); 
			addSelectionListElement(ListAlignmentMode, "Fine");
		}

	}


	/**
	 * Needs factory configs, MED and modem data together. Bandwidth comes from the factory config
	 * currently selected in MED; modulation and coding come from the modem snapshot.
	 */
	public void updateModemScreens() {
		if (_fc != null && _med != null) {	
			addScreenRow(  ScreenRxDemodDisplay, 1, new StringBuffer("Bandwidth  ").append(_fc.getConfig(_med.getSelectedFactoryConfigString()).getBandwidth()).toString());
			addScreenRow(  ScreenRxDemodDisplay, 2, new StringBuffer("Modulation ").append(_ma.getRxModulationString()).toString());
			addScreenRow(  ScreenRxDemodDisplay, 3, new StringBuffer("Coding     ").append(_ma.getRxCodeRateString()).toString());
			updateScreen(  ScreenRxDemodDisplay);
			

			addScreenRow(  ScreenTxModDisplay, 1, new StringBuffer("Bandwidth  ").append(_fc.getConfig(_med.getSelectedFactoryConfigString()).getBandwidth()).toString()); 
			addScreenRow(  ScreenTxModDisplay, 2, new StringBuffer("Modulation ").append(_ma.getTxModulationString()).toString());
			addScreenRow(  ScreenTxModDisplay, 3, new StringBuffer("Coding     ").append(_ma.getTxCodeRateString()).toString());
			updateScreen(  ScreenTxModDisplay);
		}
	}

			

	/**
	 * List entries follow _configList order, so a selection index maps back to a config name. A
	 * config name of "Unknown" shows as N/A; otherwise the row reads name, comma, revision.
	 */
	public void updateFactoryConfigs() {	
		newSelectionList(ListFactoryConfigs);
		_configList = _fc.getConfigList();
		for (int i=0; i<_configList.length; i++) {
			addSelectionListElement(ListFactoryConfigs, _configList[i]); 
		}
		updateScreen(  ScreenLinkParams);
		String info;

		if (_fc.getConfigName().equals("Unknown")) {
			info = "N/A";
		}
		else {
			info = new StringBuffer(_fc.getConfigName()).append(", ").append(_fc.getConfigRev()).toString();
		}
		
		addScreenRow(  ScreenSystemInfo, 6, new StringBuffer("Cfg ").append(info).toString());
		updateScreen(  ScreenSystemInfo);
		_loadLinkParamsScreen();
	}

	
	/**
	 * Reads the selected config and channel from _med, so MED data is used here. initialChannel
	 * keeps the last matching entry, because the loop does not break, and stays 0 when nothing
	 * matches.
	 */
	private void _updateChannelList() {
		if (_fc != null) {
			newSelectionList(ListChannels);
			FactoryConfig fc = _fc.getConfig(_med.getSelectedFactoryConfigString());
			int initialChannel = 0;
			_channelList = fc.getChannelList();
			for (int i=0; i<_channelList.length; i++) {
				addSelectionListElement(ListChannels, _channelList[i]); 
				if (_med.getSelectedFactoryChannelString().equals(_channelList[i]) ) {
					initialChannel = i;
				}
			}
			addMenuSelectionLine(  ScreenLinkParams, 2, "Chan", ListChannels, 
				initialChannel, "chgChannel");
		}
	}

	
	/**
	 * Mode selects the first matching config, or index 0 when none match. The rest of the method
	 * redraws every MED-driven screen, then rebuilds the root menu only when the lockout state has
	 * changed.
	 */
	public void updateMedScreens() {
		if (_configList != null) {
			int config = 0;
			for (int i=0; i<_configList.length; i++) {
				if (_med.getSelectedFactoryConfigString().equals(_configList[i])) {
					config = i;
					break;
				}
			}

			addMenuSelectionLine(  ScreenLinkParams, 1, "Mode", ListFactoryConfigs, config, "chgMode");
			_updateChannelList();
			updateScreen(  ScreenLinkParams);
		}
		
		if (_med.getNicCardType() != 1 && acWriter.instance().fpgaGetMajorVersion() > 0) {
			addMenuCommandLine(    ScreenModConfig, 7, "Data Security", "goto",  ScreenDataSecurityConfig);
			updateScreen( ScreenModConfig);
			addMenuSelectionLine(   ScreenDataSecurityConfig, 1, "Encryption", ListEnableDisable, 
																_med.getEncryptionFlag(), "chgEncState"); 
			addMenuEditLine(   ScreenDataSecurityConfig, 2, "Key Phrase", 4, _med.getInitKeyPhrase(), AlphaNumCharset, "chgKeyPhrase"); 
			updateScreen( ScreenDataSecurityConfig);
		}
		
		// Edit lines show the cached values. Edits change only the cache until Save Changes sends
		// it.
		addMenuEditLine(   ScreenNetworkIpAddr, 2, "IP", 15, _med.getIpAddressProperty(), IpCharset, "chgIpAddr");
		addMenuEditLine(   ScreenNetworkIpAddr, 3, "NM", 15, _med.getSubnetMask(), IpCharset, "chgNetmask");
		addMenuEditLine(   ScreenNetworkIpAddr, 4, "GW", 15, _med.getGatewayIpAddress(), IpCharset, "chgGateway");
		addMenuEditLine(   ScreenNetworkIpAddr, 5, "NT", 15, _med.getNTPAddress(), IpCharset, "chgNTP");
		updateScreen(  ScreenNetworkIpAddr);
		
		_updateNetMgmtOverAirModes();
		int stpState = 1;
		String stpStateString = "Disabled";

		if (_med.getSTPEnabled()) {
			stpState = 0;
			stpStateString = "Enabled";
		}
		
		// STP can only be changed while NMS traffic is out-of-band
		if (_med.getOverAirOamType() != 0) {
			addMenuSelectionLine(   ScreenNetworkMgmt, 2, "STP", ListDisabledOnly, stpState, "stpStateOff");
		} else {
			addMenuSelectionLine(   ScreenNetworkMgmt, 2, "STP", ListEnableDisable, stpState, "chgSTPState");
		}
		
		int prioIndex;
		String prioString;
		
		// Maps bridge priority to list index and label: 32768 gives 0 (Normal), 32000 gives 1
		// (Root), 32500 gives 2 (Backup), and any other value shows as Normal. chgSTPPrio maps the
		// other way.
		switch(_med.getSTPBridgePriority()) {
			case 32768:
				prioIndex = 0;
				prioString = "Normal";
				break;
			case 32000:
				prioIndex = 1;
				prioString = "Root";
				break;
			case 32500:
				prioIndex = 2;
				prioString = "Backup";
				break;
			default:
				prioIndex = 0;
				prioString = "Normal";
				break;
		}
		
		addMenuSelectionLine(   ScreenNetworkMgmt, 3, "STP Prio", ListSTPBridgePriority, prioIndex, "chgSTPPrio");
		updateScreen(  ScreenNetworkMgmt);
	
		addScreenRow(  ScreenNetworkParams, 2, 
			new StringBuffer("   ").append(_med.getIpAddressProperty()).toString());
		addScreenRow(  ScreenNetworkParams, 4, 
			new StringBuffer("   ").append(_med.getSubnetMask()).toString());
		addScreenRow(  ScreenNetworkParams, 6, 
			new StringBuffer("   ").append(_med.getGatewayIpAddress()).toString());	
		addScreenRow(  ScreenNetworkParams, 8, 
			new StringBuffer("   ").append(_med.getIpAddressFar()).toString());	
		addScreenRow(  ScreenNetworkParams, 10, 
			new StringBuffer("   ").append(stpStateString).toString());	
		addScreenRow(  ScreenNetworkParams, 12, 
			new StringBuffer("   ").append(prioString).toString());			
			
		addScreenRow(  ScreenSystemInfo, 2, "--- IDU ---"); 
		addScreenRow(  ScreenSystemInfo, 3, new StringBuffer("Pt # ").append(_med.getPartNumber()).toString());
		addScreenRow(  ScreenSystemInfo, 4, new StringBuffer("Ser #  ").append(_med.getSerialNumber()).toString());
		addScreenRow(  ScreenSystemInfo, 5, 
						new StringBuffer("SW ver ")
						.append(_med.getSystemSwVersion())
						.append("/")
						.append(_med.getApplicationSwVersion())
						.toString());
		addScreenRow(  ScreenSystemInfo, 7, "--- Modem ---");
		addScreenRow(  ScreenSystemInfo, 8, new StringBuffer("SW ver ").append(_med.getModemSwVersion()).toString());
		addScreenRow(  ScreenSystemInfo, 9, new StringBuffer("HW ver ").append(_med.getModemHwVersion()).toString());
		updateScreen(  ScreenSystemInfo);
	
		// Mode 1 (Master, by list order) makes the partner address and link state editable. Mode 0
		// blanks rows 2 and 3, and any other mode shows them read-only.
		addMenuSelectionLine(   ScreenLinkRedundancy, 1, "LR Mode", ListLRModes, _med.getLinkRedundancyMode(), "chgLRMode");
		String partner = "Mstr";
		if (_med.getLinkRedundancyMode() == 1) {
			addMenuEditLine(   ScreenLinkRedundancy, 2, "Slv", 15, _med.getLinkRedundancyPartner(), IpCharset, "chgLRPartner");
			int linkState = 1;
			if (_med.getLinkRedundancyActive()) {
				linkState = 0;
			}
			
			addMenuSelectionLine(   ScreenLinkRedundancy, 3, "Link State", ListLRStates, linkState, "chgLRState");
		} else if (_med.getLinkRedundancyMode() == 0) {
			addScreenRow(  ScreenLinkRedundancy, 2, " ");
			addScreenRow(  ScreenLinkRedundancy, 3, " ");
		} else {
			addScreenRow(  ScreenLinkRedundancy, 2, new StringBuffer(" Mstr: ").append(_med.getLinkRedundancyPartner()).toString());
			String state = " Link State: Standby";
			if (_med.getLinkRedundancyActive()) {
				state = " Link State: Active";
			}
			addScreenRow(  ScreenLinkRedundancy, 3,state);
		}
		updateScreen(  ScreenLinkRedundancy);
		
		addScreenRow(  ScreenMainPassword, 1,
			new StringBuffer("   ").append(_med.getIpAddressProperty()).toString());
		updateScreen(  ScreenMainPassword);
		
		// Runs only on a change, so repeated MED updates with the same lockout do not pull the
		// user back to the root or password screen. Lockout 2 always shows the password screen; 0
		// and 1 show the root only if the user is on the password screen, otherwise they just
		// refresh it.
		if (_med.getFrontPanelLockout() != _currentFrontPanelLockoutState) {
			_initRootScreen();
			switch(_med.getFrontPanelLockout()) {
				case 0:
					setReadOnlyFlag(0);
					if (getCurrentScreen() ==  ScreenMainPassword) {
						displayScreen( ScreenRoot);
					} else {
						updateScreen( ScreenRoot);
					}
					break;
				case 1:
					setReadOnlyFlag(1);
						if (getCurrentScreen() ==  ScreenMainPassword) {
						displayScreen( ScreenRoot);
					} else {
						updateScreen( ScreenRoot);
					}
					break;
				case 2:
						setReadOnlyFlag(0);
						displayScreen( ScreenMainPassword);
					break;
			}
			updateScreen(getCurrentScreen());
			// Recorded for any value, including ones outside 0 to 2, so those are not reprocessed
			// until the state changes again.
			_currentFrontPanelLockoutState = _med.getFrontPanelLockout();
		}
		
		// OC3 units get the loopback diagnostics screen and its Modify Config entry, rebuilt on
		// every MED update.
		if (_med.getNicCardType() == 1) {
			initMenu(  	ScreenOC3Diagnostics,  "OC3 Diagnostics");
			addMenuSelectionLine(  	ScreenOC3Diagnostics, 1, "OC3 Loopback", ListOC3LoopModes, _med.getSonetLoopbackMode(), "chgOC3Loopback");
			addMenuCommandLine(    ScreenModConfig, 7, "OC3 Diagnostics", "goto", ScreenOC3Diagnostics);
			updateScreen(  ScreenOC3Diagnostics);
		} 
	}	

	

	/**
	 * Rebuilds the screen from scratch. Row 0 starts as "No Alarms" and is overwritten by the
	 * first alarm's set time, since row starts at 0. Each active, unmasked alarm adds two rows:
	 * set time, then label. IDs 10 to 13 and 20 are never listed.
	 */
	public void updateAlarmScreens() {	
		initScreen(  	ScreenAlarms); 
		addScreenRow(  ScreenAlarms, 0, "No Alarms"); 
		int row = 0;
		boolean iduAlarmed = false;
		boolean oduAlarmed = false;
		for (int i=0; i<=34; i++) {
			if (i != 10 && i != 11 && i != 12 && i != 13 && i != 20) { 
				// Each ID from 0 to 34 outside the skipped ones must return a model; a null here
				// would stop the whole repaint.
				DefaultAlarmDataModel dad = _alm.getAlarmByID(i);
				if (dad.isAlarmed() && !dad.isMasked())  {
					addScreenRow(  ScreenAlarms, row++, dad.getSetTime());
					addScreenRow(  ScreenAlarms, row++, _idToAlarmString(i));
					// LED 4 follows any listed alarm whose category is exactly "ODU". Every
					// other category lights LED 3.
					if (dad.getCategory().equals("ODU")) {
						oduAlarmed = true;
					} else if (i !=  20) {
						iduAlarmed = true;
					}
				}
			}
		}
		
		DefaultAlarmDataModel dad = _alm.getAlarmByID(1); // Modem Unlock is alarm 1
		// LED 9 follows Modem Unlock even when it is masked, and the lock flag set here is what
		// the next performance poll shows for Eb/N0.
		if (dad.isAlarmed()) {
			setLed(9, 1);
			_modemIsLocked = false;
		} else {
			setLed(9, 0);
			_modemIsLocked = true;
		}
		
		dad = _alm.getAlarmByID(4); // SNR Low is alarm 4
		// LED 8 follows SNR Low, also regardless of masking.
		if (dad.isAlarmed()) {
			setLed(8, 1);
		} else {
			setLed(8, 0);
		}
		
		if (oduAlarmed) {
			setLed(4, 1);
		} else {
			setLed(4, 0); 
		}
		
		if (iduAlarmed) {
			setLed(3, 1);
		} else {
			setLed(3, 0);			
		}
		updateScreen(  ScreenAlarms);

	}

	/**
	 * Rebuilt only when both T1/E1 and MED data are held. Out-Band is always index 0. OC3 units
	 * add Disabled only when STP is off and channel A mode is 3, which is Disabled in ListT1Mode.
	 * Other units add In-Band and Disabled only when STP is off.
	 */
	private void _updateNetMgmtOverAirModes() {
		
		if (_t1e1 != null && _med != null) {
			newSelectionList(ListOverairModes);
			addSelectionListElement(ListOverairModes, "Out-Band");
			if (_med.getNicCardType() == 1) {
				if (!_med.getSTPEnabled() && 
						_t1e1.getModeA() == 3) {
					addSelectionListElement(ListOverairModes, "Disabled");
				}
			} else {
				if (!_med.getSTPEnabled()) {
					addSelectionListElement(ListOverairModes, "In-Band");
					addSelectionListElement(ListOverairModes, "Disabled");
				}
			}
			
			// the OC3 list has no In-Band entry, so Disabled sits at index 1
			int overairOamIndex = _med.getOverAirOamType();
			// For example, an OC3 unit with OAM type 2 shows index 1; chgOverair maps index 1 back
			// to type 2.
			if (_med.getNicCardType() == 1 && 
				overairOamIndex == 2) {
				overairOamIndex = 1;
			}
			
			addMenuSelectionLine(   ScreenNetworkMgmt, 1, "NMS Traf", ListOverairModes, overairOamIndex, "chgOverair");
		}
	}





	/**
	 * Mode and channel default to index 0 when there is no match or no data. _channelList is known
	 * to be set whenever _configList is, because updateFactoryConfigs fills channels first.
	 */
	private void _loadLinkParamsScreen() {
		int mode = 0;
		int chan = 0;
		int polarization = 0;
		boolean polarizationFixed = true;
		if (_med != null && _configList != null) {
			for (int i=0; i<_configList.length; i++) {
				if (_med.getSelectedFactoryConfigString().equals(_configList[i])) {
					mode = i;
					break;
				}
			}
			for (int i=0; i<_channelList.length; i++) {
				if (_med.getSelectedFactoryChannelString().equals(_channelList[i])) {
					chan = i;
					break;
				}
			}
		}

		if (_oa != null) {
			polarization =  _oa.getPolarization();
			polarizationFixed = _oa.getPolarizationFixed();
		}

		addMenuSelectionLine(  ScreenLinkParams, 1, "Mode", ListFactoryConfigs, mode, "chgMode");
		addMenuSelectionLine(  ScreenLinkParams, 2, "Chan", ListChannels, chan, "chgChannel");
		if (polarizationFixed) {
			addScreenRow(   ScreenLinkParams, 3," Ant Pol: External");
		} else {
			addMenuSelectionLine(  ScreenLinkParams, 3, "Ant Pol", ListPolarization, polarization, "chgPolarization");
		}
		if (_oa != null) {
			// The stored flag is inverted into the On/Off index: true gives 0.
			addMenuSelectionLine(  ScreenLinkParams, 4, "Rp ODU RSSI", ListEnableDisable, (_oa.getReportOduRssi() ? 0 : 1),
					"chgOduRssi");
			// Two-digit numeric field; chgCableLoss keeps only values 0 to 20.
			addMenuEditLine(  ScreenLinkParams, 5, "Cable Loss", 2, String.valueOf(_oa.getCableLoss()), NumericCharset, "chgCableLoss");
		}
		updateScreen(  ScreenLinkParams);
	}

	private void _loadTxControlScreen() {
		int txState = 1;
		if (_oa != null) {
			// Defaults to 1 (Off) when no ODU data is held.
			txState = _oa.getTxEnabled() ? 0 :  1;
		}
			
		addMenuSelectionLine(  ScreenTxControl, 1, "Transmitter", ListEnableDisable, txState, "chgTxState");	
		updateScreen(  ScreenTxControl);
	}


	/**
	 * T1/E1 mode 0 is T1, matching ListChannelType order; any other value uses the E1 lists, which
	 * add an RX Sns line. Channel A shows Disabled on OC3 units with over-air OAM type 2, and
	 * channel B shows Disabled on any OC3 unit.
	 */
	private void _loadT1Screens() {
		if (_t1e1 != null) {
			addMenuSelectionLine(  ScreenWaysideChans, 1, "Channel Type", ListChannelType, _t1e1.getT1E1Mode(), "chgChanType");
			if (_t1e1.getT1E1Mode() == 0) {
				if (_med != null && _med.getNicCardType() == 1 &&
					_med.getOverAirOamType() == 2) {
					addScreenRow(  ScreenT1AConfig, 1, " Mode: Disabled");
					deleteLastElement(  ScreenT1AConfig, 5);
					deleteLastElement(  ScreenT1AConfig, 4);
					deleteLastElement(  ScreenT1AConfig, 3);
					deleteLastElement(  ScreenT1AConfig, 2);
				} else {
					addMenuSelectionLine(  ScreenT1AConfig, 1, "Mode", ListT1Mode, _t1e1.getModeA(), "chgT1ModeA");
					addMenuSelectionLine(  ScreenT1AConfig, 2, "Line Code", ListT1LineCode, _t1e1.getLineCodeA(), "chgT1LineCodeA");
					addMenuSelectionLine(  ScreenT1AConfig, 3, "Buildout", ListT1LineBuildout, _t1e1.getBuildoutA(), "chgT1BuildoutA");
					addMenuSelectionLine(  ScreenT1AConfig, 4, "Loopback", ListT1Loopback, _t1e1.getLoopbackA(), "chgT1LoopbackA");
					deleteLastElement(  ScreenT1AConfig, 5);
				}
				
				if (_med != null && _med.getNicCardType() == 1) {
					addScreenRow(  ScreenT1BConfig, 1, " Mode: Disabled");
					deleteLastElement(  ScreenT1BConfig, 5);
					deleteLastElement(  ScreenT1BConfig, 4);
					deleteLastElement(  ScreenT1BConfig, 3);
					deleteLastElement(  ScreenT1BConfig, 2);
				} else {
					addMenuSelectionLine(  ScreenT1BConfig, 1, "Mode", ListT1Mode, _t1e1.getModeB(), "chgT1ModeB");
					addMenuSelectionLine(  ScreenT1BConfig, 2, "Line Code", ListT1LineCode, _t1e1.getLineCodeB(), "chgT1LineCodeB");
					addMenuSelectionLine(  ScreenT1BConfig, 3, "Buildout", ListT1LineBuildout, _t1e1.getBuildoutB(), "chgT1BuildoutB");
					addMenuSelectionLine(  ScreenT1BConfig, 4, "Loopback", ListT1Loopback, _t1e1.getLoopbackB(), "chgT1LoopbackB");
					deleteLastElement(  ScreenT1BConfig, 5);
				}	
			} else {
				if (_med != null && _med.getNicCardType() == 1 &&
					_med.getOverAirOamType() == 2) {	
					addScreenRow(  ScreenT1AConfig, 1," Mode: Disabled");
					deleteLastElement(  ScreenT1AConfig, 5);
					deleteLastElement(  ScreenT1AConfig, 4);
					deleteLastElement(  ScreenT1AConfig, 3);
					deleteLastElement(  ScreenT1AConfig, 2);
					
	  			} else {
					addMenuSelectionLine(  ScreenT1AConfig, 1, "Mode", ListT1Mode, _t1e1.getModeA(), "chgT1ModeA");
					addMenuSelectionLine(  ScreenT1AConfig, 2, "Line Code", ListE1LineCode, _t1e1.getLineCodeA(), "chgT1LineCodeA");
					addMenuSelectionLine(  ScreenT1AConfig, 3, "Buildout", ListE1LineBuildout, _t1e1.getBuildoutA(), "chgT1BuildoutA");
					addMenuSelectionLine(  ScreenT1AConfig, 4, "RX Sns", ListE1RxSensitivity, _t1e1.getRxSensitivityA(), "chgE1RxSensitivityA");
					addMenuSelectionLine(  ScreenT1AConfig, 5, "Loopback", ListT1Loopback, _t1e1.getLoopbackA(), "chgT1LoopbackA");
				}	
				
				if (_med != null && _med.getNicCardType() == 1) {
					addScreenRow(  ScreenT1BConfig, 1, " Mode: Disabled"); 
					deleteLastElement(  ScreenT1BConfig, 5);
					deleteLastElement(  ScreenT1BConfig, 4);
					deleteLastElement(  ScreenT1BConfig, 3);
					deleteLastElement(  ScreenT1BConfig, 2);					
	  			} else {
					addMenuSelectionLine(  ScreenT1BConfig, 1, "Mode", ListT1Mode, _t1e1.getModeB(), "chgT1ModeB");
					addMenuSelectionLine(  ScreenT1BConfig, 2, "Line Code", ListE1LineCode, _t1e1.getLineCodeB(), "chgT1LineCodeB");
					addMenuSelectionLine(  ScreenT1BConfig, 3, "Buildout", ListE1LineBuildout, _t1e1.getBuildoutB(), "chgT1BuildoutB");
					addMenuSelectionLine(  ScreenT1BConfig, 4, "RX Sns", ListE1RxSensitivity, _t1e1.getRxSensitivityB(), "chgE1RxSensitivityB");
					addMenuSelectionLine(  ScreenT1BConfig, 5, "Loopback", ListT1Loopback, _t1e1.getLoopbackB(), "chgT1LoopbackB");
				}	
			} 
			updateScreen( ScreenT1AConfig);
			updateScreen( ScreenT1BConfig);
		}
	}

	/**
	 * Converts the stored start power into a ListTxPower index; for example, start 15 with min 10
	 * gives index 5, shown as "+15". It stays 0 until both APC and ODU data are held.
	 */
	private void _loadApcControlScreen() {
		int apcState = 1;
		int startPower = 0;
		if (_apc != null) {
			apcState = _apc.isActive() ? 0 :  1;
			if (_oa != null) { 
				startPower =  _apc.getStartPower() - _oa.getMinRfPower();
			}
		}
		
		addMenuSelectionLine(  ScreenTxControl, 3, "Transmit Pwr", ListTxPower, startPower, "chgStartPower");
		addMenuSelectionLine(  ScreenTxControl, 4, "Power Control", ListEnableDisable, apcState, "chgPwrCtrlState");
		updateScreen(  ScreenTxControl);
	}

	
	/**
	 * Looks up a public method taking (int, String) by name, so every handler named in a menu line
	 * must be public with that exact signature. A missing method prints a stack trace and does
	 * nothing. An exception thrown inside the handler arrives wrapped by reflection and is only
	 * printed.
	 */
	void executeMethod(String methodName, int num, String text) {
		Method method = null;
		Class   sig[] = {Integer.TYPE, String.class};

		try {
			method = this.getClass().getMethod(methodName, sig);
		}
		catch (NoSuchMethodException e2) {
			System.err.println(new StringBuffer("executeMethod: no such method: ").append(methodName).toString());
			e2.printStackTrace();
		}
		if (method != null) {
			Object[] args = {new Integer(num), text};
			try {
				method.invoke(this, args);
			}
			catch (Exception e) {
				System.out.println(new StringBuffer("execute ").append(methodName).append(": ").append(e).toString());
			}
		}
	}

	
	/**
	 * Sends the cached ODU object as the single posting element; callers change the cache first.
	 */
	private void _sendOduAttrUpdate() {
		   Posting p = new Posting();
           p.setLength(1);
           p.setObject(0, _oa);
		   Maco.getImpl().send(_oduAttrUpdateMsg, p);
	}

	private void _sendT1E1AttrUpdate() {
		   Posting p = new Posting();
           p.setLength(1);
           p.setObject(0, _t1e1);
		   Maco.getImpl().send(_t1e1AttrUpdateMsg, p);
	}
	
    private void _sendApcAttrUpdate() {
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, _apc);
        Maco.getImpl().send(_apcAttrUpdateMsg, p);
    }


	private void _sendMedAttrUpdate() {
		   Posting p = new Posting();
           p.setLength(1);
           p.setObject(0, _med);
		   Maco.getImpl().send(_medAttrUpdateMsg, p);
	}

    private void _sendModemAttrUpdate() {
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, _ma);
        Maco.getImpl().send(_modemAttrUpdateMsg, p);
    }



	 /**
	  * The command handlers below ignore their arguments and send an empty posting to their
	  * command URL.
	  */
	 public void rebootIdu(int num, String text) {
           Posting p = new Posting();
           p.setLength(0);
           Maco.getImpl().send(_iduRebootMsg, p);
	 }

    public void shutdownIdu(int num, String text) {
           Posting p = new Posting();
           p.setLength(0);
           Maco.getImpl().send(_iduShutdownMsg, p);
    }

    public void rebootOdu(int num, String text) {
           Posting p = new Posting();
           p.setLength(0);
           Maco.getImpl().send(_oduRebootMsg, p);
    }

    public void restoreCfg(int num, String text) {
           Posting p = new Posting();
           p.setLength(0);
           Maco.getImpl().send(_restoreCfgMsg, p);
    }


    public void factRestoreCfg(int num, String text) {
           Posting p = new Posting();
           p.setLength(0);
           Maco.getImpl().send(_restoreFactCfgMsg, p);
    }

	/**
	 * The address edit handlers change only the cached MED object; this is what posts those edits.
	 */
	public void sendMedUpdates(int num, String text) {
		_sendMedAttrUpdate();
	}
	
	/**
	 * Mode and channel changes go through SessionBroker rather than a MED update. The index must
	 * fall within the current list built from _configList.
	 */
	public void chgMode(int num, String text) {
		SessionBroker.getInstanceOf().setFactoryConfig(_configList[num]);
	}

	 public void chgChannel(int num, String text) {
		SessionBroker.getInstanceOf().setChannel(_channelList[num]);
	}
	
	 /**
	  * Index 0 (On) enables the transmitter and 1 disables it; nothing is sent while ODU data is
	  * missing.
	  */
	 public void chgTxState(int num, String text) {
		boolean txState = false;
		if (_oa != null) {
			if (num == 0) {
				txState = true;
			}
			_oa.setTxEnabled(txState);
			_sendOduAttrUpdate();	
		}
	}
	
	/**
	 * Line code, buildout and sensitivity indexes mean different entries in the T1 and E1 lists.
	 * They are reset to 0 on both channels when the type changes.
	 */
	private void _setWaysideDefaults(int type) {
		_t1e1.setLineCodeA(0);
		_t1e1.setLineCodeB(0);
		_t1e1.setBuildoutA(0);
		_t1e1.setBuildoutB(0);
		_t1e1.setRxSensitivityA(0);
		_t1e1.setRxSensitivityB(0);
	}
	
	 /**
	  * Defaults are applied only on an actual type change, so reselecting the same type keeps the
	  * channel settings.
	  */
	 public void chgChanType(int num, String text) {
		if (_t1e1 != null) {
			if (_t1e1.getT1E1Mode() != num) {
				_setWaysideDefaults(num);
			}
			_t1e1.setT1E1Mode(num);
			_sendT1E1AttrUpdate();	 
		}
	}
		
	 /**
	  * The A and B setters below store the selection index unchanged and send the whole T1/E1
	  * object. They do nothing while no snapshot is held.
	  */
	 public void chgT1ModeA(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setModeA(num);
			_sendT1E1AttrUpdate();	 
		}
	}
	
	 public void chgT1LineCodeA(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setLineCodeA(num);
			_sendT1E1AttrUpdate();	 
		}
	}
	
	 public void chgT1BuildoutA(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setBuildoutA(num);
			_sendT1E1AttrUpdate();	 
		}
	}
	
	public void chgE1RxSensitivityA(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setRxSensitivityA(num);
			_sendT1E1AttrUpdate();	 
		}
	}
	
	public void chgE1RxSensitivityB(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setRxSensitivityB(num);
			_sendT1E1AttrUpdate();	 
		}
	}


	 public void chgT1LoopbackA(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setLoopbackA(num);
			_sendT1E1AttrUpdate();	 
		}
	}
	
	 public void chgT1ModeB(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setModeB(num);
			_sendT1E1AttrUpdate();	 
		}
	}
	
	 public void chgT1LineCodeB(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setLineCodeB(num);
			_sendT1E1AttrUpdate();	 
		}
	}
	
	 public void chgT1BuildoutB(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setBuildoutB(num);
			_sendT1E1AttrUpdate();	 
		}
	}
		
	 public void chgT1LoopbackB(int num, String text) {
		if (_t1e1 != null) {
			_t1e1.setLoopbackB(num);
			_sendT1E1AttrUpdate();	 
		}
	} 
	 public void chgPolarization(int num, String text) {
		if (_oa != null) {
			_oa.setPolarization(num);
			_sendOduAttrUpdate();	 
		}
	} 

	 /**
	  * Sends the list index unchanged; its meaning depends on which alignment list
	  * updateOduScreens built.
	  */
	 public void chgAlignmentState(int num, String text) {
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, new Integer(num));
		Maco.getImpl().send(_alignmentModeMsg, p);
	} 

	 public void chgOduRssi(int num, String text) {	
		if (_oa != null) {
			if (num == 0) {
				_oa.setReportOduRssi(true);
			} else {
				_oa.setReportOduRssi(false);
			}
			_sendOduAttrUpdate();	
		}
	}

	 /**
	  * The value comes from the text, not the index. Values outside 0 to 20 keep the old loss but
	  * still send an update, and non-numeric text throws NumberFormatException out of this method.
	  */
	 public void chgCableLoss(int num, String text) {
		if (_oa != null) {
			int loss = Integer.parseInt(text);	
			if (loss >= 0 && loss <= 20) {
				_oa.setCableLoss(loss);
			}
			_sendOduAttrUpdate();
		}
	}
	
	 public void chgOC3Loopback(int num, String text) {
		if (_med != null) {
			_med.setSonetLoopbackMode(num);	
			_sendMedAttrUpdate();
		}
	}

	/**
	 * Converts the index back to power: min 10 with index 5 stores 15. Needs both APC and ODU
	 * data.
	 */
	public void chgStartPower(int num, String text) { 
		_apc.setStartPower(_oa.getMinRfPower() + num);
		_sendApcAttrUpdate();
    } 

	public void noOp(int num, String text) {
	}

	/**
	 * Selection index 0 (On) turns the native sniffer mode on, and index 1 turns it off.
	 */
	public void snifferMode(int mode, String text) {
		if (mode == 0) {
			System.out.println("Turning Sniffer Mode ON");
			setSnifferMode(1);
		} else {
			System.out.println("Turning Sniffer Mode OFF");
			setSnifferMode(0);
		}
	} 

	public void alignToneEnable(int mode, String text) {
		if (mode == 0) {
			oduDriver.instance().setAlignmentMode(true);
		} else {
			oduDriver.instance().setAlignmentMode(false);
		}
	}

	/**
	 * The level argument is replaced by the parsed text. Values outside 0 to 100 are ignored, and
	 * non-numeric text throws NumberFormatException.
	 */
	public void chgToneLevel(int level, String text) {	
		level = Integer.parseInt(text);	
		if (level >= 0 && level <= 100) {
			oduDriver.instance().setRSSI(level);
		}
	}


	/**
	 * Index 0 (On) sends mode 1, and Off sends 0, on the same path that updateBERTMode listens on.
	 */
	public void chgBERTState(int state, String text) { 
		Integer bertState;
		if (state == 0) {
			bertState = new Integer(1);
		} else {
			bertState = new Integer(0);
		}
		

		Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, bertState);
		Maco.getImpl().send(_modemBERTModeMsg, p);
	}
	
	public void clearBERT(int state, String text) {
		Posting p = new Posting();
        p.setLength(0);
		Maco.getImpl().send(_modemBERTResetMsg, p);
	}


    /**
     * Index 0 turns automatic power control on; needs APC data.
     */
    public void chgPwrCtrlState(int num, String text) { 
		boolean pwrCtrlState = false;
		if (num == 0) {
			pwrCtrlState = true;
		}
		_apc.setActive(pwrCtrlState);
		_sendApcAttrUpdate();
		
    } 

	/**
	 * Handler for the STP line while over-air OAM is in use; selections there change nothing.
	 */
	public void stpStateOff(int num, String text) { 
	}
	
	/**
	 * Index 0 enables STP. This changes which NMS traffic modes _updateNetMgmtOverAirModes offers.
	 */
	public void chgSTPState(int num, String text) { 
		boolean stpState = false;
		if (num == 0) {
			stpState = true;
		}
		_med.setSTPEnabled(stpState);
		_sendMedAttrUpdate();
    }
	
	/**
	 * Maps index 0, 1 and 2 to priorities 32768, 32000 and 32500, with any other index going to
	 * 32768.
	 */
	public void chgSTPPrio(int num, String text) { 
		switch (num) {
			case 0:
				_med.setSTPBridgePriority(32768);
				break;
			case 1:
				_med.setSTPBridgePriority(32000);
				break;
			case 2:
				_med.setSTPBridgePriority(32500);
				break;
			default:
				_med.setSTPBridgePriority(32768);
				break;
		}
		_sendMedAttrUpdate();
    }

	/**
	 * The index is stored as the mode: 0 Disabled, 1 Master, 2 Slave, by list order.
	 */
	public void chgLRMode(int num, String text) { 
		_med.setLinkRedundancyMode(num);
		_sendMedAttrUpdate();
    }

	public void chgLRPartner(int num, String text) { 
		_med.setLinkRedundancyPartner(text);
		_sendMedAttrUpdate();
    }

	
	public void chgLRState(int num, String text) { 
		if (num == 0) {
			_med.setLinkRedundancyActive(true);
		} else {
			_med.setLinkRedundancyActive(false);
		}
		_sendMedAttrUpdate();
    }

	/**
	 * A valid address updates both the address property and the address in the cache. An invalid
	 * one redraws the edit line with the old value, so the panel never keeps a rejected entry.
	 */
	public void chgIpAddr(int num, String text) { 
		try {
			String addr = _validateIpAddress(text);
			_med.setIpAddressProperty(addr);
			_med.setIpAddress(addr);	
		} catch (AttributeException ae) {
			addMenuEditLine(   ScreenNetworkIpAddr, 2, "IP", 15, _med.getIpAddressProperty(), IpCharset, "chgIpAddr");
			updateScreen(  ScreenNetworkIpAddr);
		}
    }

	public void chgNetmask(int num, String text) { 
		try {
			String addr = _validateIpAddress(text);
			_med.setSubnetMask(addr);	
		} catch (AttributeException ae) {
			addMenuEditLine(   ScreenNetworkIpAddr, 3, "NM", 15, _med.getSubnetMask(), IpCharset, "chgNetmask");
			updateScreen(  ScreenNetworkIpAddr);
		}
    }
    
	public void chgGateway(int num, String text) { 
		try {
			String addr = _validateIpAddress(text);
			_med.setGatewayIpAddress(addr);
		} catch (Exception e) {
			addMenuEditLine(   ScreenNetworkIpAddr, 4, "GW", 15, _med.getGatewayIpAddress(), IpCharset, "chgGateway");
			updateScreen(  ScreenNetworkIpAddr);
		}
    }

	public void chgNTP(int num, String text) { 
		try {
			String addr = _validateIpAddress(text);
			_med.setNTPAddress(addr);	
		} catch (Exception e) {
			addMenuEditLine(   ScreenNetworkIpAddr, 5, "NT", 15,  _med.getNTPAddress(), IpCharset, "chgNTP");
			updateScreen(  ScreenNetworkIpAddr);
		}
    }

    private String _validateIpAddress(String addr) throws AttributeException
    {
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(addr, ".");

		int octet, octetCount = 0;
		String s;

		while (st.hasMoreTokens())
			{
			s = st.nextToken();
			try {
				octet =  Integer.parseInt(s); // convert string to int
			} catch (NumberFormatException nfe) {
				throw new AttributeException("Invalid IP Address String");
			}
			if (octet < 0 || octet > 0xff)
				{
				throw new AttributeException("Invalid IP Address String");
				}
			sb.append(String.valueOf(octet));
			if (++octetCount < 4) sb.append(".");
			}
		
		if (octetCount != 4)
			{
			throw new AttributeException("Invalid IP Address String");
			}
    
        return sb.toString();
    }

	
	/**
	 * Maps the list index back to an OAM type. Other units use the index unchanged, since their
	 * list order is Out-Band, In-Band, Disabled.
	 */
	public void chgOverair(int num, String text) {	
		if (_med.getNicCardType() == 1 && num == 1) {  /* OC3 list shows Disabled at index 1 */
			_med.setOverAirOamType(2);
		} else {
			_med.setOverAirOamType(num);
		}
		_sendMedAttrUpdate();
	}

    /**
     * The field is reset to blanks before checking, so every retry starts empty. On failure the
     * error row is painted, then its text is cleared without a repaint, so it stays visible until
     * the next refresh.
     */
    public void validateFactPW(int num, String password) {
		addMenuEditLine(   ScreenFactPassword, 1, "PW", 6, "      ", AlphaNumCharset, "validateFactPW");
        if (password.equals("FACTORY_PASSWORD")) {
            displayScreen(  ScreenFactoryUse);
        } else {
            addScreenRow(  ScreenFactPassword, 2, " Incorrect Password");
            updateScreen(  ScreenFactPassword);
            addScreenRow(  ScreenFactPassword, 2, "");
        }
    }
    


   	/**
   	 * A non-null result from the security model under the "frontpanel" entry counts as accepted.
   	 */
   	public void validateMainPW(int num, String password) {
		addMenuEditLine(  	ScreenMainPassword, 2, "Password", 6, "      ", AlphaNumCharset, "validateMainPW");
        if 
			(SessionManager.getInstanceOf().getSecurityModel().validateEntry("frontpanel", password) != null) {
			displayScreen( ScreenRoot);
        } else {
            addScreenRow(  ScreenMainPassword, 3, " Incorrect Password");
            updateScreen(  ScreenMainPassword);
            addScreenRow(  ScreenMainPassword, 3, "");
        }
    }
    
   	/**
   	 * Sets the bypass before rebuilding the root, so _initRootScreen builds the open menu under
   	 * lockout 1.
   	 */
   	public void validateWritePW(int num, String password) {
		addMenuEditLine(  	ScreenWriteAccessPassword, 1, "Password", 6, "      ", AlphaNumCharset, "validateWritePW");
        if (SessionManager.getInstanceOf().getSecurityModel().validateEntry("frontpanel", password) != null) {
			_readOnlyBypassed = true;
			setReadOnlyFlag(0);
			_initRootScreen();
            displayScreen( ScreenRoot);
        } else {
           addScreenRow(  ScreenWriteAccessPassword, 3, " Incorrect Password");
           updateScreen(  ScreenWriteAccessPassword);
           addScreenRow(  ScreenWriteAccessPassword, 3, "");
       }
   }
   
 	/**
 	 * Reports alarm 20, labelled Front Panel Active, as raised when num is 1 and cleared for any
 	 * other value.
 	 */
 	public void fpActivityAlarm(int num, String text) {
 		Boolean alarmState;
 		if (num == 1) {
			alarmState = Boolean.TRUE;
		} else {
			alarmState = Boolean.FALSE;
		}
		
 		Posting p = new Posting();
        p.setLength(2);
        p.setObject(0, new Integer(20));
        p.setObject(1, alarmState);
		Maco.getImpl().send(_hwAlmMsg, p);		
    }

	/**
	 * Stores the edited key phrase and sends the whole MED object at once, unlike the address
	 * edits.
	 */
	public void chgKeyPhrase(int num, String text) {
		_med.setInitKeyPhrase(text);
		_sendMedAttrUpdate();
	}
	/**
	 * Stores the selection index as the encryption flag and sends the MED object.
	 */
	public void chgEncState(int num, String text) { 
		_med.setEncryptionFlag(num);
		_sendMedAttrUpdate();
	}

	/**
	 * Lockout 1 drops the write bypass and returns to the read-only root. Lockout 2 returns to the
	 * password screen. Lockout 0 does nothing. Needs MED data.
	 */
	public void activityTimeout(int num, String text) {
		switch(_med.getFrontPanelLockout()) {
			case 0:
				break;
			case 1:
				if (_readOnlyBypassed) {
					_readOnlyBypassed = false;
					setReadOnlyFlag(1);
					_initRootScreen();
		            displayScreen( ScreenRoot);
				}
				break;
			case 2:
				displayScreen( ScreenMainPassword);
				break;
		
		}
	}

    /**
     * One-shot delayed callback on its own thread. It sleeps for the delay, then calls a public
     * no-argument method found by name on the target object.
     */
    private static class Timeout extends Thread {
		private fpDriver owner;
		private Object _obj;
		private String _callbackString;
		private Method _callback;
		private int _delay;
		private boolean _canceled;
		
		public Timeout(fpDriver owner, Object obj, String cb, int delay) {
			this.owner = owner;
			this._canceled = false;
			this._obj = obj;
			this._callbackString = cb;
			this._delay = delay;
			this.setPriority(getThreadGroup().getMaxPriority());
			
			try {
				// Only public methods are found. If the lookup fails, _callback stays null, and
				// the later invoke throws an exception that run catches and prints.
				_callback = _obj.getClass().getMethod(_callbackString);
			} catch (NoSuchMethodException e2) {
				System.err.println(new StringBuffer("Timeout: no such method: ").append(_callbackString).toString());
				e2.printStackTrace();
			}
		}
		
		/**
		 * An interrupt during the sleep marks the timer canceled and skips the callback.
		 */
		public void run()  {
			try { 
				Thread.sleep(_delay);
			} catch (InterruptedException e) {
				_canceled = true;
			}
			if (!_canceled) {
				Object[] args = new Object[0];
				try {
					_callback.invoke(_obj, args);
				}
				catch (Exception e) {
					System.out.println(new StringBuffer("Timeout: ").append(e).toString());
				}
			}
		}
		/**
		 * Takes effect only while the thread is still sleeping; once the callback has started,
		 * interrupting does not stop it.
		 */
		public void cancel() {
			this.interrupt();
		}
	}

    // native methods to interface with the front panel firmware.

    public native void initMenu(int screenID, String title);
    public native void setPrevScreen(int screenID, int prevScreenID); 
    public native void addMenuCommandLine(int screenID, int line, String text,
            String methodName, int call);

    /**
     * initSelection is an index into the list named by selectListID, and methodName is the handler
     * that receives the chosen index.
     */
    public native void addMenuSelectionLine(int screenID, int line, String text,
            int selectListID, int initSelection, String methodName);

    public native void addMenuEditLine(int screenID, int line, String text,
            int maxLen, String value, String validList, 
            String methodName); 
    public native void displayScreen(int screenID);
    public native void updateScreen(int screenID);
    public native void initScreen(int screenID);
    public native void addScreenRow(int screenID, int line, String text);
    public native void newSelectionList(int listID);
    public native void addSelectionListElement(int listID, String text);

    /**
     * Used to drop rows left over from a longer layout, as in _loadT1Screens.
     */
    public native void deleteLastElement(int screenID, int line); 
    
    /**
     * This class drives LEDs 3, 4, 8 and 9, with 1 for on and 0 for off.
     */
    public native void setLed(int led, int on);

    public native void runloop();
    public native void setLocalAlarmState(int on);
    public native int getActivityState();
    public native int getCurrentScreen(); 
	/**
	 * Called with 1 for read-only and 0 for writable; the return value is not used here.
	 */
	public native int setReadOnlyFlag(int flag);
	
    public native void setSnifferMode(int on_or_off);

}
