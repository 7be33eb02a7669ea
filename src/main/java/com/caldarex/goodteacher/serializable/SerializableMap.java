/*
 * Wraps a string-to-string map in a Serializable object so it can travel in a Bundle. Serialising
 * succeeds only if the map instance itself is serializable, as HashMap is.
 */
package com.caldarex.goodteacher.serializable;

import java.io.Serializable;
import java.util.Map;

/**
 * 用于在 Bundle 中传递 Map
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

}
