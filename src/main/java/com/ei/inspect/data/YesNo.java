package com.ei.inspect.data;

/**
 * Stored by name. A building's flag may also be null when never set.
 */
public enum YesNo {
	YES, NO
}
