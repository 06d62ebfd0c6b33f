package tns.v38.redundancy;

import java.util.Enumeration;
import java.util.Vector;

import tns.core.jutil.AttributePropertyEvent;
import tns.core.jutil.PropertyChangeManager;
import tns.core.jutil.TimerController;
import tns.core.jutil.TimerDataObject;
import tns.core.jutil.TimerEventListener;
import tns.core.jutil.TimerEvents;
import tns.core.jutil.logger.Trace;
import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.ReceiverAdaptor;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.core.session.SessionBroker;
import tns.v38.properties.AlarmAttributes;
import tns.v38.properties.ApcAttributes;
import tns.v38.properties.DefaultAlarmDataModel;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.OduAttributes;
import tns.v38.properties.exception.AttributeException;

public class LinkRedundancy implements Runnable, EventHandler
{
    // static methods
    public static LinkRedundancy instance()
    {return(_instance);}
    // public methods
    public LinkRedundancy()
    {
    	_tr = new Trace();
        _instance = this;
	_myMasterToSlaveData = new MasterToSlaveData();
	_partnerMasterToSlaveData = new MasterToSlaveData();
	_mySlaveToMasterData = new SlaveToMasterData();
	_partnerSlaveToMasterData = new SlaveToMasterData();
	_blockErrorCounts = new Vector();

        _tlistener = new TimerEventListener()
        {
            public void timerEvent(TimerEvents te)
            {
                // Only react to timer expiry
                if (te.toString().equals("TimerExpired"))
                {
                    _timerPop();
                }
            }
        };
    }
    public void setArgs(String[] argv,Object[] attr)
    {
    	_tr.init("LinkRedundancy", argv);
    	_tr.setTraceLevel(1);
	_tr.println((_tr.isEqualTo(1)),"LinkRedundancy initialized");

	for(int i=0; i<argv.length; i++)
	{
	    if (argv[i].equals("-lrInterval"))
	    {
	    	if (i!=argv.length-1 && argv[i+1].charAt(0) != '-')
		{
		    _lrTimerInterval = Integer.parseInt(argv[++i]);
		}
	    }
	    else if (argv[i].equals("-lrSampleSize"))
	    {
	    	if (i!=argv.length-1 && argv[i+1].charAt(0) != '-')
		{
		    _blkErrorSampleSize = Integer.parseInt(argv[++i]);
		}
	    }
	    else if (argv[i].equals("-lrMasterThreshold"))
	    {
      	        if (i!=argv.length-1 && argv[i+1].charAt(0) != '-')
		{
		    _masterErroredSecondThreshold = Integer.parseInt(argv[++i]);
		}
	    }
	    else if (argv[i].equals("-lrSlaveThreshold"))
	    {
	    	if (i!=argv.length-1 && argv[i+1].charAt(0) != '-')
		{
		    _slaveErroredSecondThreshold = Integer.parseInt(argv[++i]);
		}
	    }
	}
        _timerDataObject = TimerController.getInstanceOf().addTimer(_lrTimerInterval*1000,_tlistener,0);
    }

    public void registerHandlers()
    {
        // Listen for MEDProperty messages
        MacoMessageFactory.createListenerURL("/MEDProperty/AttrResponse", this, "receivedNewMedAttributes");
        MacoMessageFactory.createListenerURL("/TrevorProperty/ApcAttrResponse", this, "receivedNewApcAttributes");
        MacoMessageFactory.createListenerURL("/TrevorProperty/OduAttrResponse", this, "receivedNewOduAttributes");

        // Listen for LinkRedundancy messages
        MacoMessageFactory.createListenerExpressURL("/LR/MasterToSlave", 
                					new ReceiverAdaptor("LinkRedundancy.receivedLRMasterToSlave")
		{
		    public void dispatchPush(macoURL URL, Posting posting)
		    {
		        receivedLRMasterToSlave(URL, posting);
		    }
		}//receiverAdaptor
        	);	

        MacoMessageFactory.createListenerExpressURL("/LR/SlaveToMaster", 
                					new ReceiverAdaptor("LinkRedundancy.receivedLRSlaveToMaster")
		{
		    public void dispatchPush(macoURL URL, Posting posting)
		    {
		        receivedLRSlaveToMaster(URL, posting);
		    }
		}//receiverAdaptor
        	);	

	// Send messages
        _medAttributeReqMsg = MacoMessageFactory.createTalkerURL("/MEDProperty/AttrRequest");
	_medAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/MEDProperty/AttrUpdate");
        _apcAttributeReqMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/ApcAttrRequest");
	_apcAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/ApcAttrUpdate");
        _oduAttributeReqMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/OduAttrRequest");
	_oduAttrUpdateMsg = MacoMessageFactory.createTalkerURL("/TrevorProperty/OduAttrUpdate");
        _hwAlmMsg = MacoMessageFactory.createTalkerURL("/Alarm/HWAlarm");
    }

