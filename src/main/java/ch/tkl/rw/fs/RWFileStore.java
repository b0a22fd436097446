package ch.tkl.rw.fs;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RWFileStore {

	/**
	 * Paths.get on this URI needs a file system provider installed for the "rw" scheme, or it
	 * throws.
	 */
	private static URI RW_URI = URI.create("rw:///");

	/**
	 * Locate an asset
	 * 
	 * @param provider
	 *            e.g. 'BaseContent'
	 * @param product
	 *            e.g. 'MD_SF_Electric'
	 * @param path
	 *            e.g. 'Content/segments/SF_Highway_Straight'
	 * @return The {@code Path} within the RWFS or {@code null} if not found
	 */
	public Path findAsset(String provider, String product, String path) {
		Path providerPath = Paths.get(RW_URI).resolve("Assets").resolve(provider);
		Path productPath = providerPath.resolve(product);
		// try the binary variant of an .xml path first
		String binPath = path;
		// Only a trailing ".xml" is swapped, e.g. "a/b.xml" is first tried as "a/b.bin". Other
		// paths are checked twice unchanged.
		if (path.endsWith(".xml")) {
			binPath = path.substring(0, path.length() - 4) + ".bin";
		}
		Path assetPath = productPath.resolve(binPath);
		if (Files.exists(assetPath)) {
			return assetPath;
		}

		// try original name
		assetPath = productPath.resolve(path);
		if (Files.exists(assetPath)) {
			return assetPath;
		}

		// Returned when neither the binary nor the given name exists.
		return null;
	}
	
	/**
	 * Locate a file within a route.
	 * 
	 * @param routeId the route directory name
	 * @param path e.g. 'Lua/W3_Game.lua'
	 * @return The {@code Path} within the RWFS or {@code null} if not found
	 */
	public Path findRouteFile(String routeId, String path) {
		// routeId and path are resolved as given, with no check that the result stays inside the
		// route.
		Path routePath = Paths.get(RW_URI).resolve("Content/Routes").resolve(routeId);
		Path contentPath = routePath.resolve(path);
		if (Files.exists(contentPath)) {
			return contentPath;
		} else {
			return null;
		}
	}
}
