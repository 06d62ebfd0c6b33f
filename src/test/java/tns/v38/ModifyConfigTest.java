/*
 * Drives the Modify Config menus of a running IDU by key presses and checks both the redrawn
 * screens and the ODU messages each change sends. Most tests launch a separate process through
 * start and close it at the end of a try-with-resources block, so each starts from the default or
 * given settings. A key string such as "3 5" picks item 3 and then option or value 5 on the open
 * screen, and "b" backs out one level. One test instead drives the in-process IDU's front panel
 * directly and checks the stored attributes.
 */
package tns.v38;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import tns.v38.properties.MEDAttributes;
import tns.v38.properties.OduAttributes;
import tns.v38.properties.PropertyServer;

/** The Modify Config screens, their rules and what they reach. */
class ModifyConfigTest
{
    /**
     * Passed as the environment when a test needs no extra variables; tests that need one pass an
     * array such as {"ODU_MODEL=ODU5800-ED"}.
     */
    private static final String[] NONE = {};

    /**
     * Launches CarrierComm on a fresh free port, with each setting string of the form
     * "MED.nicCardType=1" built into the -settings argument, so the process starts from those
     * stored values.
     */
    private static IduProcess start(String[] env, String... settings) throws Exception
    {
        return IduProcess.start(IduProcess.freePort(), env, "CarrierComm", "-settings", IduProcess.settings(settings));
    }

    @Test
    void linkParamsChangeModeChannelPolarizationAndRssiReport() throws Exception
    {
        try (IduProcess idu = start(NONE))
        {
            // "1" opens Modify Config and the next "1" opens Link Parameters; the screen check
            // lists the defaults.
            idu.keys("1", "1");
            idu.screen("Link Parameters", " 1 Mode: 100M-16QAM", " 2 Chan: 5760", " 3 Ant Pol: TX Vert",
                    " 4 Rp ODU RSSI: On", " 5 Cable Loss: [5]");
            idu.keys("1 1");
            // A mode change retunes the channel: 5760 is replaced by 5745, the first channel of
            // the new mode.
            idu.await("Chan: 5745");
            idu.keys("2 2");
            idu.await("Chan: 5805");
            idu.keys("3 1");
            // Polarization option 1 reaches the ODU as control byte 0x09; the ODU driver test
            // shows option 0 giving 0x08.
            idu.await("odu: control 0x09");
            idu.keys("4 1");
            idu.screen("Link Parameters", " 1 Mode: 155M-64QAM", " 3 Ant Pol: TX Horiz", "Rp ODU RSSI: Off");
            // the modem follows the factory config
            idu.keys("b", "b", "2", "2", "2");
            idu.screen("", "Bandwidth  28 MHz", "Modulation 64QAM", "Coding     0.89");
        }
    }

    @Test
    void channelAndModeRetuneTheOduThroughTheStore() throws Exception
    {
        InProcessIdu.start();
        // as the front panel's run() asks, for its channel and config lists
        InProcessIdu.send("/MEDProperty/AttrRequest");
        InProcessIdu.send("/UI/TrevorProperty/FactoryConfigsRequest");
        InProcessIdu.fp.chgChannel(0, "5740");
        InProcessIdu.await("odu: rx freq 5740.000");
        InProcessIdu.await("odu: tx freq 5800.000");
        // 5740 is not a channel of 155M-64QAM: its first channel is taken
        InProcessIdu.fp.chgMode(1, "155M-64QAM");
        InProcessIdu.await("odu: rx freq 5745.000");
        InProcessIdu.await("odu: tx freq 5805.000");
        MEDAttributes med = (MEDAttributes) InProcessIdu.attributes(PropertyServer.MED);
        assertEquals("5745", med.getSelectedFactoryChannelString());
        OduAttributes oa = (OduAttributes) InProcessIdu.attributes(PropertyServer.ODU);
        assertEquals("5805.000", oa.getTxFreq());
    }

    @Test
    void cableLossKeepsOnlyZeroToTwenty() throws Exception
    {
        try (IduProcess idu = start(NONE))
        {
            // 21 is above the 0 to 20 range and must be refused, so only the following entry of 20
            // takes effect.
            idu.keys("1", "1", "5 21", "5 20");
            // await returns the text seen up to the match, so this proves 21 was never drawn on
            // the way to [20].
            assertFalse(idu.await("Cable Loss: [20]").contains("[21]"));
            // 0 is the lower bound and must be accepted.
            idu.keys("5 0");
            idu.screen("Link Parameters", "Cable Loss: [0]");
        }
    }

