package tns.v38.properties;

import java.net.MalformedURLException;

import tns.core.maco.Maco;
import tns.core.maco.ReceiverAdaptor;
import tns.core.maco.macoAdaptor;
import tns.core.maco.macoURL;

/**
 * Builds the talkers and listeners of this IDU's messages.
 */
public class MacoMessageFactory
{
    public static macoURL createTalkerURL(String path)
    {
	return createExpressTalkerURL(path, Maco.getImpl().getHostName());
    }

    /** A talker of the path on the IDU at address. */
    public static macoURL createExpressTalkerURL(String path, String address)
    {
	macoURL u = null;
	try
	{
	    u = Maco.createURLByNameFactory(address, path);
	    Maco.getImpl().talk(u);
	}
	catch (MalformedURLException e)
	{
	    System.out.println("MacoMessageFactory: " + e);
	}
	return u;
    }

    /** Calls handler.method(macoAdaptor) for each posting to the path. */
    public static void createListenerURL(String path, Object handler, String method)
    {
	createListenerExpressURL(path, new macoAdaptor(handler, method));
    }

    public static void createListenerExpressURL(String path, ReceiverAdaptor ra)
    {
	Maco maco = Maco.getImpl();
	try
	{
	    maco.listen(Maco.createURLFactory(maco.getHostName(), path), ra);
	}
	catch (MalformedURLException e)
	{
	    System.out.println("MacoMessageFactory: " + e);
	}
    }
}
