/*
 * Runs two IDU processes on one UDP bus port and drives their redundancy screens. It checks how a
 * master and its slave share settings, trade error counts and hand the active link over. Each
 * process gets a copy of the packaged settings plus any lines given, and LR makes the redundancy
 * cycle 1 s with a sample size of 10. pair starts the slave first, sets the master up through its
 * front panel, and waits until the slave shows it in standby.
 */
package tns.v38;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Link redundancy between two IDUs, 127.0.0.1 the master and 127.0.0.2 the slave. */
class LinkRedundancyTest
{
    private static final String[] NONE = {};
    /**
     * These arguments are passed after the settings, so every IDU here cycles every second.
     */
    private static final String[] LR = {"-lrInterval", "1", "-lrSampleSize", "10"};

    private static IduProcess idu(String address, int port, String[] env, String... settings) throws Exception
    {
        String[] args = {"CarrierComm", "-settings", IduProcess.settings(settings), LR[0], LR[1], LR[2], LR[3]};
        return IduProcess.start(address, port, env, args);
    }

    /** A slave showing its Link Redundancy screen, then a master made so on its front panel. */
    private static IduProcess[] pair(String[] masterEnv, String[] slaveEnv) throws Exception
    {
        int port = IduProcess.freePort();
        // The slave starts first so that it is on the bus when the master is given its partner
        // address.
        IduProcess slave = idu("127.0.0.2", port, slaveEnv);
        IduProcess master = idu("127.0.0.1", port, masterEnv);
        master.keys("1", "6", "1 1", "2 127.0.0.2");
        slave.await("modem: link standby");
        slave.keys("1", "6");
        // The text is matched as one string, so the master line and the Standby line must be
        // adjacent.
        slave.await(" 2  Mstr: 127.0.0.1\n 3  Link State: Standby");
        return new IduProcess[] {master, slave};
    }

    @Test
    void slaveFollowsTheMasterAndAnswersWithItsErrors() throws Exception
    {
        IduProcess[] ids = pair(NONE, NONE);
        try (IduProcess master = ids[0]; IduProcess slave = ids[1])
        {
            master.await("received partner errs = 0");
            slave.keys("b", "1");
            master.keys("b", "1", "1 1");
            // Settings changed on the master appear on the slave: the mode, the RF power and the
            // key phrase.
            slave.await(" 1 Mode: 155M-64QAM");
            master.keys("b", "2", "3 5", "1 1");
            slave.await("odu: rf power 15");
            master.keys("b", "7", "2 wxyz");
            slave.keys("b", "7");
            slave.await(" 2 Key Phrase: [wxyz]");
            // neither link over its threshold: no switch
            String out = master.after(3000);
            assertFalse(out.contains("tx flag") || out.contains("standby"), out);
        }
    }

    @Test
    void slaveOfAnotherAddressAnswersTheMasterThatTakesIt() throws Exception
    {
        int port = IduProcess.freePort();
        try (IduProcess slave = idu("127.0.0.2", port, NONE); IduProcess master = idu("127.0.0.1", port, NONE))
        {
            // The slave is pointed at a master address that is not running, so it gets no answer
            // and goes active. The real master still receives its replies afterwards.
            slave.keys("1", "6", "2 127.0.0.9", "1 2");
            slave.await("No Response from Master: going active");
            master.keys("1", "6", "1 1", "2 127.0.0.2");
            master.await("received partner errs = 0");
        }
    }

    @Test
    void masterOverItsThresholdHandsOverToTheSlave() throws Exception
    {
        // MODEM_ERRORED_SECONDS=1 puts the master over its threshold, so the master goes standby
        // and the slave becomes active.
        IduProcess[] ids = pair(new String[] {"MODEM_ERRORED_SECONDS=1"}, NONE);
        try (IduProcess master = ids[0]; IduProcess slave = ids[1])
        {
            master.await("modem: link standby");
            slave.await(" 3  Link State: Active");
        }
    }

    @Test
    void bothOverTheirThresholdsSetTheTxFlagBit() throws Exception
    {
        String[] errored = {"MODEM_ERRORED_SECONDS=1"};
        IduProcess[] ids = pair(errored, errored);
        try (IduProcess master = ids[0]; IduProcess slave = ids[1])
        {
            // With both over their thresholds, neither hands over. The master sets its tx flag bit
            // and stays out of standby for 2 s.
            master.await("modem: tx flag bit 0 set");
            assertFalse(master.after(2000).contains("standby"));
        }
    }

    @Test
    void rxFlagBitMakesTheMasterSwitch() throws Exception
    {
        IduProcess[] ids = pair(new String[] {"LR_RX_FLAG=1"}, NONE);
        try (IduProcess master = ids[0]; IduProcess slave = ids[1])
        {
            master.await("modem: link standby");
            slave.await(" 3  Link State: Active");
        }
    }

    @Test
    void slaveWithoutItsMasterGoesActiveAfterThreeCycles() throws Exception
    {
        IduProcess[] ids = pair(NONE, NONE);
        try (IduProcess master = ids[0]; IduProcess slave = ids[1])
        {
            master.await("received partner errs");
            master.close();
            // after(0) moves the slave's mark to the end of its output, so only drawings made
            // after the master is killed count.
            slave.after(0);
            slave.screen("Link Redundancy", " 3  Link State: Active");
            slave.await("No Response from Master: going active");
        }
    }

    @Test
    void rebootSwitchesAnActiveMasterOverFirst() throws Exception
    {
        IduProcess[] ids = pair(NONE, NONE);
        try (IduProcess master = ids[0]; IduProcess slave = ids[1])
        {
            master.await("received partner errs");
            slave.after(0);
            master.keys("b", "b", "4", "2");
            slave.await(" 3  Link State: Active");
            // The master is still running 5 s after the reboot key and ends within 15 s more, so
            // the switch-over comes before it exits.
            assertFalse(master.exited(5));
            assertTrue(master.exited(15));
        }
    }

    @Test
    void cycleFollowsLrInterval() throws Exception
    {
        try (IduProcess idu = idu("127.0.0.1", IduProcess.freePort(), NONE))
        {
            idu.await("accum errors");
            long t = System.currentTimeMillis();
            idu.await("accum errors");
            idu.await("accum errors");
            // Two more cycles inside 3 s fit an interval of 1 s.
            assertTrue(System.currentTimeMillis() - t < 3000);
        }
    }
}
