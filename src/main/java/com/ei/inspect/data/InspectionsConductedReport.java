/*
 * Holds one SectorReport per sector name in a TreeMap, so iteration runs in name order.
 * getSectorReport adds an empty report for an unknown name, even when the caller is only reading.
 */
package com.ei.inspect.data;

import java.util.Map;
import java.util.TreeMap;

public class InspectionsConductedReport {

	protected Map<String, SectorReport> sectorReports = new TreeMap<String, SectorReport>();

	/**
	 * The sector's report, created on first use.
	 */
	public SectorReport getSectorReport(String sector) {
		SectorReport report = sectorReports.get(sector);
		if(report == null) {
			report = new SectorReport();
			sectorReports.put(sector, report);
		}
		return report;
	}

	public Map<String, SectorReport> getSectorReports() {
		return sectorReports;
	}
}
