/*
 * Manual check that parses one asset file with ReadSerz and prints the reader's statistics.
 */
package ch.tkl.rwbase.test;

import ch.tkl.rwbase.ReadSerz;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CheckAsset
{
    private static String rwBase = "d:\\Spiele\\Steam\\SteamApps\\common\\railworks";

    public static void main(String[] args) throws IOException {
        readSingleFile();
    }

    private static void readSingleFile() throws FileNotFoundException, IOException
    {
        File f;
        f = new File("data\\InitialSave.bin");
        f = new File("data\\-000007-000002.bin");
        f = new File("data\\GP9 Engine Simulation.bin");
        f = new File("data\\Test.bin");
        f = new File("data\\Scenario.bin");
        f = new File("data\\Tracks.bin");
        f = new File(rwBase, "Assets\\Kuju\\RailSimulator\\RailNetwork\\Buffers\\sieg_hage_Buffer01.GeoPcDx");
        f = new File(rwBase, "Assets\\Kuju\\RailSimulator\\RailVehicles\\Diesel\\HST\\Grand_Central\\Mk3TSO\\mk3tso-np_B.bin");
        f = new File(rwBase, "Content\\Routes\\00000025-0000-0000-0000-000000000000\\RouteProperties.xml");
        f = new File("dummy.xml");
        f = new File(rwBase, "Content\\Routes\\1b99a16b-f5f5-4a5b-bcfc-49e1a60b1470\\Networks\\Tracks.bin");
        // buildNodes parses whichever file f refers to when this line runs.
        ReadSerz rs = new ReadSerz();
        try
        {
            rs.buildNodes(f);
        }
        catch (RuntimeException e)
        {
            // On a runtime error the absolute path is printed before the exception is rethrown, so
            // the failing file can be identified.
            System.out.println("File: " + f.getAbsolutePath());
            throw e;
        }
        finally
        {
            // Runs whether or not parsing failed, so statistics are printed even after an error.
            rs.printInfo();
        }
    }

}
