// Stand-in for the web framework's configuration context, written from its callers here.
package com.emergentideas.webhandle;

import java.util.HashMap;
import java.util.Map;

public class Location {

	protected Map<String, Object> values = new HashMap<String, Object>();

	public Object get(String name) {
		return values.get(name);
	}

	public void put(String name, Object value) {
		values.put(name, value);
	}
}
