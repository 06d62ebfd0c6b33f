/*
 * Connects a message bus (Maco) to native hardware routines for an outdoor unit (ODU).
 * registerHandlers must run first: it subscribes to debug commands (exec, peek, poke, debug,
 * reboot) and to APC and MED attribute responses, and builds the outgoing URLs, which stay null
 * until then. run requests APC and MED attributes, raises the comm-lost alarm and enters the
 * native runloop. oduCommEstablished subscribes to ODU attribute responses. The first response
 * goes to syncOduAttributes, which then switches that subscription to updateAttributes. The
 * handlers share _oa, _apc, _med, _lrActive and the last-listener pair.
 */
package tns.v38.mdsODU.driver;

import java.net.MalformedURLException;
import java.util.StringTokenizer;

import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.v38.properties.ApcAttributes;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.OduAttributes;

public class oduDriver
    implements Runnable, EventHandler {

    private macoURL _oduAttrRequestMsg;
    private macoURL _apcAttrRequestMsg;
    private macoURL _medAttrRequestMsg;
    private macoURL _oduAttrUpdateMsg;
    private macoURL _apcAttrUpdateMsg;
    private macoURL _oduPeekByteRespMsg;
    private macoURL _oduExecAsciiRespMsg;
    private macoURL _hwAlmMsg;

    /**
     * Only the most recent listener from _listenerTemplate is tracked, so _removeLastListener can
     * undo just that one; the order of subscriptions therefore decides what oduCommLost and
     * syncOduAttributes remove.
     */
    private macoURL _lastListenerURL;
    private macoAdaptor _lastListenerAdaptor;
    private Trace _tr;

    /**
     * Set by every constructor call, so instance() returns the newest driver, or null before any
     * is built.
     */
    private static oduDriver _instance;

    /**
     * Null until the first syncOduAttributes, which handleMedAttributes checks before using it.
     */
    private OduAttributes _oa;
    private ApcAttributes _apc;
    private MEDAttributes _med;

    public oduDriver() {
        _instance = this;
        _tr = new Trace();
    }

    public static oduDriver instance() {
        return _instance;
    }

    public void registerHandlers() {
        _listenerTemplate("/ODU/ExecAscii", "handleOduExecAscii");
        _listenerTemplate("/ODU/PeekByte", "handleOduPeekByte");
        _listenerTemplate("/ODU/PokeByte", "handleOduPokeByte");
        _listenerTemplate("/ODU/DbgEnable", "handleOduEnableDbg");
        _listenerTemplate("/ODU/Reboot", "handleOduReboot");
        _listenerTemplate("/TrevorProperty/ApcAttrResponse",
                          "handleApcAttributes");
        _listenerTemplate("/MEDProperty/AttrResponse",
                          "handleMedAttributes");

        // If a URL is malformed, _talkerTemplate returns null and the field stays null.
        _oduAttrRequestMsg = _talkerTemplate("/TrevorProperty/OduAttrRequest");
        _apcAttrRequestMsg = _talkerTemplate("/TrevorProperty/ApcAttrRequest");
        _medAttrRequestMsg = _talkerTemplate("/MEDProperty/AttrRequest");
        _oduAttrUpdateMsg = _talkerTemplate("/TrevorProperty/OduAttrUpdate");
        _apcAttrUpdateMsg = _talkerTemplate("/TrevorProperty/ApcAttrUpdate");
        _oduPeekByteRespMsg = _talkerTemplate("/ODU/PeekByteResp");
        _oduExecAsciiRespMsg = _talkerTemplate("/ODU/ExecAsciiResp");
        _hwAlmMsg = _talkerTemplate("/Alarm/HWAlarm");

        _tr.println(_tr.isEqualTo(1), "listeners registered");
    }

    public void unregisterHandlers() {
    }

    public void exceptionRecovery(String str) {
        System.out.println(str);
    }

    public void initialize() {
    }

    public void setArgs(String[] argv, Object[] attr) {
        _tr.init("oduDriver", argv);
        _tr.setTraceLevel(1);
        Maco.getImpl();
        _tr.println(_tr.isEqualTo(1), "oduDriver initialized");
    }

    public void run() {
        Thread.currentThread().setName("oduDriver");
        
        _tr.println(_tr.isEqualTo(1), "oduDriver started");

        _tr.println(_tr.isEqualTo(1), "Sending Attribute Request");
        Posting p = new Posting();
        // Requests carry no payload, so the posting length is zero.
        p.setLength(0);
        Maco.getImpl().send(_apcAttrRequestMsg, p);

        _tr.println(_tr.isEqualTo(1), "Sending Attribute Request");
        p = new Posting();
        p.setLength(0);
        Maco.getImpl().send(_medAttrRequestMsg, p);

        // comm lost until proven otherwise
        processAlarm(10, 1);

        // run only returns once the native runloop does.
        runloop();
    }

    /**
     * Builds the control word from zero: bit 0x01 for polarization 1, 0x04 for alignment mode,
     * 0x08 for transmit only while link redundancy is active. With polarization 1, alignment on,
     * transmit enabled and _lrActive false, the result is 0x01|0x04 = 5. Unlike syncOduAttributes,
     * it does not keep the other bits that getControl reports.
     */
    private int populateControl(OduAttributes oa) {
        int control = 0;
        if(oa.getPolarization() == 1) {
            control |= 0x01;
        }
        if(oa.getTxEnabled() && _lrActive) {
            control |= 8;
        }
        if(oa.getAlignmentMode()) {
            control |= 4;
        }

        return control;
    }

    public void oduCommEstablished() {
        // we can communicate with the odu
        processAlarm(10, 0);
        // This becomes the last listener, so a later oduCommLost removes it, and syncOduAttributes
        // replaces it.
        _listenerTemplate("/TrevorProperty/OduAttrResponse", "syncOduAttributes");
        _tr.println(_tr.isEqualTo(1), "Sending Attribute Request");
        Posting p = new Posting();
        p.setLength(0);
        Maco.getImpl().send(_oduAttrRequestMsg, p);
    }

    public void oduCommLost() {
        // we cant communicate with the odu
        processAlarm(10, 1);
        _removeLastListener();
    }

    /**
     * Maps an ODU alarm id to a system alarm id and posts [id, state] on the hardware-alarm URL;
     * any nonzero state means raised. For example id 10 with state 1 posts [19, TRUE]. Ids with no
     * case keep sysAlarmId 0 and post nothing.
     */
    public void processAlarm(int id, int state) {
        
	int sysAlarmId = 0;
        Boolean sysAlarmState;

        if (state != 0) {
            sysAlarmState = Boolean.TRUE;
        } else {
            sysAlarmState = Boolean.FALSE;
        }

        // map the odu alarm id to the system alarm id
        switch(id) {
        case 1:
            sysAlarmId = 17;
            break;

        case 2:
            sysAlarmId = 15;
            break;

        case 3:
            sysAlarmId = 14;
            break;

        case 4:
            sysAlarmId = 18;
            break;

        case 5:
            sysAlarmId = 16;
            break;

        case 10:
            sysAlarmId = 19;
            break;

        case 11:
            sysAlarmId = 21;
            break;

        case 12:
            sysAlarmId = 33;
            break;
        }

        if (sysAlarmId != 0) {
            Posting p = new Posting();
            p.setLength(2);
            p.setObject(0, new Integer(sysAlarmId));
            p.setObject(1, sysAlarmState);
            Maco.getImpl().send(_hwAlmMsg, p);
        }
    }

    public void handleApcAttributes(macoAdaptor ma) {
        
        Posting p = ma.getPosting();

        ApcAttributes newApc =
            (ApcAttributes)((ApcAttributes)(p.getObject(0))).clone();

        // Power is only pushed while comm is up; otherwise syncOduAttributes applies the stored
        // _apc power once the ODU is reached.
        if(isCommEstablished()) {
            setRfPower(newApc.getCurrentPower());
        }

        _apc = newApc;
    }

    public void handleMedAttributes(macoAdaptor ma) {
        
        Posting p = ma.getPosting();

        _med = (MEDAttributes)p.getObject(0);
        // Bit 0x08 of the control word depends on _lrActive, so control is rewritten only when
        // that flag changes. Without _oa, syncOduAttributes computes the bit later.
        if(_med.getLinkRedundancyActive() != _lrActive) {
            _lrActive = _med.getLinkRedundancyActive();
            if(_oa != null) {               
                setControl(populateControl(_oa));
            }
        }
        
    }

    public void syncOduAttributes(macoAdaptor ma) {

        Posting p = ma.getPosting();        

        _tr.println(_tr.isEqualTo(1), "Getting ODU Mastered Attributes");

        _oa =
            (OduAttributes)((OduAttributes)(p.getObject(0))).clone();

        // Unsubscribes the response listener from oduCommEstablished and resubscribes the same
        // message to updateAttributes, so only the first response runs this full sync.
        _removeLastListener();
        _listenerTemplate("/TrevorProperty/OduAttrResponse", "updateAttributes");

        // Fields the hardware reports replace those in the received attributes.
        _oa.setSerNum(getSerNum());
        _oa.setMinRxFreq(getMinRxFreq());
        _oa.setMaxRxFreq(getMaxRxFreq());
        _oa.setMinTxFreq(getMinTxFreq());
        _oa.setMaxTxFreq(getMaxTxFreq());
        _oa.setOwner(getOwner());
        _oa.setSwVersion(getSwVersion());
        _oa.setBoardRev(getBoardRev());
        _oa.setModel(getModel());
        _oa.setRxGain(getRxGainFromODU());

        String modelstr = _oa.getModel();
        
        // Reads fixed character positions of the model string, so a model starting with ODU5800
        // that is shorter than ten characters makes substring throw. Index 9 equal to 'D' marks a
        // diplexer. Polarization is fixed, and the antenna relay is reported absent, only when
        // index 8 is 'E' and the diplexer is fitted. Unknown models leave both flags as received.
        if(modelstr.startsWith("ODU5800")) {
          if(modelstr.substring(9, 10).equals("D")) {
            _oa.setDiplexerEquipped(true);
          } else {
            _oa.setDiplexerEquipped(false);
          }
          if(!(modelstr.substring(8, 9).equals("E"))
             || !(_oa.getDiplexerEquipped())) {
            _oa.setPolarizationFixed(false);
            setAntennaRelayEquipped(1);
          } else {
            _oa.setPolarizationFixed(true);
            setAntennaRelayEquipped(0);
          }
        } else {
            System.out.println("Unknown ODU Model: " + modelstr);
        }
        
        // without the APC attributes yet, handleApcAttributes sets the power
        if(_apc != null) {
            setRfPower(_apc.getCurrentPower());
        }
        setRxFreq(_oa.getRxFreq());
        setTxFreq(_oa.getTxFreq());

        // Read-modify-write keeps any control bits this code does not manage, and sets or clears
        // bits 0x01, 0x04 and 0x08 to match _oa.
        int control = getControl();

        if(_oa.getPolarization() == 0) {
            control &= ~0x01;
        } else {
            control |= 0x01;
        }

        if(_oa.getAlignmentMode()) {
            control |= 4;
        } else {
            control &= ~4;
        }

        if(_oa.getTxEnabled() && _lrActive) {
            control |= 8;
        } else {
            control &= ~8;
        }

        setControl(control);

        // The merged attributes are published before alarms are resent and modem transmit power is
        // set.
        doOduAttrUpdate();
        sendAllAlarms();
        doModemTxPowerSet();
    }

    /**
     * Acts only on a real change. Alarm 11 (system id 21) stays raised while alignment mode is on.
     */
    public void setAlignmentMode(boolean enabled) {
        if(enabled != _oa.getAlignmentMode()) {
            _oa.setAlignmentMode(enabled);
            doOduAttrUpdate();
            setControl(populateControl(_oa));
            if (enabled) {
                processAlarm(11, 1);
            } else {
                processAlarm(11, 0);
            }
        }
    }

    public void updateAttributes(macoAdaptor ma) {
        Posting p = ma.getPosting();
        
        _tr.println(_tr.isEqualTo(1), "Updating ODU Attributes");
        
        OduAttributes newOa =
            (OduAttributes)((OduAttributes)(p.getObject(0))).clone();
        
        //if the polarization is being changed, then write it out
        if(newOa.getPolarization() != _oa.getPolarization() ||
           newOa.getTxEnabled() != _oa.getTxEnabled()) {
            // Control is rebuilt only when polarization or transmit enable changes; an
            // alignment-mode change here does not rewrite it.
            int control = populateControl(newOa);
            setControl(control);
        }
        
        if(!newOa.getRxFreq().equals(_oa.getRxFreq())) {
            try {
                // Waits three seconds before retuning the receiver; an interruption just cuts the
                // wait short.
                Thread.sleep(3000);
            } catch(Exception e) {
            }
            setRxFreq(newOa.getRxFreq());
        }       

        // A new transmit frequency always triggers a power set. With the same frequency, power is
        // set only when transmit turns on, not when it turns off.
        if(!newOa.getTxFreq().equals(_oa.getTxFreq())) {            
            setTxFreq(newOa.getTxFreq());   
            doModemTxPowerSet();
        } else {
            if(newOa.getTxEnabled() != _oa.getTxEnabled()) {
                if(newOa.getTxEnabled()) {
                    doModemTxPowerSet();
                }
            }
        }

        if(!newOa.getOwner().equals(_oa.getOwner())) {
            setOwner(newOa.getOwner());
        }

        // The incoming attributes replace _oa whole, including the hardware-read fields that
        // syncOduAttributes filled in.
        _oa = newOa;
    }

    public void doOduAttrUpdate() {
        Posting p = new Posting();
        p.setLength(1);
        // Posts the live _oa object.
        p.setObject(0, _oa);
        _tr.println(_tr.isEqualTo(1), "Sending Odu Attribute Update");

        Maco.getImpl().send(_oduAttrUpdateMsg, p);
    }

    public void doApcAttrUpdate() {
        Posting p = new Posting();
        p.setLength(1);
        p.setObject(0, _apc);
        _tr.println(_tr.isEqualTo(1), "Sending Apc Attribute Update");
        Maco.getImpl().send(_apcAttrUpdateMsg, p);
    }

    /**
     * Returns the second whitespace-separated token of the RXGAIN reply as an int; a reply such as
     * "RXGAIN 12" gives 12. A null reply or fewer than two tokens gives 0, and a non-numeric token
     * throws NumberFormatException.
     */
    private int getRxGainFromODU() {
        int retval = 0;

        String resp = execAscii("RXGAIN");
        if(resp != null) {
            StringTokenizer st = new StringTokenizer(resp);
            if(st.hasMoreTokens()) {
                st.nextToken(); // the first token is skipped
                if(st.hasMoreTokens()) {
                    retval = Integer.parseInt(st.nextToken());
                }
            }
        }

        return retval;
    }

    public void handleOduExecAscii(macoAdaptor ma) {        
        Posting p = ma.getPosting();
        String cmd = (String)p.getObject(0);
        // The reply is posted back as-is, even if execAscii returns null.
        String resp = execAscii(cmd);
        _tr.println(_tr.isEqualTo(1), "Rcvd ExecAscii Msg");
        Posting p2 = new Posting();
        p2.setLength(1);
        p2.setObject(0, resp);
        Maco.getImpl().send(_oduExecAsciiRespMsg, p2);
    }

    public void handleOduPeekByte(macoAdaptor ma) {       
        Posting p = ma.getPosting();        
        // The posting must hold an Integer address at index 0, or the cast throws
        // ClassCastException.
        int addr = ((Integer)p.getObject(0)).intValue();
        int val = peek(addr);
        Integer resp = new Integer(val);
        _tr.println(_tr.isEqualTo(1), "Rcvd Peek Msg");
        Posting p2 = new Posting();
        p2.setLength(1);
        p2.setObject(0, resp);
        Maco.getImpl().send(_oduPeekByteRespMsg, p2);
    }

    public void handleOduPokeByte(macoAdaptor ma) {      
        Posting p = ma.getPosting();        
        int addr = ((Integer)p.getObject(0)).intValue();
        int val = ((Integer)p.getObject(1)).intValue();
        poke(addr, val); 
    }

    public void handleOduEnableDbg(macoAdaptor ma) {        
        enableDebug();         
    }

    public void handleOduReboot(macoAdaptor ma) {        
        reboot();
    }   

    /**
     * Subscribes the method named cb on this object to message m on this host and records the pair
     * as the last listener. If the URL is malformed, the exception is caught and printed. The
     * last-listener fields and subscriptions then stay as they were.
     */
    private void _listenerTemplate(String m, String cb) {

        Maco maco = Maco.getImpl();

        try {
            _lastListenerURL =
                                Maco.createURLFactory(maco.getHostName(), m);

        _lastListenerAdaptor = new macoAdaptor(this, cb);

        maco.listen(_lastListenerURL, _lastListenerAdaptor);

                _tr.println(_tr.isEqualTo(1), "Building Msg: " +
                                                        _lastListenerURL.toString());
            } catch (MalformedURLException e) {
                System.out.println("oduWriter._listenerTemplate" + e);
            }

    }

    /**
     * Removes only the pair recorded by the latest _listenerTemplate call.
     */
    private void _removeLastListener() {
        Maco.getImpl().dontListen(_lastListenerURL,
                                  _lastListenerAdaptor);
    }

    /**
     * Registers this driver as a sender of m and returns the URL, or null if it is malformed.
     */
    private macoURL _talkerTemplate(String m) {
        Maco maco = Maco.getImpl();
        macoURL mu = null;
        try {
            mu = Maco.createURLByNameFactory(maco.getHostName(), m);
            maco.talk(mu);
            _tr.println(_tr.isEqualTo(1), "Building Msg: " +
                                                        mu.toString());
        } catch (MalformedURLException e) {
            _tr.error("malformed url: " + m + "\n");
        }     
        return mu;
    }   

    public native int peek(int addr);

    public native void poke(int addr,int val);

    public native String execAscii(String cmd);

    public native void reboot();

        public native void enableDebug();

    public native boolean isCommEstablished();

    public native void sendAllAlarms();

    public native String getSerNum();

    public native String getMinRxFreq();

    public native String getMaxRxFreq();

    public native String getMinTxFreq();

    public native String getMaxTxFreq();

    public native String getOwner();

    public native void setOwner(String owner);

    public native String getSwVersion();

    public native String getBoardRev();

    public native String getModel();

    public native void setRfPower(int power);

    public native int getRfPower();

    public native void setControl(int control);

    public native int getControl();

    public native void setRxFreq(String freq);

    public native void setTxFreq(String freq);

    public native void setRSSI(int rssi);

    public native int getPctrl();

    public native void doModemTxPowerSet();

    public native void setAntennaRelayEquipped(int equipped);

    /**
     * Runs on the thread that calls run.
     */
    public native void runloop();

    /**
     * Stays false until MED attributes report link redundancy active, so control bit 0x08 stays
     * clear until then.
     */
    private boolean _lrActive = false;

} // oduDriver
