package tns.core.maco;

import java.io.Serializable;

/**
 * Names a message: the address of the IDU it lives on and its path.
 */
public class macoURL implements Serializable
{
    public macoURL(String address, String path)
    {
	_address = address;
	_path = path;
    }

    public String getAddress()
    {return(_address);}

    String getPath()
    {return(_path);}

    public String toString()
    {
	return "maco://" + _address + _path;
    }

    private String _address;
    private String _path;
}