    public void unregisterHandlers()
    {
    }
    public void exceptionRecovery(String errorMsg)
    {
        System.out.println(errorMsg);
    }
    public void initialize()
    {
    }
    public void propertyChange(AttributePropertyEvent event) throws AttributeException
    {
     //Do nothing
    }
    public void addPropertyListeners(PropertyChangeManager pcm)
    {
     //Do nothing
    }
    public void convertToProperties(PropertyChangeManager pcm)
    {
     //Do nothing
    }

    // Runnable methods
    public void run()
    {
        // Name the thread
        Thread.currentThread().setName("lnkRedun");
    	_tr.println((_tr.isEqualTo(1)),"LinkRedundancy started");

        // Ask for MEDAttributes, ApcAttributes and OduAttributes update.
	Posting p = new Posting();
	p.setLength(0);
        Maco.getImpl().send(_medAttributeReqMsg,p);
	p = new Posting();
	p.setLength(0);
        Maco.getImpl().send(_apcAttributeReqMsg,p);
	p = new Posting();
	p.setLength(0);
        Maco.getImpl().send(_oduAttributeReqMsg,p);
        
        Maco.getImpl().run();
    }
    // Maco Adaptor methods
    public void receivedNewMedAttributes(macoAdaptor ma)
    {
        Posting p = ma.getPosting();
    	_tr.println((_tr.isEqualTo(1)),"Received MED Attributes");
        
        _medAttributes = (MEDAttributes)p.getObject(0);
    } // end NewMedAttributes

    public void receivedNewApcAttributes(macoAdaptor ma)
    {
        Posting p = ma.getPosting();
    	_tr.println((_tr.isEqualTo(1)),"Received APC Attributes");
        
        _apcAttributes = (ApcAttributes)p.getObject(0);
	_myMasterToSlaveData.StartPower = _apcAttributes.getStartPower();
	_myMasterToSlaveData.ApcActive = _apcAttributes.isActive();
    } // end NewApcAttributes

    public void receivedNewOduAttributes(macoAdaptor ma)
    {
        Posting p = ma.getPosting();
    	_tr.println((_tr.isEqualTo(1)),"Received ODU Attributes");
        
        _oduAttributes = (OduAttributes)p.getObject(0);
	_myMasterToSlaveData.Polarization = _oduAttributes.getPolarization();
	_myMasterToSlaveData.TxEnabled = _oduAttributes.getTxEnabled();
    } // end NewOduAttributes

    public void receivedLRMasterToSlave(macoURL u, Posting p)
    {
    	_partnerMasterToSlaveData = (MasterToSlaveData)p.getObject(0);
	_cyclesSinceLastMasterToSlaveReceived = 0;
	System.out.println("received active = " + _partnerMasterToSlaveData.GoActive);
	boolean attrChange = false;
	String senderAddress = p.getSender().getAddress();
        
	if(_medAttributes != null)
	{
	   // Update medAttributes
    	   if(!(_currentLinkRedundancyPartner.equals(senderAddress)))
	   {
		_medAttributes.setLinkRedundancyPartner(senderAddress);
		attrChange = true;
	   }
	   // 2 = slave mode
	   if(_currentLinkRedundancyMode != 2)
	   {
		_medAttributes.setLinkRedundancyMode(2);
		attrChange = true;
	   }
	   // Make sure sense of activity is the same on both sides
	   if( (_currentLinkRedundancyMode == 2) &&
	       (_partnerMasterToSlaveData.GoActive != _medAttributes.getLinkRedundancyActive()) )
	   {
		_medAttributes.setLinkRedundancyActive(_partnerMasterToSlaveData.GoActive);
		attrChange = true;
	   }
	   if(attrChange)
	   {
		_sendMedAttrUpdate();
	   }
	}

    } // end receivedLRMasterToSlave

