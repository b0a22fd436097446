/*
 * Batch check that parses every matching file under the Assets and Content folders of the
 * configured directory, using a fresh ReadSerz for each file. It then reports throughput and the
 * tag names gathered in ReadSerz.allTags. The directory comes from the RWInfo settings, and a
 * filter selects directories and asset extensions. recurse walks the tree depth first and updates
 * the shared static counters and currentFile. Nesting errors are reported and skipped; other
 * runtime errors and out-of-memory errors stop the run after printing context.
 */
package ch.tkl.rwbase.test;

import ch.tkl.rw.BaseSettings;
import ch.tkl.rwbase.InvalidNestingException;
import ch.tkl.rwbase.ReadSerz;
import ch.tkl.utils.Settings;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckAssets
{
    /**
     * Path being parsed, public and static so other code can read it during a failure; null before
     * the first file.
     */
    public static Path currentFile = null;

    public static void main(String[] args) throws IOException {
        Settings.loadSettings("RWInfo");
        String rwDir = Settings.get(BaseSettings.RW_DIR);
        readRWDirs(rwDir);
    }

    /**
     * Totals for the whole walk; countFiles includes empty files, but countBytes does not.
     */
    private static int countFiles = 0;
    private static long countBytes = 0;
    private static long startTime;

    public static void readRWDirs(String rwDir) throws FileNotFoundException, IOException
    {
        startTime = System.currentTimeMillis();
        Path contentDir = Paths.get(rwDir, "Content");
        Path assetsDir = Paths.get(rwDir, "Assets");

        // Directories always pass so recurse can descend into them; files pass on a
        // case-insensitive extension match, e.g. "Track.BIN".
        DirectoryStream.Filter<Path> filter = new DirectoryStream.Filter<Path>()
        {
            @Override
            public boolean accept(Path entry) throws IOException
            {
                if (Files.isDirectory(entry)) {
                    return true;
                }
                String lName = entry.getFileName().toString().toLowerCase();
                if (lName.endsWith(".bin")) {
                    return true;
                }
                if (lName.endsWith(".proxybin")) {
                    return true;
                }
                if (lName.endsWith(".geopcdx")) {
                    return true;
                }
                if (lName.endsWith(".xsec")) {
                    return true;
                }
                if (lName.endsWith(".proxyxml")) {
                    return true;
                }
                return false;
            }
        };
        try
        {
            System.out.println("\nAssets:");
            recurse(assetsDir, filter);
            System.out.println("\nContent");
            recurse(contentDir, filter);
        }
        finally
        {
            // Statistics and the tag list are written even if the walk aborted; if runTime is 0,
            // the rates print as Infinity or NaN because the division is done in double.
            long endTime = System.currentTimeMillis();
            long runTime = endTime - startTime;
            System.out.println(String.format("Run time: %.3f", (runTime / 1000.0)));
            System.out.println(String.format("Files per Sec: %.3f, Total %,d", (1000.0 * countFiles / runTime), countFiles));
            System.out.println(String.format("Bytes per Sec: %,.3f, Total %,d", (1000.0 * countBytes / runTime), countBytes));
            System.out.println();

            // Tag names are sorted, wrapped in angle brackets, and written to tags.txt in the
            // working directory as ISO-8859-1.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream("tags.txt"),"ISO8859-1")));
            List<String> tags = new ArrayList<>();
            tags.addAll(ReadSerz.allTags);
            Collections.sort(tags);
            for (String s : tags)
            {
                pw.println("<" + s + ">");
            }
            pw.close();
        }
    }

    private static void recurse(Path p, DirectoryStream.Filter<Path> filter) throws FileNotFoundException, IOException
    {
        // try-with-resources closes each directory stream, including when an exception is rethrown
        // out of the loop.
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(p, filter))
        {
            for (Path f : entries)
            {
                if (Files.isDirectory(f)) {
                    recurse(f, filter);
                    continue;
                }
                ReadSerz rs = new ReadSerz();
                // Counted before the size check, so zero-byte files count as files but are neither
                // parsed nor added to countBytes.
                countFiles++;
                long size = Files.size(f);
                if (size == 0) {
                    continue;
                }
                countBytes += size;
                currentFile = f;
                try {
                    rs.buildNodes(f);
                } catch (InvalidNestingException e) {
                    System.out.println("\nInvalid Nesting - File: " + f);
                    rs.printNodes();
                } catch (RuntimeException e)
                {
                    // Any other runtime error prints the file, the partial nodes and the reader
                    // info, then rethrows, which ends the walk.
                    System.out.println("\nFile: " + f);
                    rs.printNodes();
                    rs.printInfo();
                    throw e;
                } catch (OutOfMemoryError e) {
                    System.out.println("\nFile: " + f);
                    rs.printInfo();
                    throw e;
                }

                // Reached only for non-empty files, so if the count reaches a multiple of 1000 on
                // an empty file, nothing is printed.
                if (countFiles % 1000 == 0)
                {
                    System.out.println(countFiles + "\t" + f);
                    System.out.flush();
                }
            }
        }
    }
}
