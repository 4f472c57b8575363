/*
 * Condition recorded for each of an inspection's four plumbing items.
 */
package com.ei.inspect.data;

public enum PlumbingStatus {
	PROPER, IMPROPER, UNDETERMINED, DNE, FLEXHOSE, NO_PUMP
}