    public void receivedLRSlaveToMaster(macoURL u, Posting p)
    {
    	_partnerSlaveToMasterData = (SlaveToMasterData)p.getObject(0);
	_cyclesSinceLastSlaveToMasterReceived = 0;
	_clearSlaveNotAvailableAlarm();
	System.out.println("received partner errs = " + _partnerSlaveToMasterData.AccumulatedBlockErrors);
    } // end receivedLRSlaveToMaster

    // public Native methods
    public native void setActive(int setControlToActive);
    public native int getRxFlagBit(int flagBit);
    public native void setTxFlagBit(int flagBit);
    public native void clearTxFlagBit(int flagBit);
    public native int getErroredSeconds();

    // Private methods
    private void _sendMasterToSlaveMsg()
    {
    	if(_masterToSlaveMsg != null)
	{
	    System.out.println("sending active = " + _myMasterToSlaveData.GoActive);
	    Posting p = new Posting();
	    p.setLength(1);
	    p.setObject(0,_myMasterToSlaveData);
	    Maco.getImpl().sendExpress(_masterToSlaveMsg,p);
	}

    }
    private void _sendSlaveToMasterMsg()
    {
    	if(_slaveToMasterMsg != null)
	{
	    Posting p = new Posting();
	    p.setLength(1);
	    p.setObject(0,_mySlaveToMasterData);
	    Maco.getImpl().sendExpress(_slaveToMasterMsg,p);
	}

    }
    private void _disabledTimerHandler()
    {
	// what to do if redundancy is disabled
    	boolean syncCurrentActiveState = true;

	if(_medAttributes.getLinkRedundancyActive() != _currentLinkActiveState)
	{
	    // Respond to change of Link redundancy active flag
        if(_medAttributes.getLinkRedundancyActive())
	{
	    if(_cyclesToDelayTransitionToActive > 0)
	    {
	    	// Too soon, can't go active yet... so make sure user can't set it
		syncCurrentActiveState = false;
		System.out.println("Too soon after transaction to standby: ignoring");
	    }
	    else
	    {
	    	// There is a reason to go active.. do it now
		_setActiveNextTimerPop = true;
	    }
	}
	else
	{
	    // There is a reason to go standby.. do it now
	    _cyclesToDelayTransitionToActive = 30/_lrTimerInterval;
	    setActive(0);
	}

	    if(syncCurrentActiveState)
	    {
	    	_currentLinkActiveState = _medAttributes.getLinkRedundancyActive();
	    }
	}
    }
    private void _masterTimerHandler()
    {
    	boolean syncCurrentActiveState = true;

	if(_medAttributes.getLinkRedundancyActive() != _currentLinkActiveState)
	{
	    // Respond to change of Link redundancy active flag
        if(_medAttributes.getLinkRedundancyActive())
	{
	    if(_cyclesToDelayTransitionToActive > 0)
	    {
	    	// Too soon, can't go active yet... so make sure user can't set it
		syncCurrentActiveState = false;
		System.out.println("Too soon after transaction to standby: ignoring");
	    }
	    else
	    {
	    	// There is a reason to go active.. do it now
		_mySlaveToMasterData.AccumulatedBlockErrors = 0;
	    	_blockErrorCounts.removeAllElements();
		_myMasterToSlaveData.GoActive = false;
		_setActiveNextTimerPop = true;
		_cyclesToIgnoreRxBit = _blkErrorSampleSize + 1;
		System.out.println("Ignoring rxbit for " + _cyclesToIgnoreRxBit + " cycles");
	    }
	}
	else
	{
	    // There is a reason to go standby.. do it now
	    _cyclesToDelayTransitionToActive = 30/_lrTimerInterval;
	    setActive(0);
	    _myMasterToSlaveData.GoActive = true;
	}

	    if(syncCurrentActiveState)
	    {
	    	_currentLinkActiveState = _medAttributes.getLinkRedundancyActive();
	    }
	}
	_sendMasterToSlaveMsg();
	_checkLinkHealth();

	// see if we need to set the 'lost contact with slave' alarm
	_cyclesSinceLastSlaveToMasterReceived++;
	if(_cyclesSinceLastSlaveToMasterReceived > 4)
	{
    	    _setSlaveNotAvailableAlarm();
	}
    }
    private void _slaveTimerHandler()
    {
    	boolean syncCurrentActiveState = true;

	if(_medAttributes.getLinkRedundancyActive() != _currentLinkActiveState)
	{
	    // Respond to change of Link redundancy active flag (alarm 32: slave went active)
	    Posting p = new Posting();
	    p.setLength(2);
	    p.setObject(0,new Integer(32));
	    p.setObject(1,new Boolean(_medAttributes.getLinkRedundancyActive()));
	    Maco.getImpl().send(_hwAlmMsg, p);

        if(_medAttributes.getLinkRedundancyActive())
	{
	    if(_cyclesToDelayTransitionToActive > 0)
	    {
	    	// Too soon, can't go active yet... so make sure user can't set it
		syncCurrentActiveState = false;
		System.out.println("Too soon after transaction to standby: ignoring");
	    }
	    else
	    {
	    	// There is a reason to go active.. do it now
		_setActiveNextTimerPop = true;
	    }
	}
	else
	{
	    // There is a reason to go standby.. do it now
	    _cyclesToDelayTransitionToActive = 30/_lrTimerInterval;
	    setActive(0);
	}

	    if(syncCurrentActiveState)
	    {
	    	_currentLinkActiveState = _medAttributes.getLinkRedundancyActive();
	    }
	}

	if(_cyclesSinceLastMasterToSlaveReceived == 0)
	{
	   // Master has sent new masterToSlave message.. update our local notion of his desires before sending this update
	   _synchronizeWithMaster();
	   _sendSlaveToMasterMsg();
	}

        if( (_cyclesSinceLastMasterToSlaveReceived > 2) &
	    !_medAttributes.getLinkRedundancyActive())
	{
	    _medAttributes.setLinkRedundancyActive(true);
	    _sendMedAttrUpdate();
	    System.out.println("No Response from Master: going active");
	}
	_cyclesSinceLastMasterToSlaveReceived++;
    }
    private void _timerPop()
    {
     	if(_cyclesToDelayTransitionToActive > 0)
	{
	    _cyclesToDelayTransitionToActive--;
	}

	if(_medAttributes == null)
	{
	    return;
	}

	if(_setActiveNextTimerPop)
	{
	    setActive(1);
	    _setActiveNextTimerPop = false;
	}

	_updateBlockErrorCounts();
     	_changeModeTo(_medAttributes.getLinkRedundancyMode(),_medAttributes.getLinkRedundancyPartner());
	_currentLinkRedundancyMode = _medAttributes.getLinkRedundancyMode();
	_currentLinkRedundancyPartner = _medAttributes.getLinkRedundancyPartner();

	// pre-load masterToSlaveData.. used if we're master
	_myMasterToSlaveData.SelectedFactoryConfigString = _medAttributes.getSelectedFactoryConfigString();
	_myMasterToSlaveData.SelectedFactoryChannelString = _medAttributes.getSelectedFactoryChannelString();
	_myMasterToSlaveData.InitKeyPhrase = _medAttributes.getInitKeyPhrase();
	_myMasterToSlaveData.EncryptionFlag = _medAttributes.getEncryptionFlag();

	// Attempt to responde to changes in MED attributes which affect link redundancy
	// Direct message to mode specific timer handler
	switch(_currentLinkRedundancyMode)
	{
	    case 0: // disabled
		_disabledTimerHandler();
		break;
	    case 1: // master
		_masterTimerHandler();
		break;
	    case 2: // slave
		_slaveTimerHandler();
		break;
	}
    }
    private void _checkLinkHealth()
    {
    	int totalSecondsInPeriod = _blkErrorSampleSize * _lrTimerInterval;

	// Make sure new data recently arrived by slave
	if(_cyclesSinceLastSlaveToMasterReceived > 1)
	{
	    return;
	}

	// compare error thresholds
	if(_mySlaveToMasterData.AccumulatedBlockErrors >= (totalSecondsInPeriod * _masterErroredSecondThreshold /100) )
	{
	    // Local link exceeds error threshold .. (may switch if remote also exceeds threshold)

	    if(_partnerSlaveToMasterData.AccumulatedBlockErrors >= (totalSecondsInPeriod * _slaveErroredSecondThreshold /100) )
	    {
	    	// Both links exceed error threshold .. tell other side to switch over
		System.out.println("Tell other side to switch over");
	    	setTxFlagBit(0);
	    }
	    else
	    {
	    	// Local link exceeds error threshold.. remote link within normal limits .. force switch
		clearTxFlagBit(0);
		_myMasterToSlaveData.GoActive = true;
		_medAttributes.setLinkRedundancyActive(false);
	    	_sendMedAttrUpdate();
	    }
	}
	else
	{
	    // local link is within acceptable limits.. turn off txflag bit
	    clearTxFlagBit(0);
	}

        // Check RX flag bit to see if other side wants to change over
	// .. but not for _blkErrorSampleSize + 1 cycles after going active

	if(_cyclesToIgnoreRxBit > 0)
	{
	    System.out.println("Ignoring rxbit:" + _cyclesToIgnoreRxBit);
	    _cyclesToIgnoreRxBit--;
	}
	else if(getRxFlagBit(0) > 0)
	{
	    _myMasterToSlaveData.GoActive = true;
	    _medAttributes.setLinkRedundancyActive(false);
	    _sendMedAttrUpdate();
	}

    }

