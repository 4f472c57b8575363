/*
 * Outcome of one inspection, saved in Inspection by constant name.
 */
package com.ei.inspect.data;

public enum InspectionResult {
	PASS, FAIL, FOLLOWUP, UNINSPECTED
}
