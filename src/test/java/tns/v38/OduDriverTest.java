/*
 * Tests the ODU driver of the in-process IDU by sending bus messages and waiting for the ODU log
 * lines they produce, and by reading the alarm and attribute stores. One IDU is started for the
 * whole class, so the tests share its driver and ODU state, and each test leaves behind what it
 * changes. Peek-byte and ASCII-command replies arrive on bus listeners and are handed to the tests
 * through a queue.
 */
package tns.v38;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tns.v38.InProcessIdu.alarmed;
import static tns.v38.InProcessIdu.await;
import static tns.v38.InProcessIdu.odu;
import static tns.v38.InProcessIdu.send;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tns.core.maco.Posting;
import tns.core.maco.ReceiverAdaptor;
import tns.core.maco.macoURL;
import tns.v38.mdsODU.driver.oduDriver;
import tns.v38.properties.ApcAttributes;
import tns.v38.properties.MEDAttributes;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.OduAttributes;
import tns.v38.properties.PropertyServer;

/** The ODU driver on the ODU stand-in, through the bus. */
class OduDriverTest
{
    /**
     * Holds up to 10 replies; add throws once it is full, so each test should take every reply it
     * asks for.
     */
    private static final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(10);

    @BeforeAll
    static void start() throws Exception
    {
        InProcessIdu.start();
        ReceiverAdaptor answer = new ReceiverAdaptor("answers")
        {
            public void dispatchPush(macoURL u, Posting p)
            {
                // Only the first object of each reply is kept: the byte value or the command's
                // reply text.
                answers.add(p.getObject(0));
            }
        };
        MacoMessageFactory.createListenerExpressURL("/ODU/PeekByteResp", answer);
        MacoMessageFactory.createListenerExpressURL("/ODU/ExecAsciiResp", answer);
    }

    private static OduAttributes oduAttributes()
    {
        // Fetches the current ODU attributes, and a clone of them is what each test edits and
        // sends back.
        return (OduAttributes) ((OduAttributes) InProcessIdu.attributes("/TrevorProperty/OduAttrResponse")).clone();
    }

    private static void update(OduAttributes oa)
    {
        send("/TrevorProperty/OduAttrUpdate", oa);
    }

    @Test
    void commIsSyncedFromTheOdu()
    {
        OduAttributes oa = oduAttributes();
        // While the ODU is talking, system alarm 19 is clear; ODU alarm 10 maps to it, as the last
        // test checks.
        assertFalse(alarmed(19));
        assertEquals("OD0012345", oa.getSerNum());
        assertEquals("ODU5800-VD", oa.getModel());
        assertEquals("3.02", oa.getSwVersion());
        assertTrue(oa.getDiplexerEquipped());
        assertFalse(oa.getPolarizationFixed());
    }

    @Test
    void rebootLosesCommThenResyncs() throws Exception
    {
        send("/ODU/Reboot");
        await("odu: rebooting");
        // Leaves time for the lost communication to raise alarm 19 before the resync clears it.
        Thread.sleep(300);
        assertTrue(alarmed(19));
        await("odu: rf power");
        await("odu: modem tx power set");
        assertFalse(alarmed(19));
    }

    @Test
    void commUpBeforeTheApcAttributesSyncsThenTakesTheirPower() throws Exception
    {
        // Clearing the driver's _apc field by reflection makes it come up with no APC attributes,
        // so it resyncs and sets the modem power but has no RF power to send until they arrive.
        Field apc = oduDriver.class.getDeclaredField("_apc");
        apc.setAccessible(true);
        apc.set(odu, null);
        send("/ODU/Reboot");
        await("odu: rebooting");
        await("odu: modem tx power set");
        // Requesting the APC attributes makes the driver take their power and send it.
        send("/TrevorProperty/ApcAttrRequest");
        await("odu: rf power");
    }

    @Test
    void debugMessagesReachTheOdu() throws Exception
    {
        send("/ODU/PokeByte", 7, 171);
        send("/ODU/PeekByte", 7);
        // poll returns null after 5 seconds with no reply, which fails the check; byte 7 must read
        // back 171 as poked.
        assertEquals(171, answers.poll(5, TimeUnit.SECONDS));
        send("/ODU/ExecAscii", "RXGAIN");
        assertEquals("RXGAIN 30", answers.poll(5, TimeUnit.SECONDS));
        send("/ODU/DbgEnable");
        await("odu: debug enabled");
    }

    @Test
    void updatesReachTheOdu() throws Exception
    {
        OduAttributes oa = oduAttributes();
        oa.setOwner("NOC");
        update(oa);
        await("odu: owner NOC");
        oa = oduAttributes();
        oa.setPolarization(1);
        update(oa);
        await("odu: control 0x09");
        oa = oduAttributes();
        oa.setPolarization(0);
        update(oa);
        await("odu: control 0x08");

        // The APC start power of 17 must reach the ODU as its RF power.
        ApcAttributes apc = (ApcAttributes) ((ApcAttributes) InProcessIdu.attributes("/TrevorProperty/ApcAttrResponse")).clone();
        apc.setStartPower(17);
        send("/TrevorProperty/ApcAttrUpdate", apc);
        await("odu: rf power 17");
    }

    @Test
    void txEnableIsGatedByTheActiveLink() throws Exception
    {
        MEDAttributes med = (MEDAttributes) InProcessIdu.attributes(PropertyServer.MED);
        med.setLinkRedundancyActive(false);
        send("/MEDProperty/AttrUpdate", med);
        // With link redundancy inactive, the transmitter is held off as control 0x00.
        await("odu: control 0x00");
        OduAttributes oa = oduAttributes();
        oa.setTxEnabled(false);
        update(oa);
        oa = oduAttributes();
        oa.setTxEnabled(true);
        update(oa);
        // Enabling TX while the link is inactive must not send 0x08 before the power is set again.
        assertFalse(await("odu: modem tx power set").contains("0x08"));
        // Making the link active lets the enabled transmitter on, as 0x08.
        med.setLinkRedundancyActive(true);
        send("/MEDProperty/AttrUpdate", med);
        await("odu: control 0x08");
    }

    @Test
    void oduAlarmIdsMapToSystemAlarms()
    {
        // Each pair is an ODU alarm id and the system alarm it must raise; for example {10, 19}
        // raises alarm 19 for ODU alarm 10.
        int[][] map = {{1, 17}, {2, 15}, {3, 14}, {4, 18}, {5, 16}, {10, 19}, {11, 21}, {12, 33}};
        for (int[] m : map)
        {
            // A state of 1 raises the alarm and 0 clears it.
            odu.processAlarm(m[0], 1);
            assertTrue(alarmed(m[1]), "odu alarm " + m[0]);
            odu.processAlarm(m[0], 0);
            assertFalse(alarmed(m[1]), "odu alarm " + m[0]);
        }
    }
}
