/*
 * Produces the inspection program's exports: CSV lists of buildings (never visited, in violation,
 * needing city follow-up, mailing labels), per-sector inspection tallies, and a multi-page PDF
 * inspection report per building. Most CSV writers follow one pattern. They load future
 * reservations from dataService once, print a fixed header, skip buildings excluded from the
 * program, filter on inspection history, emit one row per building in header order, and flush at
 * the end. The PDF path runs generateReport with an OutputStream, which opens one iText document
 * and calls generateReport with that Document for each building. Image file names are resolved
 * against imagesDirectory, so init must have run first. The shared date formats and the city,
 * domain and phone fields feed both paths.
 */
package com.ei.inspect.confservices;

import com.ei.inspect.data.Address;
import com.ei.inspect.data.Building;
import com.ei.inspect.data.Inspection;
import com.ei.inspect.data.InspectionResult;
import com.ei.inspect.data.InspectionsConductedReport;
import com.ei.inspect.data.PlumbingStatus;
import com.ei.inspect.data.SectorReport;
import com.ei.inspect.data.YesNo;
import com.ei.inspect.services.DataService;
import com.ei.reservation.data.ReservedTime;
import com.emergentideas.utils.DateUtils;
import com.emergentideas.utils.StringUtils;
import com.emergentideas.webhandle.Init;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.WebAppLocation;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Jpeg;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.codec.PngImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

@Resource
public class InspectionReportService {

	/**
	 * Date with 12-hour time, used for reservation starts and, in the follow-up export, for the
	 * last inspection date.
	 */
	protected DateFormat simpleUsDate = DateUtils.newDateFormat("MM/dd/yyyy h:mm a");
	/**
	 * Date only, used for inspection dates, fix-by dates and the dates printed in the PDF.
	 */
	protected DateFormat simpleUsDateOnly = DateUtils.newDateFormat("MM/dd/yyyy");
	/**
	 * Year only, used for the building's construction date in the PDF.
	 */
	protected DateFormat yearFormat = DateUtils.newDateFormat("yyyy");
	
	/**
	 * Base folder for the diagram, picture and signature file names stored on inspections; it is
	 * set by init and read only by the PDF code.
	 */
	protected File imagesDirectory;
	
	/**
	 * Printed in the PDF title and in the compliance questions; it can be replaced through
	 * setCityName.
	 */
	protected String cityName = "City of Exampleville, XX";
	protected String siteDomain = "sumpinspection.example";
	/**
	 * Phone number quoted in the PDF footer shown for a FOLLOWUP result.
	 */
	protected String contactPhone = "555-555-0100";
	
	/**
	 * Supplies the building lists and the future reservation map used by the exports.
	 */
	@Resource
	protected DataService dataService;
	@Resource
	protected EntityManager entityManager;

	/**
	 * Root must be the path to the web app as it occurs on disk.
	 */
	@Init
	public void init(Location location) {
		// Images live under static_content/inspection-img below the on-disk app root, so a root of
		// /srv/app gives /srv/app/static_content/inspection-img.
		WebAppLocation wal = new WebAppLocation(location);
		
		File root = new File(wal.getAppRootLocationOnDisk());
		imagesDirectory = new File(root, "static_content/inspection-img");
	}
	
	/**
	 * Writes one CSV row for each active building that has no inspections, together with its next
	 * reserved time if one exists. The writer wraps the caller's stream and is flushed but not
	 * closed, so the caller keeps ownership of out.
	 */
	public void writeUnresponsive(OutputStream out, List<Building> buildings) throws Exception {
		OutputStreamWriter responseWriter = new OutputStreamWriter(out);
		
		try {
			// Fetched once before the loop, this maps a building id to that building's future
			// reservation; a building with no entry gets an empty date column.
			Map<Integer, ReservedTime> futureReservations = dataService.findFutureReservationsForBuildings();
			
			// The header fixes the column count and order, and every row built below must add
			// exactly one value per header entry, in this order.
			CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator("\n")
					.withHeader("Sanitation Acct", 
							"Future Inspection Date",
							"Sector",
							"Login ID",
							"Password",
							"Building Street 1", "Building Street 2", 
							"Owner Name", "Owner Street 1", "Owner Street 2", "Owner City", "Owner State", "Owner Zip",
							"Special instructions (not seen by resident)",
							"Resident notes (visible to resident)");
			
			// The printer emits the header record before any data row.
			CSVPrinter csvFilePrinter = new CSVPrinter(responseWriter, csvFileFormat);
			
			for(Building b : buildings) {
				if(b.getIncludeInInspectionProgram() == YesNo.NO) continue; // don't include buildings that are deactivitated
				if(b.getInspections().size() > 0) continue; // don't include buildings that have been visited
				
				List<String> row = new ArrayList<String>();
				row.add(b.getSanitationAccount());
				
				String nextInspection = "";
				ReservedTime rt = futureReservations.get(b.getId());
				if(rt != null) {
					nextInspection = simpleUsDate.format(rt.getPeriodStart());
				}
				
				row.add(nextInspection);
				
				// A building without a sector shows unknown instead of failing on toString.
				row.add(b.getSector() == null ? "unknown" : b.getSector().toString());
				row.add(b.getLogin());
				row.add(b.getPassword());
				row.add(b.getBuildingLocation().getStreet1());
				row.add(b.getBuildingLocation().getStreet2());
				row.add(b.getOwnerContact().getNameAsSingleString());
				// Adds the five owner address columns, from street 1 through zip.
				addAddressItems(row, b.getOwnerAddress());
				
				row.add(b.getInspectorNotes());
				row.add(b.getSpecialInstructions());
				
				csvFilePrinter.printRecord(row);
			}
		}
		catch(Exception e) {
			// The trace is printed and the same exception is rethrown, so the flush below is
			// skipped and the caller sees the failure.
			e.printStackTrace();
			throw e;
		}
		
		// Pushes rows still buffered in the writer out to the stream; the stream itself is left
		// open.
		responseWriter.flush();
	}