    private void _updateBlockErrorCounts()
    {
        
    	_blockErrorCounts.addElement(new Integer(getErroredSeconds()));
	if(_blockErrorCounts.size() > _blkErrorSampleSize)
	{
	    _blockErrorCounts.removeElementAt(0);
	}
	_mySlaveToMasterData.AccumulatedBlockErrors = 0;
	for(Enumeration e = _blockErrorCounts.elements(); e.hasMoreElements(); )
	{
	    _mySlaveToMasterData.AccumulatedBlockErrors += ((Integer)e.nextElement()).intValue();
	}
	System.out.println("accum errors = " + _mySlaveToMasterData.AccumulatedBlockErrors);
    }

    private void _registerMasterToSlaveMsg(String slaveAddr)
    {
    	_masterToSlaveMsg = MacoMessageFactory.createExpressTalkerURL("/LR/MasterToSlave",slaveAddr);
    }
    private void _unregisterMasterToSlaveMsg()
    {
        if(_masterToSlaveMsg != null)
	{
	    Maco.getImpl().dontTalk(_masterToSlaveMsg);
	    _masterToSlaveMsg = null;
	}
    }
    private void _registerSlaveToMasterMsg(String masterAddr)
    {
    	_slaveToMasterMsg = MacoMessageFactory.createExpressTalkerURL("/LR/SlaveToMaster",masterAddr);
    }
    private void _unregisterSlaveToMasterMsg()
    {
        if(_slaveToMasterMsg != null)
	{
	    Maco.getImpl().dontTalk(_slaveToMasterMsg);
	    _slaveToMasterMsg = null;
	}
    }
    private void _synchronizeWithMaster()
    {
    	boolean sendMED = false;
	boolean sendODU = false;
	boolean sendAPC = false;
	// Apply the master's settings locally and send updates for whatever changed

	if(null != _partnerMasterToSlaveData.SelectedFactoryConfigString)
	{
	    if(null != _medAttributes)
	    {
		if(!_medAttributes.getSelectedFactoryConfigString().equals
		            (_partnerMasterToSlaveData.SelectedFactoryConfigString))
		{

		    SessionBroker.getInstanceOf().setFactoryConfig(_partnerMasterToSlaveData.SelectedFactoryConfigString);
		}
		if(!_medAttributes.getSelectedFactoryChannelString().equals
			    (_partnerMasterToSlaveData.SelectedFactoryChannelString))
		{
		    SessionBroker.getInstanceOf().setChannel(_partnerMasterToSlaveData.SelectedFactoryChannelString);
		}

		if(!_medAttributes.getInitKeyPhrase().equals(_partnerMasterToSlaveData.InitKeyPhrase))
		{

		    _medAttributes.setInitKeyPhrase(_partnerMasterToSlaveData.InitKeyPhrase);
		    sendMED = true;
		}
		if(_medAttributes.getEncryptionFlag() != _partnerMasterToSlaveData.EncryptionFlag)
		{
		    _medAttributes.setEncryptionFlag(_partnerMasterToSlaveData.EncryptionFlag);
		    sendMED = true;
		}
		if(sendMED)
		{
		    _sendMedAttrUpdate();
		}
	    } // end if _medAttributes not null
	    if(null != _apcAttributes)
	    {
		if(_apcAttributes.getStartPower() != _partnerMasterToSlaveData.StartPower)
		{
		    _apcAttributes.setStartPower(_partnerMasterToSlaveData.StartPower);
		    sendAPC = true;
		}
		if(_apcAttributes.isActive() != _partnerMasterToSlaveData.ApcActive)
		{
		    _apcAttributes.setActive(_partnerMasterToSlaveData.ApcActive);
		    sendAPC = true;
		}
		if(sendAPC)
		{
		    _sendApcAttrUpdate();
		}
	    } // end if _apcAttributes not null
	    if(null != _oduAttributes)
	    {
		if( _oduAttributes.getPolarization() != _partnerMasterToSlaveData.Polarization)
		{

		    _oduAttributes.setPolarization(_partnerMasterToSlaveData.Polarization);
		    sendODU = true;
		}
		if(_oduAttributes.getTxEnabled() != _partnerMasterToSlaveData.TxEnabled)
		{

		    _oduAttributes.setTxEnabled(_partnerMasterToSlaveData.TxEnabled);
		    sendODU = true;
		}

		if(sendODU)
		{
		    _sendOduAttrUpdate();
		}
	    } // end if _oduAttributes not null
	} // end if master data present
    }

