package tns.v38.perfmgmt;

/**
 * One reading of the link's performance.
 */
public class PerfMgmtSample
{
    /** RSSI measured by the IDU, dBm. */
    public double acRssi;

    /** RSSI measured by the ODU, dBm. */
    public double oduRssi;

    /** Eb/N0 of the demodulator, dB. */
    public double dmmEbno;

    /** Alignment mode: 0 off, 1 coarse, 2 fine. */
    public int    alignmentState;

    /** Time since the IDU started. */
    public String uptimeString;
}
