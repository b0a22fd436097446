package ch.tkl.utils;

/**
 * A named setting; its key is what it is stored under in the properties file.
 */
public interface Setting {

	public String key();

}
