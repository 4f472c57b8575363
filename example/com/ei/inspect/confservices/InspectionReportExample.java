// Example start: does the web framework's part (fills @Resource fields, calls @Init) and runs every report once.
package com.ei.inspect.confservices;

import com.ei.inspect.data.Building;
import com.ei.inspect.data.InspectionsConductedReport;
import com.ei.inspect.data.SectorReport;
import com.ei.inspect.services.DataService;
import com.emergentideas.utils.DateUtils;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.WebAppLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class InspectionReportExample {

	/**
	 * Returns a service ready for the report methods; the tests reuse it with an in-memory
	 * database and an app root of target.
	 */
	public static InspectionReportService start(EntityManager entityManager, File appRoot) throws Exception {
		DataService dataService = new DataService();
		InspectionReportService service = new InspectionReportService();
		// The data service receives the entity manager, and the extra copy of itself in the list
		// matches none of its fields. That same instance then goes to the report service, so both
		// share one entity manager.
		fillResources(dataService, entityManager, dataService);
		fillResources(service, entityManager, dataService);

		Location location = new Location();
		// init receives the app root through this Location; the tests keep their signature images
		// under that root.
		new WebAppLocation(location).setAppRootLocationOnDisk(appRoot.getAbsolutePath());
		service.init(location);
		return service;
	}

	/**
	 * Sets each field marked @Resource to the resource of its type, as the framework does.
	 */
	protected static void fillResources(Object target, Object... resources) throws IllegalAccessException {
		// getDeclaredFields lists only the target class's own fields, so @Resource fields
		// inherited from a superclass stay unset.
		for(Field field : target.getClass().getDeclaredFields()) {
			if(!field.isAnnotationPresent(Resource.class)) continue;
			// When several resources fit a field's type, each is set in turn and the last one
			// wins; a field that no resource fits keeps its value.
			for(Object resource : resources) {
				if(field.getType().isInstance(resource)) {
					// Lifts the access check so that protected fields can be written by
					// reflection.
					field.setAccessible(true);
					field.set(target, resource);
				}
			}
		}
	}

	/**
	 * Arguments: the web app's root folder, an output folder, and a from and a to date (MM/dd/yyyy).
	 */
	public static void main(String[] args) throws Exception {
		if(args.length != 4) {
			System.out.println("Arguments: <app root> <out dir> <from MM/dd/yyyy> <to MM/dd/yyyy>");
			return;
		}
		File outDir = new File(args[1]);
		// Also creates missing parent folders. The result is not checked, so a failure surfaces
		// when the first file is opened.
		outDir.mkdirs();
		DateFormat dateOnly = DateUtils.newDateFormat("MM/dd/yyyy");
		// A date that does not match MM/dd/yyyy throws here, before any database work starts.
		Date from = dateOnly.parse(args[2]);
		Date to = dateOnly.parse(args[3]);

		// System properties act as overrides for the inspect unit, so -D options such as
		// javax.persistence.jdbc.url can choose the database.
		EntityManagerFactory factory = Persistence.createEntityManagerFactory("inspect", System.getProperties());
		EntityManager entityManager = factory.createEntityManager();
		try {
			InspectionReportService service = start(entityManager, new File(args[0]));
			List<Building> buildings = service.dataService.getAllBuildings();

			// Each file has its own try-with-resources block, so it is closed before the next
			// report starts; an exception stops the remaining reports.
			try(OutputStream out = new FileOutputStream(new File(outDir, "unresponsive.csv"))) {
				service.writeUnresponsive(out, buildings);
			}
			try(OutputStream out = new FileOutputStream(new File(outDir, "violations.csv"))) {
				// false lists every building that had a violation; true, below, lists only those
				// past their fix-by date, as the tests show.
				service.writeViolation(out, buildings, false);
			}
			try(OutputStream out = new FileOutputStream(new File(outDir, "violations-past-due.csv"))) {
				service.writeViolation(out, buildings, true);
			}
			try(OutputStream out = new FileOutputStream(new File(outDir, "follow-up.csv"))) {
				service.writeFollowUpRequired(out, buildings, false);
			}
			try(OutputStream out = new FileOutputStream(new File(outDir, "follow-up-current.csv"))) {
				service.writeFollowUpRequired(out, buildings, true);
			}
			try(OutputStream out = new FileOutputStream(new File(outDir, "mailing-labels.csv"))) {
				service.writeMailingLabels(out, buildings);
			}
			List<List<String>> ownerAddresses;
			try(OutputStream out = new FileOutputStream(new File(outDir, "inspection-reports.pdf"))) {
				ownerAddresses = service.generateReport(out, buildings, true);
			}

			System.out.println("Inspections conducted from " + args[2] + " to " + args[3] + ":");
			printReport(service.getInspectionsConductedReport(from, to));
			System.out.println("Inspections ever conducted:");
			printReport(service.getInspectionsEverConductedReport());
			System.out.println("Owner addresses of the inspection reports:");
			for(List<String> address : ownerAddresses) {
				System.out.println("  " + address);
			}
			System.out.println("Wrote the CSV files and inspection-reports.pdf to " + outDir.getAbsolutePath());
		}
		finally {
			// Runs even when a report throws, releasing the database; the entity manager closes
			// before its factory.
			entityManager.close();
			factory.close();
		}
	}

	/**
	 * Prints one line per sector in the TreeMap's sorted key order; Integer counts that were never
	 * set print as null.
	 */
	protected static void printReport(InspectionsConductedReport report) {
		for(Map.Entry<String, SectorReport> entry : report.getSectorReports().entrySet()) {
			SectorReport rep = entry.getValue();
			System.out.println("  " + entry.getKey() + ": initial " + rep.getInitialInspections() +
					", reinspections " + rep.getReinspections() + ", total " + rep.getTotalInspections() +
					", buildings " + rep.getBuildingCount() + ", excluded " + rep.getExcludedBuildingCount() +
					", violations detected " + rep.getViolationDetected() + ", corrected " + rep.getViolationCorrected() +
					", follow-ups detected " + rep.getFollowupDetected() + ", complete " + rep.getFollowupComplete() +
					", inspectors " + rep.getInspectors());
		}
	}
}
