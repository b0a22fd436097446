package ch.tkl.utils;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Settings shared by the whole program, loaded from a properties file in the working directory.
 */
public class Settings {

	private static Properties properties = new Properties();

	/**
	 * Reads name + ".properties", e.g. "RWInfo" reads RWInfo.properties.
	 */
	public static void loadSettings(String name) throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(name + ".properties"))) {
			properties.load(r);
		}
	}

	/**
	 * Returns null for a setting that no loaded file holds.
	 */
	public static String get(Setting setting) {
		return properties.getProperty(setting.key());
	}
}