    private void _enterMasterMode(String slaveAddr)
    {
        // register the master to slave message used for taking master action
        _registerMasterToSlaveMsg(slaveAddr);

	// reset number of cycles since slave to master heard
	_cyclesSinceLastSlaveToMasterReceived = 0;

	// Clear slave went active alarm
	_cancelSlaveWentActiveAlarm();


	// make master active
	_medAttributes.setLinkRedundancyActive(true);
	_medChanged = true;
    }
    private void _exitMasterMode()
    {
    	// remove all master mode stuff
	_unregisterMasterToSlaveMsg();

	// Clear slave not available alarm
	_clearSlaveNotAvailableAlarm();

    }

    private void _enterSlaveMode(String masterAddr)
    {
        // register the slave to master message used for taking slave action
        _registerSlaveToMasterMsg(masterAddr);

	// reset number of cycles since master to slave heard
	_cyclesSinceLastMasterToSlaveReceived = 0;

	// make slave standby
	_medAttributes.setLinkRedundancyActive(false);
	_medChanged = true;
    }
    private void _exitSlaveMode()
    {
    	// remove all slave mode stuff
	_unregisterSlaveToMasterMsg();
    }
    private void _enterDisabledMode()
    {
    	// enter "always active" mode
    	_medAttributes.setLinkRedundancyActive(true);
	_medChanged = true;

    	// Clear slave went active alarm
	_cancelSlaveWentActiveAlarm();


    }

