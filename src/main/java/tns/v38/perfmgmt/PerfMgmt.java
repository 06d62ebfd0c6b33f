/*
 * Gives on-demand snapshots of the link's readings. The three values come from native calls. The
 * alignment state is the last integer posted on /AlignmentModeMsg, and uptime is counted from
 * construction.
 */
package tns.v38.perfmgmt;

import java.text.DecimalFormat;

import tns.core.maco.macoAdaptor;
import tns.v38.properties.MacoMessageFactory;

/**
 * Performance management: samples the modem's and the ODU's readings and
 * follows the alignment mode posted on /AlignmentModeMsg.
 */
public class PerfMgmt
{
    public static PerfMgmt instance()
    {return(_instance);}

    public PerfMgmt()
    {
	_instance = this;
	MacoMessageFactory.createListenerURL("/AlignmentModeMsg", this, "updateAlignmentState");
    }

    public PerfMgmtSample getCurrentSample()
    {
	PerfMgmtSample s = new PerfMgmtSample();
	s.acRssi = getAcRssi();
	s.oduRssi = getOduRssi();
	s.dmmEbno = getEbno();
	s.alignmentState = _alignmentState;

	// Whole seconds since construction. For example, 93784 s gives 1 day, 26 % 24 = 2 hours, 1563
	// % 60 = 3 minutes and 4 seconds, which is "1d 02:03:04".
	long secs = (System.currentTimeMillis() - _startTime) / 1000;
	DecimalFormat two = new DecimalFormat("00");
	s.uptimeString = (secs / 86400) + "d " + two.format(secs / 3600 % 24) + ":"
			 + two.format(secs / 60 % 60) + ":" + two.format(secs % 60);
	return s;
    }

    public void updateAlignmentState(macoAdaptor ma)
    {
	// The posting's object 0 must be an Integer. The state stays 0 until the first posting.
	_alignmentState = ((Integer)ma.getPosting().getObject(0)).intValue();
    }

    private native double getAcRssi();
    private native double getOduRssi();
    private native double getEbno();

    private static PerfMgmt _instance;

    private long _startTime = System.currentTimeMillis();
    private int _alignmentState = 0;
}
