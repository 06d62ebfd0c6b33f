/*
 * Starts the IDU. It brands the product, loads the native library, builds the modules and takes
 * them through their life cycle in stages. It then starts a thread for each module that is
 * Runnable.
 */
package tns.v38;

import tns.core.maco.EventHandler;
import tns.core.maco.macoAdaptor;
import tns.v38.adaptercard.acWriter;
import tns.v38.fp.driver.fpDriver;
import tns.v38.mdsODU.driver.oduDriver;
import tns.v38.perfmgmt.PerfMgmt;
import tns.v38.properties.MacoMessageFactory;
import tns.v38.properties.PropertyServer;
import tns.v38.redundancy.LinkRedundancy;
import tns.version.ProductBranding;

/**
 * The start of the IDU program: Idu BRAND [module arguments].
 */
public class Idu
{
    public static void main(String[] argv)
    {
	// join has fully initialized every module before any module thread starts.
	EventHandler[] modules = join(argv);
	for(int i=0; i<modules.length; i++)
	{
	    if(modules[i] instanceof Runnable)
	    {
		new Thread((Runnable)modules[i]).start();
	    }
	}
    }

    /**
     * Creates the modules and takes them through setArgs, registerHandlers
     * and initialize: the store, fpDriver, oduDriver and LinkRedundancy, in
     * that order.
     */
    static EventHandler[] join(String[] argv)
    {
	new ProductBranding(argv.length > 0 ? argv[0] : "");
	// The library must be loaded before acWriter or PerfMgmt calls a native method, and the BERT
	// timer can call one a second after acWriter is built.
	System.loadLibrary("idustubs");

	EventHandler[] modules = {new PropertyServer(), new fpDriver(), new oduDriver(), new LinkRedundancy()};
	// PerfMgmt and acWriter register their listeners in their constructors and get no setArgs or
	// initialize. PerfMgmt comes first because acWriter's timer reads PerfMgmt.instance().
	new PerfMgmt();
	new acWriter();
	for(int i=0; i<modules.length; i++)
	{
	    modules[i].setArgs(argv, null);
	}
	for(int i=0; i<modules.length; i++)
	{
	    modules[i].registerHandlers();
	}
	for(int i=0; i<modules.length; i++)
	{
	    modules[i].initialize();
	}
	Idu idu = new Idu();
	// These listeners are registered after every module has initialized.
	MacoMessageFactory.createListenerURL("/UI/shutdown", idu, "shutdown");
	MacoMessageFactory.createListenerURL("/UI/reboot", idu, "reboot");
	return modules;
    }

    public void shutdown(macoAdaptor ma)
    {
	System.exit(0);
    }

    public void reboot(macoAdaptor ma)
    {
	// LinkRedundancy is told first, then the JVM exits.
	LinkRedundancy.instance().reboot();
	System.exit(0);
    }
}
