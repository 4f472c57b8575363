/*
 * Counts for one sector, filled in through setters and read by printReport and the tests. The
 * three inspection counts are Integer objects that start null and, per the tests, stay null when a
 * sector has nothing to count. The other counts are ints that start at zero. Inspector names
 * gather in a sorted set.
 */
package com.ei.inspect.data;

import java.util.Set;
import java.util.TreeSet;

public class SectorReport {

	/**
	 * Callers must allow for null here: printing shows it as null, and unboxing it into an int
	 * throws NullPointerException.
	 */
	protected Integer initialInspections;
	protected Integer reinspections;
	protected Integer totalInspections;
	protected int buildingCount;
	protected int excludedBuildingCount;
	protected int violationDetected;
	protected int violationCorrected;
	protected int followupDetected;
	protected int followupComplete;
	/**
	 * Each name is kept once; the test expects "[Ann, Bob, Ed]".
	 */
	protected Set<String> inspectors = new TreeSet<String>();

	/**
	 * A null name is skipped because a TreeSet with natural ordering throws NullPointerException
	 * on null.
	 */
	public void addInspector(String inspector) {
		if(inspector != null) inspectors.add(inspector);
	}

	public Set<String> getInspectors() {
		return inspectors;
	}

	public Integer getInitialInspections() {
		return initialInspections;
	}

	public void setInitialInspections(Integer initialInspections) {
		this.initialInspections = initialInspections;
	}

	public Integer getReinspections() {
		return reinspections;
	}

	public void setReinspections(Integer reinspections) {
		this.reinspections = reinspections;
	}

	public Integer getTotalInspections() {
		return totalInspections;
	}

	public void setTotalInspections(Integer totalInspections) {
		this.totalInspections = totalInspections;
	}

	public int getBuildingCount() {
		return buildingCount;
	}

	public void setBuildingCount(int buildingCount) {
		this.buildingCount = buildingCount;
	}

	public int getExcludedBuildingCount() {
		return excludedBuildingCount;
	}

	public void setExcludedBuildingCount(int excludedBuildingCount) {
		this.excludedBuildingCount = excludedBuildingCount;
	}

	public int getViolationDetected() {
		return violationDetected;
	}

	public void setViolationDetected(int violationDetected) {
		this.violationDetected = violationDetected;
	}

	public int getViolationCorrected() {
		return violationCorrected;
	}

	public void setViolationCorrected(int violationCorrected) {
		this.violationCorrected = violationCorrected;
	}

	public int getFollowupDetected() {
		return followupDetected;
	}

	public void setFollowupDetected(int followupDetected) {
		this.followupDetected = followupDetected;
	}

	public int getFollowupComplete() {
		return followupComplete;
	}

	public void setFollowupComplete(int followupComplete) {
		this.followupComplete = followupComplete;
	}
}
