package tns.version;

/**
 * Product version information.
 * 
 */
public final class TnsVersion
{
   /** Version string. */
   public static final String Version = "1.1.5";
}
