/*
 * Checks the front panel end to end on separate IDU processes started through IduProcess. Keys are
 * typed as lines on stdin, and each screen is matched in stdout by its title and numbered lines. A
 * key line of the form "n value" puts the value in field n, so "5 12" shows Cable Loss [12].
 * Settings files are the packaged idu.properties with lines appended. Environment variables passed
 * at start set conditions such as ODU alarms or the idle timeout.
 */
package tns.v38;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The front panel's menus, displays and maintenance. */
class FrontPanelTest
{
    /**
     * No environment variables are passed to the started process.
     */
    private static final String[] NONE = {};

    @Test
    void rootMenuIsTitledWithTheBrandAndNavigates() throws Exception
    {
        // The brand argument picks the root title: MicrowaveData gives MDS 5800 here, and
        // CarrierComm gives CarrierWave 500 in the lockout tests.
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), NONE, "MicrowaveData"))
        {
            idu.keys("2");
            idu.screen("Display Config", " 1 System Info", " 4 Network Params");
            idu.keys("b");
            idu.screen("MDS 5800", " 1 Modify Config", " 5 Factory Use");
        }
    }

    @Test
    void displayConfigShowsTheSettingsAndTheOdu() throws Exception
    {
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), NONE, "CarrierComm"))
        {
            idu.keys("2", "1");
            // An empty title makes screen look for the header "===  ===", which the display
            // screens here use.
            idu.screen("", "Pt # IDU-500-01", "Ser #  1000123", "SW ver 2.4/1.1.5", "Cfg CW5800, 3",
                    " 8 SW ver 3.1", " 9 HW ver B", "Model ODU5800-VD", "Ser # OD0012345", "SW ver 3.02", "Up: 0d 00:00:0");
            // Each "b" goes back one screen before the next choice is typed.
            idu.keys("b", "2", "1");
            idu.screen("", "Freq     = 5760.000");
            idu.keys("b", "2");
            idu.screen("", "Bandwidth  20 MHz", "Modulation 16QAM", "Coding     0.92");
            idu.keys("b", "b", "3", "1");
            idu.screen("", "TX State = On", "Power    = +20", "Freq     = 5820.000", "Pwr Ctrl = Off");
            idu.keys("b", "2");
            idu.screen("", "Modulation 16QAM");
            idu.keys("b", "b", "4");
            idu.screen("", "   10.0.0.1", "   255.255.255.0", "   10.0.0.254", "   10.0.0.2",
                    "   Disabled", "   Normal");
        }
    }

    @Test
    void rxStatusIsRedrawnByThePollFasterWhileAligning() throws Exception
    {
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), NONE, "CarrierComm"))
        {
            idu.keys("3", "1");
            idu.screen("", "IDU RSSI = -45.25", "ODU RSSI = -47.50", "Eb/N0    =  21.50");
            idu.keys("b", "b", "1", "1", "4 1", "b", "2", "2 1");
            idu.screen("TX Control", "Align Mode: On");
            idu.keys("b", "b", "3", "1");
            // the poll of 10 s sees the alignment, then redraws every 2 s
            idu.screen("", "ODU RSSI =  N/A");
            // screen moves the mark past the header it matched, so this second call needs a later
            // drawing. Two drawings in under 3 s show the faster poll.
            long t = System.currentTimeMillis();
            idu.screen("", "ODU RSSI =  N/A");
            assertTrue(System.currentTimeMillis() - t < 3000);
        }
    }

    @Test
    void currentAlarmsListSetAlarmsAndLightTheirLeds() throws Exception
    {
        int port = IduProcess.freePort();
        // This line is appended after the packaged file, so Properties keeps this value over any
        // earlier one for the same key.
        String settings = IduProcess.settings("MED.linkRedundancyPartner=127.0.0.2");
        // With ODU_ALARMS=1 the alarm list shows "ODU: Pwr Unlock" and LED 4 lights. -lrInterval 1
        // shortens the redundancy cycle.
        try (IduProcess idu = IduProcess.start(port, new String[] {"ODU_ALARMS=1"}, "CarrierComm",
                "-settings", settings, "-lrInterval", "1"))
        {
            idu.await("LED 4 on");
            // Turning redundancy on while no partner is running raises "Slave Not Available" and
            // lights LED 3.
            idu.keys("1", "6", "1 1");
            idu.await("LED 3 on");
            idu.keys("b", "b", "3", "2");
            String alarms = idu.screen("", " 1 ODU: Pwr Unlock", " 3 Slave Not Available");
            // Each alarm takes two lines: a dd/dd/dd hh:mm:ss time, then its text. (?s) lets "."
            // match newlines.
            assertTrue(alarms.matches("(?s) 0 \\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\n 1 ODU: Pwr Unlock\n"
                    + " 2 \\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\n 3 Slave Not Available\n"), alarms);

            // the slave's answer clears alarm 34
            try (IduProcess slave = IduProcess.start("127.0.0.2", port, NONE, "CarrierComm", "-lrInterval", "1"))
            {
                idu.await("LED 3 off");
                alarms = idu.screen("", " 1 ODU: Pwr Unlock");
                assertFalse(alarms.contains("Slave Not Available"), alarms);
            }
        }
    }

    @Test
    void shutdownEndsTheProgram() throws Exception
    {
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), NONE, "CarrierComm"))
        {
            idu.keys("4", "1");
            // exited waits up to 10 s for the process to end by itself, and close kills it if it
            // has not.
            assertTrue(idu.exited(10));
        }
    }

    @Test
    void rebootIduWithoutRedundancyEndsTheProgram() throws Exception
    {
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), NONE, "CarrierComm"))
        {
            idu.keys("4", "2");
            assertTrue(idu.exited(10));
        }
    }

    @Test
    void rebootOduLosesCommThenResyncs() throws Exception
    {
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), NONE, "CarrierComm"))
        {
            // The waits follow the ODU reboot in order: comm lost (LED 4 on), comm regained, then
            // the RF power and modem power sent again.
            idu.await("LED 4 off");
            idu.keys("4", "3");
            idu.await("odu: rebooting");
            idu.await("LED 4 on");
            idu.await("LED 4 off");
            idu.await("odu: rf power 20");
            idu.await("odu: modem tx power set");
        }
    }

    @Test
    void restoreDefaultConfigReloadsTheSettings() throws Exception
    {
        String settings = IduProcess.settings();
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), NONE, "CarrierComm", "-settings", settings))
        {
            idu.keys("1", "1", "5 12", "1 2");
            idu.screen("Link Parameters", "Cable Loss: [12]");
            idu.await("Mode: 45M-QPSK");
            // These lines are appended while the IDU runs. The restore in Maintenance reads the
            // file again, and the later rxFreq and txFreq lines override the earlier ones.
            Files.write(Paths.get(settings), List.of("ODU.rxFreq=5780.000", "ODU.txFreq=5830.000"),
                    StandardOpenOption.APPEND);
            idu.keys("b", "b", "4", "4");
            idu.await("odu: rx freq 5780.000");
            idu.await("odu: tx freq 5830.000");
            idu.keys("b", "1", "1");
            // The earlier front-panel edits are undone, so Cable Loss is back to 5 and the mode is
            // back to the file's value.
            idu.screen("Link Parameters", "Mode: 100M-16QAM", "Chan: 5760", "Cable Loss: [5]");
        }
    }

    @Test
    void lockoutTwoAsksForThePasswordFirstAndAgainWhenIdle() throws Exception
    {
        // Lockout 2 puts a password field on the root screen, and FP_IDLE_SECONDS=2 lets the panel
        // go idle after two seconds.
        String settings = IduProcess.settings("MED.frontPanelLockout=2");
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), new String[] {"FP_IDLE_SECONDS=2"},
                "CarrierComm", "-settings", settings))
        {
            idu.screen("CarrierWave 500", " 1    10.0.0.1", " 2 Password: [      ]");
            idu.keys("b", "2 wrong");
            idu.await(" 3  Incorrect Password");
            idu.keys("2 secret");
            idu.screen("CarrierWave 500", " 5 Factory Use");
            // With no more keys typed, the idle time passes and the locked root with its IP line
            // is drawn again.
            idu.await("=== CarrierWave 500 ===\n 1    10.0.0.1");
        }
    }

    @Test
    void lockoutOneIsReadOnlyUntilUnrestrictedAccess() throws Exception
    {
        String settings = IduProcess.settings("MED.frontPanelLockout=1");
        try (IduProcess idu = IduProcess.start(IduProcess.freePort(), new String[] {"FP_IDLE_SECONDS=3"},
                "CarrierComm", "-settings", settings))
        {
            // Two edits are made at lockout 1, and each is refused with "fp: read only".
            idu.keys("1", "1", "1 1", "5 12");
            idu.await("fp: read only");
            idu.await("fp: read only");
            idu.keys("b", "b", "4", "1 wrong");
            idu.await(" 3  Incorrect Password");
            idu.keys("1 secret");
            idu.screen("CarrierWave 500", " 4 Maintenance", " 5 Factory Use");
            idu.keys("1", "1");
            idu.screen("Link Parameters", "Cable Loss: [5]");
            idu.keys("5 12", "1 1");
            // After the correct password, the same edits take effect.
            idu.screen("Link Parameters", "Mode: 155M-64QAM", "Cable Loss: [12]");
            // idle: back to the read-only root
            idu.screen("CarrierWave 500", " 4 Unrestricted Acc");
        }
    }
}
