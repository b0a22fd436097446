/*
 * Checks RWFileStore lookups against the stub installation under stubs/railworks, with RW_DIR set
 * through a properties file written to a temporary directory.
 */
package ch.tkl.rw.fs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.tkl.rwbase.ReadSerz;
import ch.tkl.utils.Settings;

class RWFileStoreTest {

	static final Path RW_DIR = Paths.get("stubs/railworks").toAbsolutePath();
	static final String ROUTE = "00000001-0000-0000-0000-000000000000";

	RWFileStore store = new RWFileStore();

	@BeforeAll
	static void loadSettings(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("RWInfo.properties"), "RW_DIR=" + RW_DIR);
		// loadSettings appends ".properties" itself, so the path is passed without it. Settings is
		// global, so the value stays set for the rest of the run.
		Settings.loadSettings(dir.resolve("RWInfo").toString());
	}

	@Test
	void findsFilesInTheInstallation() throws Exception {
		Path product = RW_DIR.resolve("Assets/TestProvider/TestProduct");
		// Asking for Wagon.xml is expected to yield the Wagon.bin path, while Signal.xml comes
		// back under its own name.
		assertEquals(product.resolve("RailVehicles/Wagon.bin"), store.findAsset("TestProvider", "TestProduct", "RailVehicles/Wagon.xml"));
		assertEquals(product.resolve("Scenery/Signal.xml"), store.findAsset("TestProvider", "TestProduct", "Scenery/Signal.xml"));
		assertEquals(product.resolve("Broken.bin"), store.findAsset("TestProvider", "TestProduct", "Broken.bin"));
		Path tracks = store.findRouteFile(ROUTE, "Networks/Tracks.bin");
		assertEquals(RW_DIR.resolve("Content/Routes/" + ROUTE + "/Networks/Tracks.bin"), tracks);
		ReadSerz rs = new ReadSerz();
		// The route file that is found must also be readable by ReadSerz and hold nodes.
		rs.buildNodes(tracks);
		assertFalse(rs.getNodes().isEmpty());
	}

	@Test
	void missingFilesGiveNull() {
		assertNull(store.findAsset("TestProvider", "TestProduct", "Scenery/Missing.xml"));
		assertNull(store.findRouteFile(ROUTE, "Missing.xml"));
	}
}