    @Test
    void txControlReachesTheOdu() throws Exception
    {
        try (IduProcess idu = start(NONE))
        {
            idu.keys("1", "2");
            idu.screen("TX Control", " 1 Transmitter: On", " 2 Align Mode: Off", " 3 Transmit Pwr: +20",
                    " 4 Power Control: Off");
            // Turning the transmitter off sends control 0x00.
            idu.keys("1 1");
            idu.await("odu: control 0x00");
            idu.keys("3 5");
            idu.await("odu: rf power 15");
            // "4 0" turns power control on, then the keys back out to the status view to confirm
            // that the off state, the +15 power and power control all stuck.
            idu.keys("4 0", "b", "b", "2", "3", "1");
            idu.screen("", "TX State = Off", "Power    = +15", "Pwr Ctrl = On");
            // Turning the transmitter back on sends control 0x08 and sets the modem TX power
            // again.
            idu.keys("b", "b", "b", "1", "2", "1 0");
            idu.await("odu: control 0x08");
            idu.await("odu: modem tx power set");
        }
    }

    @Test
    void waysideTypeChangeResetsLineCodeBuildoutAndSensitivity() throws Exception
    {
        try (IduProcess idu = start(NONE))
        {
            idu.keys("1", "3", "2");
            idu.screen("A-Channel Config", " 1 Mode: Normal", " 2 Line Code: B8ZS", " 3 Buildout: 0-125",
                    " 4 Loopback: Off");
            // These line code, buildout and loopback changes should be undone when the wayside
            // type changes.
            idu.keys("2 1", "3 4", "4 2");
            idu.await("Buildout: 525-655");
            // "1 1" changes the wayside type, and "2" reopens channel A: line code and buildout
            // reset, RX Sns appears and Loopback moves to item 5.
            idu.keys("b", "1 1", "2");
            idu.screen("A-Channel Config", " 2 Line Code: HDB3", " 3 Buildout: 75 Ohm",
                    " 4 RX Sns: Short Haul", " 5 Loopback: Far");
            // Channel B also gains RX Sns, so the type change resets both channels.
            idu.keys("b", "3");
            idu.screen("B-Channel Config", " 1 Mode: Normal", " 4 RX Sns: Short Haul");
        }
    }

    @Test
    void nicTypeOneDisablesChannelBAndChannelAWhenOverAirIsDisabled() throws Exception
    {
        try (IduProcess idu = start(NONE, "MED.nicCardType=1", "MED.overAirOamType=2"))
        {
            idu.keys("1", "3", "2");
            // The whole screen must be this one line, so no other item of the channel is offered.
            assertTrue(idu.screen("A-Channel Config").equals(" 1  Mode: Disabled\n"));
            idu.keys("b", "3");
            assertTrue(idu.screen("B-Channel Config").equals(" 1  Mode: Disabled\n"));
        }
    }

    @Test
    void ipAddressesAreCheckedAndSentOnSave() throws Exception
    {
        try (IduProcess idu = start(NONE))
        {
            idu.keys("1", "4");
            idu.screen("Network IP Addrs", " 2 IP: [10.0.0.1]", " 3 NM: [255.255.255.0]",
                    " 4 GW: [10.0.0.254]", " 5 NT: [10.0.0.253]");
            // Each bad entry must be refused: an octet of 300, a three-octet mask and an empty
            // octet; the valid IP and the NT with a leading zero are kept.
            idu.keys("2 10.1.2.300", "3 255.255.0", "4 10..1", "2 10.1.2.3", "5 010.0.0.9");
            // The NT shows exactly as typed until it is saved.
            String seen = idu.await("NT: [010.0.0.9]");
            assertFalse(seen.contains("[10.1.2.300]") || seen.contains("[255.255.0]") || seen.contains("[10..1]"), seen);
            // "1" saves, and the status view then shows the new IP.
            idu.keys("1", "b", "b", "2", "4");
            idu.screen("", " 2    10.1.2.3");
            idu.keys("b", "b", "1", "4");
            idu.screen("Network IP Addrs", " 5 NT: [10.0.0.9]");
        }
    }

    @Test
    void networkMgmtListsTrafficByCardAndStpState() throws Exception
    {
        try (IduProcess idu = start(NONE))
        {
            idu.keys("1", "5");
            idu.screen("Network Mgmt", " 1 NMS Traf: Out-Band", " 2 STP: Off", " 3 STP Prio: Normal");
            idu.keys("1");
            idu.await("   0 Out-Band\n   1 In-Band\n   2 Disabled");
            idu.keys("2 0");
            idu.screen("Network Mgmt", " 2 STP: On");
            idu.keys("1");
            // after(500) gathers the output of half a second, and in that time In-Band must not be
            // listed while STP is on.
            assertFalse(idu.after(500).contains("In-Band"));
            idu.keys("2 1", "1 1");
            // STP can't be changed while NMS traffic is in-band
            idu.screen("Network Mgmt", " 1 NMS Traf: In-Band", " 2 STP: Off");
            // With NMS traffic in-band, both STP options read Off, so STP can't be turned on.
            idu.keys("2");
            idu.await("   0 Off\n   1 Off");
        }
        // With this NIC card type and A-channel mode, In-Band is not offered and Disabled takes
        // option 1.
        try (IduProcess idu = start(NONE, "MED.nicCardType=1", "T1E1.modeA=3"))
        {
            idu.keys("1", "5", "1");
            idu.await("   0 Out-Band\n   1 Disabled");
        }
    }

