/*
 * Picks one of three brand profiles from a key string and exposes its display names, logo file
 * name, SNMP naming values and feature descriptions through getters. The constructor chooses the
 * profile by exact string match, with any unmatched key falling back to a default profile. It also
 * stores itself as the shared object that instance() returns, so instance() gives null until a
 * constructor has run and then the most recently built object. main builds a profile from
 * command-line arguments and prints a sed command that swaps template placeholders for that
 * profile's values.
 */
package tns.version;

/**
 * Sources for branding.
 * 
 */
public class ProductBranding 
{
	public ProductBranding(String productName)
	{
		// The shared instance is replaced before any field is set, so each new construction
		// overrides the previous one.
		_instance     = this;
		_brandKey     = productName;
		
		// The match is case-sensitive, and a null productName throws NullPointerException here.
		if ( productName.equals("Axxcelera") )
		{
			_companyName       = new String("Axxcelera Broadband");
			_productName       = new String("AB-Full Access");
			_logoImageFileName = new String("axlogo.gif");
			_featureList       = _axxcFeatureList;
			_snmpPrefix        = "axxc";
			_snmpCompany       = "axxcelera";
			_snmpEnterprise    = "6549";
			_snmpMibName       = "AXXC-ABFA-MIB";
			_snmpProduct       = "ABFA";
		}
		else if ( productName.equals("MicrowaveData") )
		{
			_companyName       = new String("Microwave Data Systems");
			_productName       = new String("MDS 5800");
			_logoImageFileName = new String("mdslogo.gif");
			_featureList       = _mdsFeatureList;
			_snmpPrefix        = "mds";
			_snmpCompany       = "microwaveData";
			_snmpEnterprise    = "4130";
			_snmpMibName       = "MDS-MDS5800-MIB";
			_snmpProduct       = "MDS5800";
		}
		else
		{
			_companyName       = new String("CarrierComm");
			_productName       = new String("CarrierWave 500");
			_logoImageFileName = new String("cclogo.gif");
			// Only the fallback branch overwrites the brand key, so an unrecognized input such as
			// "Foo" reports the default key instead of "Foo".
			_brandKey          = new String("CarrierComm");
			_featureList       = _ccommFeatureList;
			_snmpPrefix        = "ccomm";
			_snmpCompany       = "carrierComm";
			_snmpEnterprise    = "18489";
			_snmpMibName       = "CCOMM-CW500-MIB";
			_snmpProduct       = "CW500";
		}
	}
	
	public static ProductBranding instance()
	{
		return _instance;
	}
	
	public String BrandKey()
	{
		return _brandKey;
	}
	
	public String CompanyName()
	{
		return _companyName;
	}
	
	public String ProductName()
	{
		return _productName;
	}
	
	public String LogoImageFileName()
	{
		return _logoImageFileName;
	}
	
	public String SnmpPrefix()
	{
		return _snmpPrefix;
	}
	
	public String SnmpCompany()
	{
		return _snmpCompany;
	}
	
	public String SnmpEnterprise()
	{
		return _snmpEnterprise;
	}
	
	public String SnmpMibName()
	{
		return _snmpMibName;
	}
	
	public String SnmpProduct()
	{
		return _snmpProduct;
	}
	
	public String getFeatureDescr(int fNum)
	{
		String feature = "";
		// Out-of-range indices give the empty string instead of throwing; with MAX_FEATURES at 1,
		// only index 0 returns text, while -1 or 1 give "".
		if ( fNum >= 0 && fNum < MAX_FEATURES )
		{
			feature = _featureList[fNum];
		}
		return feature;
	}
	
	// Utility function printing sed scripts for the given mode and brand.
	public static void main(String[] args)
	{
		// Expects the mode in args[0] and the brand key in args[1]; fewer than two arguments
		// throws ArrayIndexOutOfBoundsException, and an unknown mode prints nothing.
		ProductBranding pb = new ProductBranding(args[1]);
		if ( args[0].equals("mib") )
		{
			// Sed script for mib preprocessing.
			System.out.println("sed 's/ccomm/" + pb.SnmpPrefix() + "/g");
			System.out.println("     s/CCOMM-CW500-MIB/" + pb.SnmpMibName() + "/g");
			System.out.println("     s/CW500/" + pb.SnmpProduct() + "/g");
			System.out.println("     s/carrierComm/" + pb.SnmpCompany() + "/g");
			System.out.println("     s/CarrierComm/" + pb.CompanyName() + "/g");
			System.out.println("     s/4216/" + pb.SnmpEnterprise() + "/g' \\");
			System.out.println(" < template.mib > " + pb.SnmpPrefix() + "Factory.mib");
			// A second command pipes the generated factory MIB through removeFactorySection into a
			// file named after the brand key.
			System.out.println("removeFactorySection < " + pb.SnmpPrefix() + 
					           "Factory.mib > " + pb.BrandKey() + ".mib");
		}
		else if ( args[0].equals("iap") )
		{
			// Sed script for iap preprocessing.
			System.out.println("sed 's/ccomm/" + pb.SnmpPrefix() + "/g");
			System.out.println("     s/carrierComm/" + pb.SnmpCompany() + "/g");
			System.out.println("     s/CarrierComm/" + pb.BrandKey() + "/g");
			// Replaces the placeholder word with the build version string.
			System.out.println("     s/Development/" + TnsVersion.Version + "/g'");
		}
	}
	
    /**
     * Bounds getFeatureDescr, so each feature array needs at least this many entries.
     */
    public static final int MAX_FEATURES = 1;
    
	private static final String[] _mdsFeatureList = 
				{
					"100Mbps Upgrade (UP-IDU5800C)"
				};

	private static final String[] _axxcFeatureList = 
				{
					"100Mbps Upgrade (UP-ABFA100)"
				};

	private static final String[] _ccommFeatureList = 
	        	{ 
					"100Mbps Upgrade"
				};
	
	private static ProductBranding _instance;
	
	private String   _companyName;
	private String   _productName;
	private String   _logoImageFileName;
	private String   _brandKey;
	private String[] _featureList;
	private String   _snmpPrefix;
	private String   _snmpMibName;
	private String   _snmpCompany;
	private String   _snmpEnterprise;
	private String   _snmpProduct;
}
