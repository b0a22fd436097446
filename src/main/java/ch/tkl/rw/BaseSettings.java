package ch.tkl.rw;

import ch.tkl.utils.Setting;

/**
 * Each setting's key is its constant name, so renaming a constant changes the key it is looked up
 * by.
 */
public enum BaseSettings implements Setting {

	/** Base directory of the RW installation */
	RW_DIR;
	
	@Override
	public String key() {
		return name();
	}
	
}