    private void _setSlaveNotAvailableAlarm()
    {
    	DefaultAlarmDataModel dad;
	// post an event into the event log (alarm 34: slave not available)
	AlarmAttributes alm = SessionBroker.getInstanceOf().getAlarmAttributes();
	dad = alm.getAlarmByID(34);

	if(!dad.isAlarmed())
	{
	    Posting p = new Posting();
	    p.setLength(2);
	    p.setObject(0,new Integer(34));
	    p.setObject(1,new Boolean(true));
	    Maco.getImpl().send(_hwAlmMsg, p);
	}
    }
    private void _clearSlaveNotAvailableAlarm()
    {
    	DefaultAlarmDataModel dad;
	// post an event into the event log (alarm 34: slave not available)
	AlarmAttributes alm = SessionBroker.getInstanceOf().getAlarmAttributes();
	dad = alm.getAlarmByID(34);

	if(dad.isAlarmed())
	{
	    Posting p = new Posting();
	    p.setLength(2);
	    p.setObject(0,new Integer(34));
	    p.setObject(1,new Boolean(false));
	    Maco.getImpl().send(_hwAlmMsg, p);
	}
    }

    private void _cancelSlaveWentActiveAlarm()
    {
        DefaultAlarmDataModel dad;
	// post an event into the event log (alarm 32: slave went active)
	AlarmAttributes alm = SessionBroker.getInstanceOf().getAlarmAttributes();
	dad = alm.getAlarmByID(32);

	if(dad.isAlarmed())
	{
	    Posting p = new Posting();
	    p.setLength(2);
	    p.setObject(0,new Integer(32));
	    p.setObject(1,new Boolean(false));
	    Maco.getImpl().send(_hwAlmMsg, p);
	}
    }

