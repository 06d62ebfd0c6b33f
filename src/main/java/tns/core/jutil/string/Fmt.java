/*
 * Formats one double with String.format in the default locale, so sprint("%.2f", 1.5) gives
 * "1.50".
 */
package tns.core.jutil.string;

/**
 * printf style formatting.
 */
public class Fmt
{
    public static String sprint(String format, double value)
    {
	return String.format(format, new Object[] {new Double(value)});
    }
}
