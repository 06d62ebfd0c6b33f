/*
 * Runs the front panel's factory screens and its alarm handling in two ways. Most tests call
 * fpDriver handlers directly on the modules that InProcessIdu starts in this JVM and wait for
 * their printed lines. The password test instead drives a separate IDU process through its stdin.
 * The in-JVM modules and their attributes are shared by every test in the class, so a value one
 * test changes stays changed for the next.
 */
package tns.v38;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tns.v38.InProcessIdu.alarmed;
import static tns.v38.InProcessIdu.await;
import static tns.v38.InProcessIdu.fp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tns.v38.properties.MEDAttributes;
import tns.v38.properties.PropertyServer;

/**
 * The Factory Use screens behind their password, and the front panel's
 * alarm handling on alarms that no device here raises.
 */
class FactoryUseTest
{
    /**
     * InProcessIdu.start returns at once after the first call, so the modules are built once per
     * JVM.
     */
    @BeforeAll
    static void start() throws Exception
    {
        InProcessIdu.start();
    }

    @Test
    void factoryPasswordRefusesAWrongEntry() throws Exception
    {
        // This test uses a process of its own, since the password screen is reached through typed
        // keys, which the in-JVM modules do not read.
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), new String[0], "CarrierComm"))
        {
            idu.keys("5", "1 abc");
            idu.await("=== Enter Password ===\n 1 PW: [      ]\n 2  Incorrect Password");
        }
    }

    @Test
    void bertShowsResultsWhileOnAndClearsCounters() throws Exception
    {
        fp.displayScreen(20);
        fp.chgBERTState(0, "On");
        await("modem: BERT on");
        String results = await("Eb/N0 = 21.50");
        assertTrue(results.contains(" 1    BER = 0.00e+00\n 2    CER = 0.00e+00\n"), results);
        fp.clearBERT(0, "");
        await("modem: BERT counters cleared");
        await("Eb/N0 = 21.50");
        fp.chgBERTState(1, "Off");
        await("modem: BERT off");
        fp.displayScreen(20);
        assertTrue(await("===  ===\n 0     BERT Results\n").length() > 0);
        // The test waits past any further drawing, then checks that nothing printed since the last
        // await shows BER, which shows results stop being redrawn once BERT is off.
        Thread.sleep(1500);
        assertFalse(InProcessIdu.printed().contains("BER ="));
    }

    @Test
    void restoreFactoryConfigReloadsTheSettings() throws Exception
    {
        // This is fetched from PropertyServer before the change. The value after the restore is
        // fetched again, because an update can put a new object in its place.
        MEDAttributes med = (MEDAttributes) InProcessIdu.attributes(PropertyServer.MED);
        fp.chgKeyPhrase(0, "zz");
        assertEquals("zz", med.getInitKeyPhrase());
        fp.factRestoreCfg(0, "");
        // abcd is the key phrase that the restore reloads from the packaged settings, overwriting
        // the "zz" entered above.
        assertEquals("abcd", ((MEDAttributes) InProcessIdu.attributes(PropertyServer.MED)).getInitKeyPhrase());
    }

    @Test
    void snifferAndAlignToneReachTheirDevices() throws Exception
    {
        fp.snifferMode(0, "On");
        await("fp: sniffer mode on");
        fp.snifferMode(1, "Off");
        await("fp: sniffer mode off");

        fp.alignToneEnable(0, "On");
        await("odu: control 0x0c");
        assertTrue(alarmed(21));
        fp.chgToneLevel(0, "42");
        await("odu: align tone level 42");
        fp.alignToneEnable(1, "Off");
        await("odu: control 0x08");
        assertFalse(alarmed(21));
    }

    @Test
    void modemAlarmsLightLedsNineAndEight() throws Exception
    {
        // Posts an Integer id and a Boolean, the pair that PropertyServer.setAlarm casts objects 0
        // and 1 to; the ints box to Integer through the varargs.
        InProcessIdu.send("/Alarm/HWAlarm", 1, Boolean.TRUE);
        await("LED 9 on");
        InProcessIdu.send("/Alarm/HWAlarm", 4, Boolean.TRUE);
        await("LED 8 on");
        InProcessIdu.send("/Alarm/HWAlarm", 1, Boolean.FALSE);
        await("LED 9 off");
        InProcessIdu.send("/Alarm/HWAlarm", 4, Boolean.FALSE);
        await("LED 8 off");
    }

    @Test
    void keyActivityRaisesAndClearsAlarmTwenty() throws Exception
    {
        fp.fpActivityAlarm(1, "");
        assertTrue(alarmed(20));
        fp.fpActivityAlarm(0, "");
        assertFalse(alarmed(20));
    }
}
