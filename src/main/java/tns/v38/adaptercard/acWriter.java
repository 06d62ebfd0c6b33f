/*
 * Bridges the bus to the adapter card's native methods. BERTMode and BERTReset postings drive the
 * card. A one-second timer on TimerController's thread publishes results only while the mode is 1.
 * Those results are sent locally to the listeners of /Modem/BERTResults in this JVM.
 */
package tns.v38.adaptercard;

import tns.core.jutil.TimerController;
import tns.core.jutil.TimerEventListener;
import tns.core.jutil.TimerEvents;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;
import tns.v38.perfmgmt.PerfMgmt;
import tns.v38.properties.MacoMessageFactory;

/**
 * The adapter (modem) card: its FPGA, and the BERT, whose results
 * (Double CER, BER, Eb/N0) are published on /Modem/BERTResults every
 * second while it is on.
 */
public class acWriter
{
    public static acWriter instance()
    {return(_instance);}

    public acWriter()
    {
	// instance() returns null until this constructor has run.
	_instance = this;
	MacoMessageFactory.createListenerURL("/Modem/BERTMode", this, "handleBERTMode");
	MacoMessageFactory.createListenerURL("/Modem/BERTReset", this, "handleBERTReset");
	_bertResultsMsg = MacoMessageFactory.createTalkerURL("/Modem/BERTResults");

	// The first tick comes after 1000 ms, then one every 1000 ms. The timer is never cancelled,
	// and the mode is checked on each tick, so setting any other mode stops publication.
	TimerController.getInstanceOf().addTimer(1000, new TimerEventListener()
	{
	    public void timerEvent(TimerEvents te)
	    {
		if (_bertMode == 1)
		{
		    _sendBERTResults();
		}
	    }
	}, 0);
    }

    public void handleBERTMode(macoAdaptor ma)
    {
	// Object 0 must be an Integer. Any other object throws ClassCastException, which macoAdaptor
	// prints, and the stored mode stays unchanged.
	_bertMode = ((Integer)ma.getPosting().getObject(0)).intValue();
	bertSetMode(_bertMode);
    }

    public void handleBERTReset(macoAdaptor ma)
    {
	bertReset();
    }

    private void _sendBERTResults()
    {
	Posting p = new Posting();
	p.setLength(3);
	p.setObject(0, new Double(getBertCer()));
	p.setObject(1, new Double(getBertBer()));
	// This needs PerfMgmt to have been constructed, as Idu.join does before acWriter.
	p.setObject(2, new Double(PerfMgmt.instance().getCurrentSample().dmmEbno));
	Maco.getImpl().send(_bertResultsMsg, p);
    }

    public native int fpgaGetMajorVersion();
    private native void bertSetMode(int mode);
    private native void bertReset();
    private native double getBertCer();
    private native double getBertBer();

    private static acWriter _instance;

    private macoURL _bertResultsMsg;
    private int _bertMode = 0;
}
