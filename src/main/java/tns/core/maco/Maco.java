package tns.core.maco;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The message bus of an IDU. A posting sent is delivered at once, in this
 * JVM, to every listener of its path. An express posting goes by UDP to
 * the IDU named by its URL, at the port of the setting maco.port, and is
 * received there by run(), which takes postings from other IDUs only. This IDU's address is the setting maco.address.
 */
public class Maco
{
    public static synchronized Maco getImpl()
    {
	if(_impl == null)
	{
	    _impl = new Maco();
	}
	return(_impl);
    }

    public static macoURL createURLFactory(String host, String path) throws MalformedURLException
    {
	if(!path.startsWith("/"))
	{
	    throw new MalformedURLException("no path: " + path);
	}
	return new macoURL(host, path);
    }

    public static macoURL createURLByNameFactory(String host, String path) throws MalformedURLException
    {
	return createURLFactory(host, path);
    }

    private Maco()
    {
	_hostName = System.getProperty("maco.address", "127.0.0.1");
	_port = Integer.parseInt(System.getProperty("maco.port", "5038"));
	try
	{
	    _socket = new DatagramSocket(new InetSocketAddress(_hostName, _port));
	}
	catch (Exception e)
	{
	    System.out.println("Maco: no express channel on " + _hostName + ":" + _port + ": " + e);
	}
    }

    public String getHostName()
    {return(_hostName);}

    public synchronized void listen(macoURL u, ReceiverAdaptor ra)
    {
	Vector v = (Vector)_listeners.get(u.getPath());
	if(v == null)
	{
	    v = new Vector();
	    _listeners.put(u.getPath(), v);
	}
	v.addElement(ra);
    }

    public synchronized void dontListen(macoURL u, ReceiverAdaptor ra)
    {
	Vector v = (Vector)_listeners.get(u.getPath());
	if(v != null)
	{
	    v.removeElement(ra);
	}
    }

    /** Talkers need no registration on this bus. */
    public void talk(macoURL u)
    {
    }

    public void dontTalk(macoURL u)
    {
    }

    public void send(macoURL u, Posting p)
    {
	p.setSender(new macoURL(_hostName, u.getPath()));
	_dispatch(u, p);
    }

    public void sendExpress(macoURL u, Posting p)
    {
	try
	{
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    ObjectOutputStream out = new ObjectOutputStream(bytes);
	    out.writeUTF(u.getPath());
	    out.writeObject(p);
	    out.close();
	    byte[] b = bytes.toByteArray();
	    _socket.send(new DatagramPacket(b, b.length, InetAddress.getByName(u.getAddress()), _port));
	}
	catch (Exception e)
	{
	    System.out.println("Maco.sendExpress " + u + ": " + e);
	}
    }

    /** Receives the express postings sent to this IDU. */
    public void run()
    {
	byte[] b = new byte[65536];
	while(_socket != null)
	{
	    try
	    {
		DatagramPacket dp = new DatagramPacket(b, b.length);
		_socket.receive(dp);
		if(dp.getAddress().getHostAddress().equals(_hostName))
		{
		    // sent to this IDU by itself, such as to an unset partner 0.0.0.0
		    continue;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b, 0, dp.getLength()));
		String path = in.readUTF();
		Posting p = (Posting)in.readObject();
		p.setSender(new macoURL(dp.getAddress().getHostAddress(), path));
		_dispatch(p.getSender(), p);
	    }
	    catch (Exception e)
	    {
		System.out.println("Maco.run: " + e);
	    }
	}
    }

    private void _dispatch(macoURL u, Posting p)
    {
	Object[] copy;
	synchronized(this)
	{
	    Vector v = (Vector)_listeners.get(u.getPath());
	    if(v == null)
	    {
		return;
	    }
	    copy = v.toArray();
	}
	for(int i=0; i<copy.length; i++)
	{
	    ((ReceiverAdaptor)copy[i]).dispatchPush(u, p);
	}
    }

    private static Maco _impl;

    private String _hostName;
    private int _port;
    private DatagramSocket _socket;
    private Hashtable _listeners = new Hashtable();
}