	/**
	 * Writes the violation CSV for active buildings with at least one inspection. With
	 * requirePastDue, a building qualifies only if its last inspection is neither PASS nor
	 * FOLLOWUP, has a fix-by date, and that date is now or earlier. A FAIL whose fix-by date was
	 * yesterday is written; one due tomorrow is skipped. Without requirePastDue, any FAIL or
	 * FOLLOWUP anywhere in the history qualifies, even if a later inspection passed.
	 */
	public void writeViolation(OutputStream out, List<Building> buildings, boolean requirePastDue) throws Exception {
		OutputStreamWriter responseWriter = new OutputStreamWriter(out);
		
		try {
			// Taken once, so every building is compared against the same instant.
			long now = new Date().getTime();
			
			Map<Integer, ReservedTime> futureReservations = dataService.findFutureReservationsForBuildings();
			
			CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator("\n")
					.withHeader("Sanitation Acct", 
							"Future Inspection Date",
							"Last Inspection Date", 
							"Violation Fix Date",
							"Last Inspection Status",
							"First Inspection Status (if multiple)",
							"Failure Reason",
							"Sector",
							"Login ID",
							"Password",
							"Building Street 1", "Building Street 2", 
							"Owner Name", "Owner Street 1", "Owner Street 2", "Owner City", "Owner State", "Owner Zip",
							"Special instructions (not seen by resident)",
							"Resident notes (visible to resident)");
			
			CSVPrinter csvFilePrinter = new CSVPrinter(responseWriter, csvFileFormat);
			
			for(Building b : buildings) {
				if(b.getIncludeInInspectionProgram() == YesNo.NO) continue; // don't include buildings that are deactivitated
				if(b.getInspections().size() == 0) continue; // don't include buildings that have not been visited
				
				// The last inspection supplies the status, date and fix-by columns, while the
				// first-status and failure-reason columns use index 0 of getInspections.
				Inspection insp = b.getLastInspection();
				
				if(requirePastDue) {
					// A null result is neither PASS nor FOLLOWUP, so it goes on to the fix-by
					// check.
					if(insp.getInspectionResult() == InspectionResult.PASS || 
							insp.getInspectionResult() == InspectionResult.FOLLOWUP) continue;
					if(insp.getViolationFixByDate() == null) continue;
					// now >= the fix-by time means the deadline has arrived; an exact match counts
					// as past due.
					if(!(requirePastDue && now >= insp.getViolationFixByDate().getTime())) continue;
				}
				else {
					if(!(hasInspectionOfType(b, InspectionResult.FAIL) || hasInspectionOfType(b, InspectionResult.FOLLOWUP))) continue;
				}
				
				List<String> row = new ArrayList<String>();
				row.add(b.getSanitationAccount());
				
				String nextInspection = "";
				ReservedTime rt = futureReservations.get(b.getId());
				if(rt != null) {
					nextInspection = simpleUsDate.format(rt.getPeriodStart());
				}
				
				row.add(nextInspection);
				
				
				// Only the date part of the last inspection is shown here, unlike the follow-up
				// export, which includes the time.
				row.add(simpleUsDateOnly.format(insp.getInspectionDate()));

				// A missing fix-by date, or one the formatter rejects, yields an empty column so
				// the row keeps its width.
				if(insp.getViolationFixByDate() != null) {
					try {
						row.add(simpleUsDateOnly.format(insp.getViolationFixByDate()));
					}
					catch(Exception e) {
						row.add("");
					}
				}
				else {
					row.add("");
				}
				row.add(defaultValue(insp.getInspectionResult()));
				// The first-status column is filled only when there is more than one inspection;
				// with a single inspection it stays empty.
				if(b.getInspections().size() > 1) {
					row.add(defaultValue(b.getInspections().get(0).getInspectionResult()));
				}
				else {
					row.add("");
				}
				
				// The failure reason is taken from the first inspection. The else-if chain names
				// only the first component found that is neither PROPER nor DNE, checked in the
				// order roof drain, sump, footing drain, seepage collection, and a null status
				// counts as found. For example, a PROPER roof drain with an IMPROPER sump gives
				// the sump text with its status appended, and the footing drain is never checked.
				Inspection firstInspection = b.getInspections().get(0);
				String thingUndetermined = "";
				if(isNotProperOrDNE(firstInspection.getRoofDrain())) {
					thingUndetermined += "roof drain ";
				}
				else if(isNotProperOrDNE(firstInspection.getSump())) {
					thingUndetermined += "sump - " + firstInspection.getSump() + " ";
				}
				else if(isNotProperOrDNE(firstInspection.getFootingDrain())) {
					thingUndetermined += "footing drain ";
				}
				else if(isNotProperOrDNE(firstInspection.getSeepageCollection())) {
					thingUndetermined += "seepage collection ";
				}
				
				row.add(thingUndetermined);
				
				// name() gives the enum constant's declared name; a null sector prints unknown.
				row.add(b.getSector() == null ? "unknown" : b.getSector().name());
				
				row.add(b.getLogin());
				row.add(b.getPassword());
				
				row.add(b.getBuildingLocation().getStreet1());
				row.add(b.getBuildingLocation().getStreet2());
				
				row.add(b.getOwnerContact().getNameAsSingleString());
				addAddressItems(row, b.getOwnerAddress());
				
				row.add(b.getInspectorNotes());
				row.add(b.getSpecialInstructions());
				
				csvFilePrinter.printRecord(row);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		responseWriter.flush();
	}
	
	/**
	 * Turns null into an empty cell; any other value uses its toString.
	 */
	protected String defaultValue(Object o) {
		if(o == null) return "";
		return o.toString();
	}
	
	/**
	 * Returns true as soon as any inspection, in any position, has the given result, and false for
	 * a building with no inspections.
	 */
	protected boolean hasInspectionOfType(Building building, InspectionResult result) {
		for(Inspection insp : building.getInspections()) {
			if(insp.getInspectionResult() == result) return true;
		}
		return false;
	}
	
	/**
	 * Writes the follow-up CSV for active buildings with at least one inspection. With
	 * requireCurrentStatus, only buildings whose last inspection is FOLLOWUP are listed; otherwise
	 * any FOLLOWUP in the history is enough. Each row links to the last inspection on the site.
	 */
	public void writeFollowUpRequired(OutputStream out, List<Building> buildings, boolean requireCurrentStatus) throws Exception {
		OutputStreamWriter responseWriter = new OutputStreamWriter(out);
		
		try {
			Map<Integer, ReservedTime> futureReservations = dataService.findFutureReservationsForBuildings();
			
			CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator("\n")
					.withHeader("Sanitation Acct", 
							"Future Inspection Date",
							"Last Inspection Date", 
							"Thing Undetermined",
							"Last Inspection Status",
							"First Inspection Status (if multiple)",
							"Building Street 1", "Building Street 2", 
							"Owner Name", "Owner Street 1", "Owner Street 2", "Owner City", "Owner State", "Owner Zip",
							"Inspection URL",
							"Inspection Notes",
							"Special instructions (not seen by resident)",
							"Resident notes (visible to resident)");
			
			CSVPrinter csvFilePrinter = new CSVPrinter(responseWriter, csvFileFormat);
			
			for(Building b : buildings) {
				if(b.getIncludeInInspectionProgram() == YesNo.NO) continue; // don't include buildings that are deactivitated
				if(b.getInspections().size() == 0) continue; // don't include buildings that have not been visited
				
				Inspection insp = b.getLastInspection();
				
				if(requireCurrentStatus) {
					if(insp.getInspectionResult() != InspectionResult.FOLLOWUP) continue;
				}
				else {
					if(!hasInspectionOfType(b, InspectionResult.FOLLOWUP)) continue;
				}
				
				List<String> row = new ArrayList<String>();
				row.add(b.getSanitationAccount());
				
				String nextInspection = "";
				ReservedTime rt = futureReservations.get(b.getId());
				if(rt != null) {
					nextInspection = simpleUsDate.format(rt.getPeriodStart());
				}
				
				row.add(nextInspection);
				
				
				// Includes the time of day, because it uses the date-and-time format.
				row.add(simpleUsDate.format(insp.getInspectionDate()));

				// Reads the last inspection rather than the first, and starts from no indication
				// so that a row where every component is PROPER or DNE still has text. Only the
				// first problem component in the order below is named.
				String thingUndetermined = "no indication";
				if(isNotProperOrDNE(insp.getRoofDrain())) {
					thingUndetermined = "roof drain";
				}
				else if(isNotProperOrDNE(insp.getSump())) {
					thingUndetermined = "sump";
				}
				else if(isNotProperOrDNE(insp.getFootingDrain())) {
					thingUndetermined = "footing drain";
				}
				else if(isNotProperOrDNE(insp.getSeepageCollection())) {
					thingUndetermined = "seepage collection";
				}
				
				row.add(thingUndetermined);
				
				row.add(defaultValue(insp.getInspectionResult()));
				if(b.getInspections().size() > 1) {
					row.add(defaultValue(b.getInspections().get(0).getInspectionResult()));
				}
				else {
					row.add("");
				}
				
				row.add(b.getBuildingLocation().getStreet1());
				row.add(b.getBuildingLocation().getStreet2());
				
				row.add(b.getOwnerContact().getNameAsSingleString());
				addAddressItems(row, b.getOwnerAddress());
				
				
				row.add("http://" + getSiteDomain() + "/inspection/" + insp.getId());
				row.add(insp.getComments());
				
				row.add(b.getInspectorNotes());
				row.add(b.getSpecialInstructions());
				
				csvFilePrinter.printRecord(row);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		responseWriter.flush();
	}
	
	/**
	 * Null, or any status other than DNE and PROPER (such as IMPROPER or UNDETERMINED), returns
	 * true, which the CSV exports treat as a component needing attention.
	 */
	protected boolean isNotProperOrDNE(PlumbingStatus status) {
		if(status == PlumbingStatus.DNE || status == PlumbingStatus.PROPER) return false;
		return true;
	}
	
	/**
	 * Tallies, per sector, the inspections whose dates fall strictly inside start to end, for
	 * buildings from getAllBuildingsWithInspections. The inspection at index 0 counts as initial
	 * when it is in range, and each later one in range counts as a reinspection; both add to the
	 * total and record their inspector. For example, inspections on the 1st, 10th and 20th with a
	 * range from the 5th to the 25th give no initial, two reinspections and a total of two.
	 */
	public InspectionsConductedReport getInspectionsConductedReport(Date start, Date end) {
		
		InspectionsConductedReport fullReport = new InspectionsConductedReport();
		
		List<Building> buildings = dataService.getAllBuildingsWithInspections(start, end);
		for(Building b : buildings) {
			// Buildings without a sector are left out of every tally.
			if(b.getSector() == null) continue;
			
			String sector = b.getSector().toString();
			SectorReport rep = fullReport.getSectorReport(sector);
			
			boolean isFirstInspectionInRange = false;
			int subsequentInspectionsInRange = 0; 

			if(b.getInspections().size() > 0) {
				Inspection first = b.getInspections().get(0);
				isFirstInspectionInRange = isBetween(start, first.getInspectionDate(), end);
				
				if(isFirstInspectionInRange) {
					rep.addInspector(first.getInspector());
				}
			}
			for(int i = 1; i < b.getInspections().size(); i++) {
				Inspection subsequent = b.getInspections().get(i);
				if(isBetween(start, subsequent.getInspectionDate(), end)) {
					subsequentInspectionsInRange++;
					rep.addInspector(subsequent.getInspector());
				}
			}
			
			if(isFirstInspectionInRange) {
				Integer initial = rep.getInitialInspections();
				Integer total = rep.getTotalInspections();
				
				// Null counters are treated as zero before adding.
				if(initial == null) initial = 0;
				if(total == null) total = 0;
				
				rep.setInitialInspections(initial.intValue() + 1);
				rep.setTotalInspections(total.intValue() + 1);
			}
			if(subsequentInspectionsInRange > 0) {
				Integer reinsp = rep.getReinspections();
				Integer total = rep.getTotalInspections();
				
				if(reinsp == null) reinsp = 0;
				if(total == null) total = 0;
				
				rep.setReinspections(subsequentInspectionsInRange + reinsp.intValue());
				rep.setTotalInspections(total.intValue() + subsequentInspectionsInRange);
			}
		}
		
		return fullReport;
	}
	
	/**
	 * Counts every building with a sector, and treats all of its inspections as counted. Excluded
	 * buildings are included here and also tallied separately. violationDetected is set if any
	 * inspection FAILed. violationCorrected is set if a PASS at index 1 or later comes after a
	 * FAIL, and once set it stays set, so FAIL, PASS, FAIL still counts as corrected.
	 * followupDetected is set only by the first inspection's result, and followupCompleted needs a
	 * later PASS.
	 */
	public InspectionsConductedReport getInspectionsEverConductedReport() {
		
		InspectionsConductedReport fullReport = new InspectionsConductedReport();
		
		List<Building> buildings = dataService.getAllBuildings();
		for(Building b : buildings) {
			if(b.getSector() == null) continue;
			
			String sector = b.getSector().toString();
			SectorReport rep = fullReport.getSectorReport(sector);
			
			// Every building with a sector counts here, whether or not it is in the program or has
			// been inspected.
			rep.setBuildingCount(rep.getBuildingCount() + 1);
			if(b.getIncludeInInspectionProgram() == YesNo.NO) rep.setExcludedBuildingCount(rep.getExcludedBuildingCount() + 1);
			
			boolean isFirstInspectionInRange = false;
			int subsequentInspectionsInRange = 0; 
			
			boolean violationDetected = false;
			boolean violationCorrected = false;
			boolean followupDetected = false;
			boolean followupCompleted = false;

			if(b.getInspections().size() > 0) {
				Inspection firstInspection = b.getInspections().get(0);
				rep.addInspector(firstInspection.getInspector());
				// Here there is no date range, so the first inspection of any inspected building
				// counts as initial.
				isFirstInspectionInRange = true;
				
				if(firstInspection.getInspectionResult() == InspectionResult.FAIL) {
					violationDetected = true;
				}
				if(firstInspection.getInspectionResult() == InspectionResult.FOLLOWUP) {
					followupDetected = true;
				}
			}
			for(int i = 1; i < b.getInspections().size(); i++) {
				Inspection subsequent = b.getInspections().get(i);
				
				if(subsequent.getInspectionResult() == InspectionResult.FAIL) {
					violationDetected = true;
				}
				if(subsequent.getInspectionResult() == InspectionResult.PASS) {
					if(violationDetected) {
						violationCorrected = true;
					}
					if(followupDetected) {
						followupCompleted = true;
					}
				}
				
				// Every inspection after the first counts as a reinspection, whatever its result.
				subsequentInspectionsInRange++;
				rep.addInspector(subsequent.getInspector());
			}
			
			if(isFirstInspectionInRange) {
				Integer initial = rep.getInitialInspections();
				Integer total = rep.getTotalInspections();
				
				if(initial == null) initial = 0;
				if(total == null) total = 0;
				
				rep.setInitialInspections(initial.intValue() + 1);
				rep.setTotalInspections(total.intValue() + 1);
			}
			if(subsequentInspectionsInRange > 0) {
				Integer reinsp = rep.getReinspections();
				Integer total = rep.getTotalInspections();
				
				if(reinsp == null) reinsp = 0;
				if(total == null) total = 0;
				
				rep.setReinspections(subsequentInspectionsInRange + reinsp.intValue());
				rep.setTotalInspections(total.intValue() + subsequentInspectionsInRange);
			}
			
			if(violationDetected) {
				rep.setViolationDetected(rep.getViolationDetected() + 1);
			}
			if(violationCorrected) {
				rep.setViolationCorrected(rep.getViolationCorrected() + 1);
			}
			
			if(followupDetected) {
				rep.setFollowupDetected(rep.getFollowupDetected() + 1);
			}
			if(followupCompleted) {
				rep.setFollowupComplete(rep.getFollowupComplete() + 1);
			}
		}
		
		return fullReport;
	}
	
	
	/**
	 * Exclusive at both ends, so a focus exactly equal to start or end is outside the range. Any
	 * null date returns false, so an inspection without a date is never counted as in range.
	 */
	protected boolean isBetween(Date start, Date focus, Date end) {
		if(start == null || focus == null || end == null) return false;
		return start.before(focus) && focus.before(end);
	}
	
	
	
	/**
	 * Writes a mailing-label CSV for every active building, with no filter on inspection history
	 * and no reservation lookup.
	 */
	public void writeMailingLabels(OutputStream out, List<Building> buildings) throws Exception {

		OutputStreamWriter responseWriter = new OutputStreamWriter(out);
		
		try {
			
			CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator("\n")
					.withHeader("Sanitation Acct", 
							"Building Street 1", "Building Street 2", 
							"Owner Name", "Owner Street 1", "Owner Street 2", "Owner City", "Owner State", "Owner Zip");
			
			CSVPrinter csvFilePrinter = new CSVPrinter(responseWriter, csvFileFormat);
			
			for(Building b : buildings) {
				if(b.getIncludeInInspectionProgram() == YesNo.NO) continue; // don't include buildings that are deactivitated
				
				List<String> row = new ArrayList<String>();
				row.add(b.getSanitationAccount());
				
				row.add(b.getBuildingLocation().getStreet1());
				row.add(b.getBuildingLocation().getStreet2());
				
				row.add(b.getOwnerContact().getNameAsSingleString());
				addAddressItems(row, b.getOwnerAddress());
				
				csvFilePrinter.printRecord(row);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		responseWriter.flush();
	}

	/**
	 * Appends exactly five columns in header order: street 1, street 2, city, state and zip. A
	 * null address throws NullPointerException.
	 */
	public void addAddressItems(List<String> row, Address address) {
		row.add(address.getStreet1());
		row.add(address.getStreet2());
		row.add(address.getCity());
		row.add(address.getState());
		row.add(address.getZip());
	}

	/**
	 * Writes a PDF with one report per building, each starting on a new page. It also returns, for
	 * each building in the same order as buildings, six owner mailing values: name, street 1,
	 * street 2, city, state and zip.
	 */
	public List<List<String>> generateReport(OutputStream os, List<Building> buildings, boolean showPictures) throws Exception {
		List<List<String>> lResult = new ArrayList<List<String>>();

		Document doc = new Document(PageSize.LETTER);
		doc.setMargins(50, 50, 30, 10);
		// The writer must be attached before open so that the document's content reaches os.
		PdfWriter.getInstance(doc, os);

		doc.open();
		boolean first = true;
		for(Building b : buildings) {
			// Page breaks go only between buildings, so the first report does not start with a
			// blank page.
			if(!first) {
				doc.newPage();
			}
			
			List<String> lBuilding = new ArrayList<String>();
			lResult.add(lBuilding);

			Address addr = b.getOwnerAddress();
			lBuilding.add(b.getOwnerContact().getNameAsSingleString());
			lBuilding.add(addr.getStreet1());
			lBuilding.add(addr.getStreet2());
			lBuilding.add(addr.getCity());
			lBuilding.add(addr.getState());
			lBuilding.add(addr.getZip());
			
			generateReport(doc, b, showPictures);
			
			first = false;
		}
		
		doc.close();
		return lResult;
	}
	
	
	/**
	 * A null Boolean reads as false.
	 */
	protected boolean trueBool(Boolean b) {
		return trueBool(b, false);
	}
	
	/**
	 * Returns def for null; otherwise unboxes the value.
	 */
	protected boolean trueBool(Boolean b, boolean def) {
		if(b == null) return def;
		return b;
	}
	/**
	 * A null result prints as uninspected; any constant not listed gives an empty string.
	 */
	protected String getPassFailString(InspectionResult result) {
		String sPassFail = "";
		
		if(result == null) {
			result = InspectionResult.UNINSPECTED;
		}
		
		
		switch (result) {
		case PASS:
			sPassFail = "pass";
			break;
		case FAIL:
			sPassFail = "fail";
			break;
		case FOLLOWUP:
			sPassFail = "city follow up";
			break;
		case UNINSPECTED:
			sPassFail = "uninspected";
			break;
		default:
			break;
		}
		
		return sPassFail;
	}
	
	/**
	 * Three-way text: unknown for null, otherwise yes or no.
	 */
	protected String getYesNoForBoolean(Boolean b) {
		if(b == null) return "unknown";
		return b ? "yes" : "no";
	}
	
	/**
	 * Maps null to DNE so the result can be used in a switch; switching on a null enum would throw
	 * NullPointerException.
	 */
	protected PlumbingStatus getCleanStatus(PlumbingStatus status) {
		if(status == null) return PlumbingStatus.DNE;
		return status;
	}
	
	/**
	 * Lays out one building's report into an already open document. Page one has a title, an
	 * inspector and account table, a footer message from the last inspection's result, and the
	 * questionnaire filled from the first inspection. The subsequent-inspection list, the diagram,
	 * optional pictures and the signature table follow. A building with no inspections gets only
	 * the title, the table and a no-inspections notice.
	 */
	public void generateReport(Document doc, Building building, boolean showPictures) throws Exception {
		// Uses getOrderedInspections, taking index 0 as the first inspection and the last index as
		// the most recent; the other report methods here index getInspections instead.
		List<Inspection> reports = building.getOrderedInspections();
		Inspection one = null;
		if(reports.size() > 0) {
			one = reports.get(0);
		}
		
		Font f = FontFactory.getFont("Helvetica", 10);
		
		Paragraph pTitle = new Paragraph(getCityName() + " Sump Pump Inspection Report", 
				FontFactory.getFont("Helvetica-Bold", 10, Font.NORMAL));
		pTitle.setAlignment("center");
		doc.add(pTitle);
		
		// Two columns: the inspector cell spans both, then the account number and initial
		// inspection date share the second row.
		Table tablePageData = new Table(2, 2);
		tablePageData.setBorder(Rectangle.NO_BORDER);
		Cell c1 = new Cell();
		c1.setBorder(Rectangle.NO_BORDER);
		// Cells added as phrases take this borderless default cell.
		tablePageData.setDefaultCell(c1);
		
		if(one != null && one.getInspector() != null) {
			c1 = new Cell(new Phrase("Inspector: " + one.getInspector(), f));
		}
		else {
			c1 = new Cell(new Phrase("Inspector: unknown", f));
		}
		c1.setColspan(2);
		tablePageData.addCell(c1);
		
		tablePageData.addCell(new Phrase("Account #:  " + building.getSanitationAccount(), f));
		if(one != null) {
			tablePageData.addCell(new Phrase("Initial Inspection Date:  " + simpleUsDateOnly.format(one.getInspectionDate()), f));
		}
		else {
			tablePageData.addCell(new Phrase("Initial Inspection Date: none", f));
		}
		
		doc.add(tablePageData);
		
		doc.add(new Paragraph(" ", f));

		Font fFooter = FontFactory.getFont("Helvetica", 16, Font.BOLD);
		Font fFooterSmall = FontFactory.getFont("Helvetica", 12, Font.BOLD);
		
		// Stops here when there are no inspections, because everything below reads the first
		// inspection.
		if(one == null) {
			Paragraph pFooter = new Paragraph("No inspections for this property.", fFooter);
			pFooter.setSpacingBefore(10f);
			pFooter.setSpacingAfter(10f);
			
			pFooter.setAlignment("center");
			doc.add(pFooter);
			
			return;
		}
		
		Paragraph pFooter = null;
		// The footer reflects the most recent result; any other result, including null, adds no
		// footer.
		Inspection irLast = reports.get(reports.size() - 1);
		if(irLast.getInspectionResult() == InspectionResult.PASS) {
			
			pFooter = new Paragraph("Your property was in compliance.  No further action is needed.", fFooter);
			pFooter.setSpacingBefore(10f);
			pFooter.setSpacingAfter(10f);
		}
		else if(irLast.getInspectionResult() == InspectionResult.FAIL) {
			pFooter = new Paragraph("Please correct the noted deficiencies and schedule a re-inspection.", fFooter);
			pFooter.setSpacingBefore(10f);
			pFooter.setSpacingAfter(10f);
		}
		else if(irLast.getInspectionResult() == InspectionResult.FOLLOWUP) {
			
			pFooter = new Paragraph("The City will need to conduct a follow-up inspection. Please contact the Inspection office at " +
					contactPhone + " and schedule a follow-up inspection to take " +
					"place within 30 days.", fFooterSmall);
			
		}
		if(pFooter != null) {
			pFooter.setAlignment("center");
			doc.add(pFooter);
		}

		
		// Top-level list for the first-page section. The later sections rebuild a list with the
		// same settings and use setFirst to continue its sequence.
		com.lowagie.text.List list = new com.lowagie.text.List(false, true, 20);
		list.add(new ListItem("Initial Inspection", f));
		com.lowagie.text.List listA = new com.lowagie.text.List(true, 20);
		
		list.add(listA);
		
		listA.add(new ListItem("Owner and Address:", f));
		com.lowagie.text.List listA1 = new com.lowagie.text.List(false, true, 20);
		listA.add(listA1);
		listA1.add(new ListItem("    Owner Name(s): " + building.getOwnerContact().getNameAsSingleString(), f));
		Address buildingAddress = building.getBuildingLocation();
		String sBuildingAddress = buildingAddress.getStreet1() + ", " + 
		buildingAddress.getCity() + ", " + buildingAddress.getState() + " " + buildingAddress.getZip();
		listA1.add(new ListItem("    Address: " + sBuildingAddress, f));

		String sResidentName = building.getResidentContact().getNameAsSingleString();
		// The occupant line is left blank when the resident's full name exactly equals the owner's
		// name.
		if(building.getOwnerContact().getNameAsSingleString().equals(sResidentName)) {
			listA1.add(new ListItem("    Occupants Name (If different): ", f));
		}
		else {
			listA1.add(new ListItem("    Occupants Name (If different): " + sResidentName, f));
		}
		
		// Built in the same street 1, city, state zip shape as the building address so the two
		// strings can be compared; street 2 is in neither.
		String sOwnerAddress = building.getOwnerAddress().getStreet1() + ", " +
		building.getOwnerAddress().getCity() + ", " +
		building.getOwnerAddress().getState() + " " + 
		building.getOwnerAddress().getZip();
		
		if(sOwnerAddress.equals(sBuildingAddress)) {
			listA1.add(new ListItem("    Owner Address(s) (If different): ", f));
		}
		else {
			listA1.add(new ListItem("    Owner Address(s) (If different): " + sOwnerAddress, f));
		}

		ListItem liTemp = new ListItem();
		liTemp.setFont(f);
		if(building.getConstructed() != null) {
			liTemp.add(new Paragraph("Date of construction: " + yearFormat.format(building.getConstructed()), f));
		}
		else {
			liTemp.add(new Paragraph("Date of construction: unknown", f));
		}
		liTemp.add(new Paragraph("Building type: " + building.getBuildingType(), f));
		listA.add(liTemp);
		// Backup history, like the comments further on, passes through removeTags so that HTML
		// markup is stripped before it reaches the PDF.
		listA.add(new ListItem("History of backups or flooding? Note date, source, and actions taken: " + 
		removeTags(building.getBackupHistory()), f));
		listA.add(new ListItem("Does building have: ", f));
		com.lowagie.text.List listA5 = new com.lowagie.text.List(false, true, 20);
		listA5.add(new ListItem("    Exterior grading sloping towards the building: " +
		getYesNoForBoolean(building.getExteriorGradeTowardsBuilding()), f));
		
		// PROPER, IMPROPER and UNDETERMINED all print yes; null becomes DNE through getCleanStatus
		// and, like any other status, prints no.
		switch (getCleanStatus(one.getRoofDrain())) {
		case PROPER:
			listA5.add(new ListItem("    Roof drains that go into the ground: yes", f));
			break;
		case IMPROPER:
			listA5.add(new ListItem("    Roof drains that go into the ground: yes", f));
			break;
		case UNDETERMINED:
			listA5.add(new ListItem("    Roof drains that go into the ground: yes", f));
			break;
		default:
			listA5.add(new ListItem("    Roof drains that go into the ground: no", f));
			break;
		}

		// null means the basement was not determined
		String basement;
		if(building.getBasement() == null) basement = "not determined";
		else if(building.getBasement()) basement = "yes";
		else basement = "no";
		listA5.add(new ListItem("    Basement: " + basement, f));
		
		// Seepage: null and UNDETERMINED print not determined, PROPER prints yes, DNE prints no,
		// and any other status, such as IMPROPER, prints yes.
		if(one.getSeepageCollection() == null || one.getSeepageCollection() == PlumbingStatus.UNDETERMINED) {
			listA5.add(new ListItem("    Seepage collection (beaver) system: not determined", f));
		}
		else if(one.getSeepageCollection() == PlumbingStatus.PROPER) {
			listA5.add(new ListItem("    Seepage collection (beaver) system: yes", f));
		}
		else if(one.getSeepageCollection() == PlumbingStatus.DNE) {
			listA5.add(new ListItem("    Seepage collection (beaver) system: no", f));
		}
		else {
			listA5.add(new ListItem("    Seepage collection (beaver) system: yes", f));
		}
		
		// Sump: only UNDETERMINED and DNE print something other than yes, and a null sump reaches
		// the last branch.
		if(one.getSump() == PlumbingStatus.UNDETERMINED) {
			listA5.add(new ListItem("    Sump pit: not determined", f));
		}
		else if(one.getSump() == PlumbingStatus.DNE) {
			listA5.add(new ListItem("    Sump pit: no", f));
		}
		else {
			listA5.add(new ListItem("    Sump pit: yes", f));
		}
		
		listA.add(listA5);
		listA.add(new ListItem("If building has a roof drain that goes into the ground, which of the " +
		"following apply?", f));
		com.lowagie.text.List listA6 = new com.lowagie.text.List(false, true, 20);
		
		// Each option group prints every choice and marks the one equal to the first inspection's
		// status with a leading star. The other choices get spaces of the same width so the text
		// lines up, and a null or unlisted status marks none.
		if(one.getRoofDrain() == PlumbingStatus.PROPER) {
			listA6.add(new ListItem(" *  It is properly constructed to discharge to open air or storm system.", f));
		}
		else {
			listA6.add(new ListItem("    It is properly constructed to discharge to open air or storm system.", f));
		}
		
		if(one.getRoofDrain() == PlumbingStatus.IMPROPER) {
			listA6.add(new ListItem(" *  It is improperly constructed to discharge into the sanitary sewer system.", f));
		}
		else {
			listA6.add(new ListItem("    It is improperly constructed to discharge into the sanitary sewer system.", f));
		}

		if(one.getRoofDrain() == PlumbingStatus.UNDETERMINED) {
			listA6.add(new ListItem(" *  Discharge location not determined. ", f));
		}
		else {
			listA6.add(new ListItem("    Discharge location not determined. ", f));
		}
		
		listA.add(listA6);

		listA.add(new ListItem("If there is a seepage collection (beaver) system, which of the " +
		"following apply?", f));
		
		com.lowagie.text.List listA7 = new com.lowagie.text.List(false, true, 20);
		
		if(one.getSeepageCollection() == PlumbingStatus.PROPER) {
			listA7.add(new ListItem(" *  It is properly constructed to discharge into a sump pit.", f));
		}
		else {
			listA7.add(new ListItem("    It is properly constructed to discharge into a sump pit.", f));
		}
		
		if(one.getSeepageCollection() == PlumbingStatus.IMPROPER) {
			listA7.add(new ListItem(" *  It is improperly constructed to discharge into the sanitary sewer system.", f));
		}
		else {
			listA7.add(new ListItem("    It is improperly constructed to discharge into the sanitary sewer system.", f));
		}

		if(one.getSeepageCollection() == PlumbingStatus.UNDETERMINED) {
			listA7.add(new ListItem(" *  Discharge location not determined. ", f));
		}
		else {
			listA7.add(new ListItem("    Discharge location not determined. ", f));
		}
		
		listA.add(listA7);
		
		listA.add(new ListItem("If there is a footing drain, which of the " +
				"following apply?", f));
				
		com.lowagie.text.List listA7P = new com.lowagie.text.List(false, true, 20);
		
		if(one.getFootingDrain() == PlumbingStatus.PROPER) {
			listA7P.add(new ListItem(" *  It is properly constructed to discharge to open air or storm system.", f));
		}
		else {
			listA7P.add(new ListItem("    It is properly constructed to discharge to open air or storm system.", f));
		}
		
		if(one.getFootingDrain() == PlumbingStatus.IMPROPER) {
			listA7P.add(new ListItem(" *  It is improperly constructed to discharge into the sanitary sewer system.", f));
		}
		else {
			listA7P.add(new ListItem("    It is improperly constructed to discharge into the sanitary sewer system.", f));
		}

		if(one.getFootingDrain() == PlumbingStatus.UNDETERMINED) {
			listA7P.add(new ListItem(" *  Discharge location not determined. ", f));
		}
		else {
			listA7P.add(new ListItem("    Discharge location not determined. ", f));
		}
		
		listA.add(listA7P);
		
		listA.add(new ListItem("If there is a sump pit, which of the following apply?", f));

		com.lowagie.text.List listA8 = new com.lowagie.text.List(false, true, 20);
		
		// The sump group has five choices, adding FLEXHOSE and NO_PUMP to the usual three.
		if(one.getSump() == PlumbingStatus.PROPER) {
			listA8.add(new ListItem(" *  Pump is properly plumbed to discharge outside the " +
			"basement through rigid piping.", f));
		}
		else {
			listA8.add(new ListItem("    Pump is properly plumbed to discharge outside the " +
			"basement through rigid piping.", f));
		}
		
		if(one.getSump() == PlumbingStatus.IMPROPER) {
			listA8.add(new ListItem(" *  Pump is improperly plumbed to discharge into the sanitary " +
			"sewer system.", f));
		}
		else {
			listA8.add(new ListItem("    Pump is improperly plumbed to discharge into the sanitary " +
			"sewer system.", f));
		}
		
		if(one.getSump() == PlumbingStatus.FLEXHOSE) {
			listA8.add(new ListItem(" *  Pump has the capability of discharging into the sanitary " +
			"sewer system (ex. flex hose).", f));
		}
		else {
			listA8.add(new ListItem("    Pump has the capability of discharging into the sanitary " +
			"sewer system (ex. flex hose).", f));
		}

		if(one.getSump() == PlumbingStatus.NO_PUMP) {
			listA8.add(new ListItem(" *  There is a pit with no pump.  Plumbing is checked " +
			"as (a) (b) or (c) if present. ", f));
		}
		else {
			listA8.add(new ListItem("    There is a pit with no pump.  Plumbing is checked " +
			"as (a) (b) or (c) if present. ", f));
		}

		if(one.getSump() == PlumbingStatus.UNDETERMINED) {
			listA8.add(new ListItem(" *  Discharge location not determined.", f));
		}
		else {
			listA8.add(new ListItem("    Discharge location not determined.", f));
		}
		
		listA.add(listA8);
		listA.add(new ListItem("Other comments (exterior drains, uncapped cleanouts, inactive sump pit, etc): " +
		removeTags(one.getComments()), f));
		
		// The first inspection's picture list alone decides yes or no.
		String sPhotosTaken = "no";
		if(one.getPictures().size() > 0) sPhotosTaken = "yes";
		listA.add(new ListItem("Photos taken of Interior Sumps and Collection System, and Building Exterior: " +
			sPhotosTaken
		, f));
		
		// The question is always printed; the date is appended only when the first inspection has
		// a fix-by date.
		if(one.getViolationFixByDate() != null) {
			listA.add(new ListItem("If 5b, 6b, 8b, 8c, or 8d was checked, a Violation Notice was given to the " +
					"Occupant or Owner directing them to correct the violation by (date): " +
					simpleUsDateOnly.format(one.getViolationFixByDate())
					, f));
		}
		else {
			listA.add(new ListItem("If 5b, 6b, 8b, 8c, or 8d was checked, a Violation Notice was given to the " +
					"Occupant or Owner directing them to correct the violation by (date): "
					, f));
		}

		
		String sPassFail = getPassFailString(one.getInspectionResult());
		listA.add(new ListItem("Pass/Fail: " + sPassFail, f));
		
		doc.add(list);
		// The subsequent-inspection section always starts on a fresh page.
		doc.newPage();

		list = new com.lowagie.text.List(false, true, 20);
		// Starts the marker at the second position so this section follows the first page's
		// section.
		list.setFirst(2);
		
		// With exactly one inspection, the block is printed with empty answers. With more, one
		// filled block is written for each later inspection, starting at index 1.
		if(reports.size() == 1) {
			// repeat the first page but empty
			list.add(new ListItem("Subsequent Inspection", f));
			com.lowagie.text.List listB = new com.lowagie.text.List(true, 20);

			list.add(listB);

			listB.add(new ListItem("Date of Subsequent Inspection: ", f));
			listB.add(new ListItem("Inspection Conducted By: ", f));
			listB.add(new ListItem("Does the building now comply with the applicable Ordinance for " + getCityName() + "? ", f));
		}
		else {
			// write up each subsequent inspection
			
			for(int i = 1; i < reports.size(); i++) {
				Inspection irReinspect = reports.get(i);
				
				list.add(new ListItem("Subsequent Inspection", f));
				com.lowagie.text.List listB = new com.lowagie.text.List(true, 20);
				list.add(listB);

				listB.add(new ListItem("Date of Subsequent Inspection: " + simpleUsDateOnly.format(irReinspect.getInspectionDate()), f));
				// An inspection with no inspector prints this text instead of null.
				String inspectorName = "no inspector recorded";
				if(irReinspect.getInspector() != null) {
					inspectorName = irReinspect.getInspector();
				}
				listB.add(new ListItem("Inspection Conducted By: " + inspectorName, f));
				sPassFail = getPassFailString(irReinspect.getInspectionResult());
				listB.add(new ListItem("Does the building now comply with the applicable Ordinance for the " + getCityName() + ": " +
						sPassFail, f));
			}
			
		}
		
		doc.add(list);
		
		// diagram page

		doc.add(new Paragraph(" ", fFooterSmall));
		list = new com.lowagie.text.List(false, true, 20);
		// The diagram item continues the sequence at the third position.
		list.setFirst(3);
		liTemp = new ListItem("Diagram:", f);

		// A missing diagram name or an unreadable PNG is logged, and the item is printed without
		// an image; a null name throws from the File constructor and is caught here. The image is
		// scaled to fit within 400 by 400 points, keeping its aspect ratio.
		try {
			File diagram = new File(imagesDirectory, one.getDiagram());
			if(diagram.exists()) {
				Image png = PngImage.getImage(diagram.toURI().toURL());
				png.scaleToFit(400, 400);
				liTemp.add(png);
			}
		}
		catch(Exception e) {
			System.out.println("Missing diagram file for pdf: " + one.getDiagram());
		}
		
		list.add(liTemp);
		
		doc.add(list);
		doc.newPage();

		// Picture pages

		list = new com.lowagie.text.List(false, true, 20);
		// When pictures are shown they take the fourth position and the signatures move to the
		// fifth; otherwise the signatures take the fourth.
		list.setFirst(4);

		if(showPictures) {
			liTemp = new ListItem();
			liTemp.add(new Paragraph("Pictures:", f));
			liTemp.add(new Paragraph(" "));
			
			
			// Each picture file is read fully and loaded as a JPEG, and missing or empty files are
			// skipped. Exceptions here are not caught, so they end the whole report.
			for(String fPicture : one.getPictures()) {

				File pic = new File(imagesDirectory, fPicture);
				if(pic.exists()) {
					byte[] b = StringUtils.readStreamBytes(new FileInputStream(pic));
					if(b != null && b.length > 0) {
						Jpeg jp = new Jpeg(b);
						jp.scaleToFit(400, 400);
						liTemp.add(jp);
					}
				}
			}
			
			
			list.add(liTemp);

			doc.add(list);
			doc.newPage();

			list = new com.lowagie.text.List(false, true, 20);
			list.setFirst(5);
		}
		
		liTemp = new ListItem();
		liTemp.add(new Paragraph("Signatures:", f));
		
		list.add(liTemp);

		doc.add(list);
		
		// Two columns: the two signature images, then their labels, then the date in the first
		// column of the last row.
		Table tSigs = new Table(2, 3);
		tSigs.setBorder(Rectangle.NO_BORDER);
		tSigs.setDefaultCell(c1);
		Cell sigImg = null;
		
		// If the file is missing or not a PNG, the exception is logged and no cell is added for
		// it; the remaining cells are placed in order after whatever was added.
		try {
			File sig = new File(imagesDirectory, one.getResidentSignature());
			
			Image png = PngImage.getImage(sig.toURI().toURL());
			// no wider than its column, or the image is left out of the table
			png.scaleToFit(200, 100);
			sigImg = new Cell(png);
			tSigs.addCell(sigImg);
			
		}
		catch(Exception e) {
			System.out.println("Missing resident signature file for pdf: " + one.getResidentSignature());
		}
		
		try {
			File sig = new File(imagesDirectory, one.getInspectorSignature());
			Image png = PngImage.getImage(sig.toURI().toURL());
			png.scaleToFit(200, 100);
			sigImg = new Cell(png);
			tSigs.addCell(sigImg);
		}
		catch(Exception e) {
			System.out.println("Missing inspector signature file for pdf: " + one.getInspectorSignature());
		}
		
		tSigs.addCell(new Cell(new Phrase("Occupant/Owner", f)));
		tSigs.addCell(new Cell(new Phrase("City Representative", f)));
		
		// The signature date is the first inspection's date.
		tSigs.addCell(new Cell(new Phrase("Date: " + simpleUsDateOnly.format(one.getInspectionDate()), f)));
		
		doc.add(tSigs);
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public String getSiteDomain() {
		return siteDomain;
	}

	public void setSiteDomain(String siteDomain) {
		this.siteDomain = siteDomain;
	}

	/**
	 * Strips all HTML tags using an empty allow list and keeps the text; null becomes an empty
	 * string so the concatenations above never print null.
	 */
	protected String removeTags(String value) {
		if(value == null) return "";
		
		return Jsoup.clean(value, "", Whitelist.none());
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

}