    @Test
    void stpPriorityMapsBothWays() throws Exception
    {
        // A stored priority of 32500 reads as Backup.
        try (IduProcess idu = start(NONE, "MED.STPBridgePriority=32500"))
        {
            idu.keys("1", "5");
            idu.screen("Network Mgmt", " 3 STP Prio: Backup");
            // Setting Root and then Normal must each show in the status view.
            idu.keys("3 1", "b", "b", "2", "4");
            idu.screen("", "   Root");
            idu.keys("b", "b", "1", "5", "3 0", "b", "b", "2", "4");
            idu.screen("", "   Normal");
        }
        // A stored priority of 100 reads as Normal.
        try (IduProcess idu = start(NONE, "MED.STPBridgePriority=100"))
        {
            idu.keys("1", "5");
            idu.screen("Network Mgmt", " 3 STP Prio: Normal");
        }
    }

    @Test
    void linkRedundancyScreenIsEditableOnlyOnTheMaster() throws Exception
    {
        try (IduProcess idu = start(NONE))
        {
            idu.keys("1", "6");
            idu.screen("Link Redundancy", " 1 LR Mode: Disabled");
            // Option 1 makes this IDU master, with an editable slave address in brackets and the
            // link Active.
            idu.keys("1 1");
            idu.screen("Link Redundancy", " 2 Slv: [0.0.0.0]", " 3 Link State: Active");
            // Option 2 makes it slave: the master address shows without brackets and the link is
            // Standby.
            idu.keys("1 2");
            idu.screen("Link Redundancy", " 2  Mstr: 0.0.0.0", " 3  Link State: Standby");
        }
    }

    @Test
    void dataSecurityNeedsAnFpgaAndNoOc3Card() throws Exception
    {
        try (IduProcess idu = start(NONE))
        {
            idu.keys("1", "7");
            idu.screen("Data Security", " 1 Encryption: Off", " 2 Key Phrase: [abcd]");
            // "1 0" turns encryption on, and the key phrase takes the new text.
            idu.keys("1 0", "2 wxyz");
            idu.screen("Data Security", " 1 Encryption: On", " 2 Key Phrase: [wxyz]");
        }
        // With FPGA_MAJOR=0 in the environment, item 7 is missing from Modify Config.
        try (IduProcess idu = start(new String[] {"FPGA_MAJOR=0"}))
        {
            idu.keys("1");
            assertFalse(idu.screen("Modify Config").contains(" 7 "));
        }
        // With NIC card type 1, item 7 opens OC3 Diagnostics in place of Data Security.
        try (IduProcess idu = start(NONE, "MED.nicCardType=1"))
        {
            idu.keys("1", "7");
            idu.screen("OC3 Diagnostics", " 1 OC3 Loopback: Off");
            idu.keys("1 1");
            idu.screen("OC3 Diagnostics", " 1 OC3 Loopback: Near");
        }
    }

    @Test
    void oduModelRulesSetDiplexerAndFixedPolarization() throws Exception
    {
        try (IduProcess idu = start(new String[] {"ODU_MODEL=ODU5800-ED"}))
        {
            // An ED model has no antenna relay, so polarization is fixed as External and power
            // control is only Off or On.
            idu.await("odu: antenna relay not equipped");
            idu.keys("1", "1");
            idu.screen("Link Parameters", " 3  Ant Pol: External");
            idu.keys("b", "2", "2");
            idu.await("   0 Off\n   1 On\n");
        }
        try (IduProcess idu = start(new String[] {"ODU_MODEL=ODU5800-ES"}))
        {
            // An ES model has the relay, so polarization is editable and power control offers
            // Coarse and Fine.
            idu.await("odu: antenna relay equipped");
            idu.keys("1", "1");
            idu.screen("Link Parameters", " 3 Ant Pol: TX Vert");
            idu.keys("b", "2", "2");
            idu.await("   0 Off\n   1 Coarse\n   2 Fine");
        }
        // A model outside the known ones is reported at startup.
        try (IduProcess idu = start(new String[] {"ODU_MODEL=XR-100"}))
        {
            idu.await("Unknown ODU Model: XR-100");
        }
    }
}