    private void _changeModeTo(int newMode,String otherAddr)
    {
    	// transition between modes: 0 = disabled, 1 = master, 2 = slave
	switch(_currentLinkRedundancyMode)
	{
	    case 0:
		switch(newMode)
		{
		    case 1:
		    	_enterMasterMode(otherAddr);
		    	break;
		    case 2:
		    	_enterSlaveMode(otherAddr);
		    	break;
		}
		break;
	    case 1:
		switch(newMode)
		{
		    case 2:
		    	 _exitMasterMode();
			 _enterSlaveMode(otherAddr);
		    	 break;
		    case 0:
		    	 _exitMasterMode();
			 _enterDisabledMode();
		    	 break;
		    case 1:
		    	if(!otherAddr.equals(_currentLinkRedundancyPartner))
			{
			    _cyclesSinceLastSlaveToMasterReceived = 0;
			    _clearSlaveNotAvailableAlarm();
			    _unregisterMasterToSlaveMsg();
			    _registerMasterToSlaveMsg(otherAddr);
			}
		    	break;
		}
		break;
	    case 2:
		switch(newMode)
		{
		    case 1:
		    	 _exitSlaveMode();
			 _enterMasterMode(otherAddr);
		    	 break;
		    case 0:
		    	 _exitSlaveMode();
			 _enterDisabledMode();
		    	 break;
		    case 2:
		    	if(!otherAddr.equals(_currentLinkRedundancyPartner))
			{
			    _unregisterSlaveToMasterMsg();
			    _registerSlaveToMasterMsg(otherAddr);
			}
		    	break;
		}
		break;
	}

	if(_medChanged)
	{
	    _medChanged = false;
	    _sendMedAttrUpdate();
	}
    }

    private void _sendMedAttrUpdate()
    {
    	// Send changes to MED attributes to MED properties module
	Posting p = new Posting();
	p.setLength(1);
	p.setObject(0, _medAttributes);
	Maco.getImpl().send(_medAttrUpdateMsg, p);
    }
    private void _sendApcAttrUpdate()
    {
    	// Send Apc Attribute changes to Apc properties module
	Posting p = new Posting();
	p.setLength(1);
	p.setObject(0, _apcAttributes);
	Maco.getImpl().send(_apcAttrUpdateMsg, p);
    }
    private void _sendOduAttrUpdate()
    {
    	// Send Odu Attribute changes to Odu properties module
	Posting p = new Posting();
	p.setLength(1);
	p.setObject(0, _oduAttributes);
	Maco.getImpl().send(_oduAttrUpdateMsg, p);
    }

    public void reboot()
    {
        // 1 = master mode
        if(_medAttributes.getLinkRedundancyMode() == 1)
	{
	    if(_medAttributes.getLinkRedundancyActive())
	    {
		// cause a link switchover
		_medAttributes.setLinkRedundancyActive(false);
		_sendMedAttrUpdate();

		try
		{
		    // wait for it
		    Thread.sleep(11000);
		}
		catch(Exception e)
		{
		    // interrupted.. might as well get on with it
		}
	    }
	}
    }

    private int _currentLinkRedundancyMode = 0;
    private String _currentLinkRedundancyPartner = new String("0.0.0.0");
    private boolean _currentLinkActiveState = false;

    private MasterToSlaveData _myMasterToSlaveData;
    private MasterToSlaveData _partnerMasterToSlaveData;
    private SlaveToMasterData _mySlaveToMasterData;
    private SlaveToMasterData _partnerSlaveToMasterData;

    private boolean _medChanged = false;
    private boolean _setActiveNextTimerPop = false;

    private Vector _blockErrorCounts;
    private int _cyclesSinceLastMasterToSlaveReceived;
    private int _cyclesSinceLastSlaveToMasterReceived;
    private int _cyclesToIgnoreRxBit;
    private int _cyclesToDelayTransitionToActive;

    // Timer stuff
    private int _lrTimerInterval = 5;
    private int _blkErrorSampleSize = 16;
    private int _masterErroredSecondThreshold = 40;
    private int _slaveErroredSecondThreshold = 20;
    private TimerDataObject _timerDataObject;
    private TimerEventListener _tlistener;

    // Trace stuff
    private Trace _tr;

    // Attribute stuff
    private MEDAttributes _medAttributes;
    private ApcAttributes _apcAttributes;
    private OduAttributes _oduAttributes;

    private macoURL _medAttributeReqMsg;
    private macoURL _medAttrUpdateMsg;
    private macoURL _apcAttributeReqMsg;
    private macoURL _apcAttrUpdateMsg;
    private macoURL _oduAttributeReqMsg;
    private macoURL _oduAttrUpdateMsg;
    private macoURL _masterToSlaveMsg;
    private macoURL _slaveToMasterMsg;
    private macoURL _hwAlmMsg;

    // Static
    private static LinkRedundancy _instance;
}
