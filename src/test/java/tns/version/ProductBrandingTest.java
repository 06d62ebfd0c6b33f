/*
 * Tests that ProductBranding prints sed scripts which rewrite the MIB template and the IAP names
 * for a brand, and that a brand it doesn't know falls back to CarrierComm.
 */
package tns.version;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ProductBrandingTest
{
    /**
     * Captures what main prints, restoring System.out in finally so a failure inside main can't
     * leave the capture in place.
     */
    private static String run(String... args)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try
        {
            ProductBranding.main(args);
        }
        finally
        {
            System.setOut(old);
        }
        return bytes.toString();
    }

    @Test
    void mibScriptRewritesTheTemplateForTheBrand()
    {
        // The MicrowaveData MIB script replaces each CarrierComm name, the product id and 4216,
        // then strips the factory section into MicrowaveData.mib.
        assertEquals("sed 's/ccomm/mds/g\n"
                + "     s/CCOMM-CW500-MIB/MDS-MDS5800-MIB/g\n"
                + "     s/CW500/MDS5800/g\n"
                + "     s/carrierComm/microwaveData/g\n"
                + "     s/CarrierComm/Microwave Data Systems/g\n"
                + "     s/4216/4130/g' \\\n"
                + " < template.mib > mdsFactory.mib\n"
                + "removeFactorySection < mdsFactory.mib > MicrowaveData.mib\n",
                run("mib", "MicrowaveData"));
    }

    @Test
    void iapScriptNamesTheBrandAndVersion()
    {
        // The IAP script also puts the version in place of Development.
        assertEquals("sed 's/ccomm/axxc/g\n"
                + "     s/carrierComm/axxcelera/g\n"
                + "     s/CarrierComm/Axxcelera/g\n"
                + "     s/Development/1.1.5/g'\n",
                run("iap", "Axxcelera"));
    }

    @Test
    void unknownBrandFallsBackToCarrierComm()
    {
        // Brand names are case sensitive: "axxcelera" is not known, so the CarrierComm names,
        // CW500 and CarrierComm.mib are used.
        String mib = run("mib", "axxcelera");
        assertEquals(true, mib.contains("s/CW500/CW500/g"), mib);
        assertEquals(true, mib.endsWith("> CarrierComm.mib\n"), mib);
        assertEquals("CarrierWave 500", new ProductBranding("Nobody").ProductName());
    }
}
