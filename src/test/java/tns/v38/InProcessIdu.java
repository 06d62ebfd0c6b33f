package tns.v38;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import tns.core.maco.EventHandler;
import tns.core.maco.Maco;
import tns.core.maco.Posting;
import tns.core.session.SessionBroker;
import tns.v38.fp.driver.fpDriver;
import tns.v38.mdsODU.driver.oduDriver;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.PropertyServer;

/**
 * The IDU's modules in this JVM, joined by Idu, with only the ODU driver
 * running: not the front panel's key loop (stdin belongs to the test runner): tests post
 * on the bus and call the front panel's handlers, as behind its password.
 */
final class InProcessIdu
{
    static fpDriver fp;
    static oduDriver odu;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    static synchronized void start() throws Exception
    {
        if (fp != null)
        {
            return;
        }
        System.setProperty("maco.port", "0");
        System.setOut(new PrintStream(out, true));
        EventHandler[] modules = Idu.join(new String[] {"CarrierComm"});
        fp = (fpDriver) modules[1];
        odu = (oduDriver) modules[2];
        new Thread(odu).start();
        await("odu: modem tx power set");
    }

    static boolean alarmed(int id)
    {
        return SessionBroker.getInstanceOf().getAlarmAttributes().getAlarmByID(id).isAlarmed();
    }

    static void send(String path, Object... objects)
    {
        Posting p = new Posting();
        p.setLength(objects.length);
        for (int i = 0; i < objects.length; i++)
        {
            p.setObject(i, objects[i]);
        }
        Maco.getImpl().send(MacoMessageFactory.createTalkerURL(path), p);
    }

    static Object attributes(String response)
    {
        return PropertyServer.instance().getAttributes(response);
    }

    /** Waits for the text among what was printed, then forgets all printed up to it. */
    static String await(String text) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            synchronized (out)
            {
                String s = out.toString();
                int at = s.indexOf(text);
                if (at >= 0)
                {
                    byte[] rest = s.substring(at + text.length()).getBytes();
                    out.reset();
                    out.write(rest, 0, rest.length);
                    return s.substring(0, at + text.length());
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no \"" + text + "\" in:\n" + out);
    }

    /** All printed since the last text awaited, which is then forgotten. */
    static String printed()
    {
        synchronized (out)
        {
            String s = out.toString();
            out.reset();
            return s;
        }
    }

    private InProcessIdu()
    {
    }
}
