/*
 * Checks the report service and the data service against a fresh in-memory H2 database for each
 * test. Each test saves buildings with inspections and reservations through the helpers, flushes
 * and reloads them through the data service, and calls one report method. It then reads the output
 * back: CSV through Commons CSV with the header row as column names, and the PDF through the
 * reader's page text and image resources. All times are set relative to now, so results do not
 * depend on the day the tests run.
 */
package com.ei.inspect.confservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ei.inspect.data.Building;
import com.ei.inspect.data.Inspection;
import com.ei.inspect.data.InspectionResult;
import com.ei.inspect.data.InspectionsConductedReport;
import com.ei.inspect.data.PlumbingStatus;
import com.ei.inspect.data.Sector;
import com.ei.inspect.data.SectorReport;
import com.ei.inspect.data.YesNo;
import com.ei.reservation.data.ReservedTime;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InspectionReportServiceTest {

	protected EntityManagerFactory factory;
	protected EntityManager entityManager;
	protected InspectionReportService service;

	/**
	 * hbm2ddl create rebuilds the schema each time a factory is made, so every test starts empty.
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the JVM runs. The
	 * transaction is begun because flush requires one.
	 */
	@Before
	public void start() throws Exception {
		Map<String, String> overrides = new HashMap<String, String>();
		overrides.put("javax.persistence.jdbc.url", "jdbc:h2:mem:inspect;DB_CLOSE_DELAY=-1");
		overrides.put("hibernate.hbm2ddl.auto", "create");
		factory = Persistence.createEntityManagerFactory("inspect", overrides);
		entityManager = factory.createEntityManager();
		entityManager.getTransaction().begin();
		// target is the app root, which is why the PDF test writes its image under target.
		service = InspectionReportExample.start(entityManager, new File("target"));
	}

	@After
	public void stop() {
		entityManager.close();
		factory.close();
	}

	/**
	 * 24L makes the product a long, so large day counts do not overflow int, and negative days
	 * give future times. Example: 2 gives now minus 172,800,000 ms.
	 */
	protected static Date daysAgo(int days) {
		return new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000);
	}

	/**
	 * Every status starts out fine (three PROPER, seepage DNE), so each test changes only the item
	 * it is about.
	 */
	protected static Inspection inspection(int daysAgo, InspectionResult result, String inspector) {
		Inspection insp = new Inspection();
		insp.setInspectionDate(daysAgo(daysAgo));
		insp.setInspectionResult(result);
		insp.setInspector(inspector);
		insp.setRoofDrain(PlumbingStatus.PROPER);
		insp.setSump(PlumbingStatus.PROPER);
		insp.setFootingDrain(PlumbingStatus.PROPER);
		insp.setSeepageCollection(PlumbingStatus.DNE);
		return insp;
	}

	/**
	 * Saves a building with its inspections; the owner is "Owner <account>" at "<account> Main St".
	 */
	protected Building save(String account, Sector sector, YesNo include, Inspection... inspections) {
		Building b = new Building();
		b.setSanitationAccount(account);
		b.setSector(sector);
		b.setIncludeInInspectionProgram(include);
		b.getOwnerContact().setFirstName("Owner");
		b.getOwnerContact().setLastName(account);
		b.getOwnerAddress().setStreet1(account + " Main St");
		b.getOwnerAddress().setCity("Exampleville");
		b.getBuildingLocation().setStreet1(account + " Main St");
		// Links both sides, since Inspection.building owns the relation; the single persist below
		// cascades to the inspections.
		for(Inspection insp : inspections) {
			insp.setBuilding(b);
			b.getInspections().add(insp);
		}
		entityManager.persist(b);
		return b;
	}

	/**
	 * Relies on the id the building got when save persisted it; a negative daysAgo makes a future
	 * reservation.
	 */
	protected ReservedTime reserve(Building b, int daysAgo) {
		ReservedTime rt = new ReservedTime();
		rt.setBuildingId(b.getId());
		rt.setPeriodStart(daysAgo(daysAgo));
		entityManager.persist(rt);
		return rt;
	}

	/**
	 * The saved buildings as the data service reads them back.
	 */
	protected List<Building> buildings() {
		// flush writes the pending rows, then clear detaches every entity so the query builds
		// fresh objects. This is what brings inspections back in @OrderBy date order and carries
		// changes made to a managed building after persist into the database.
		entityManager.flush();
		entityManager.clear();
		return service.dataService.getAllBuildings();
	}

	protected static List<CSVRecord> records(ByteArrayOutputStream out) throws Exception {
		return CSVFormat.DEFAULT.withFirstRecordAsHeader().parse(new StringReader(out.toString())).getRecords();
	}

	protected static List<String> accounts(List<CSVRecord> records) {
		List<String> accounts = new ArrayList<String>();
		for(CSVRecord r : records) {
			accounts.add(r.get("Sanitation Acct"));
		}
		return accounts;
	}

	@Test
	public void unresponsiveListsActiveNeverInspectedBuildings() throws Exception {
		// A1 is active, never inspected and reserved five days ahead; A2 has an inspection, A3 is
		// out of the program, and A4 has no sector. Only A1 and A4 are expected, with A4 showing
		// an empty date and the sector unknown.
		Building waiting = save("A1", Sector.NORTH, YesNo.YES);
		ReservedTime rt = reserve(waiting, -5);
		save("A2", Sector.NORTH, YesNo.YES, inspection(3, InspectionResult.PASS, "Ann"));
		save("A3", Sector.NORTH, YesNo.NO);
		save("A4", null, YesNo.YES);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		service.writeUnresponsive(out, buildings());
		List<CSVRecord> records = records(out);

		assertEquals(Arrays.asList("A1", "A4"), accounts(records));
		assertEquals(service.simpleUsDate.format(rt.getPeriodStart()), records.get(0).get("Future Inspection Date"));
		assertEquals("NORTH", records.get(0).get("Sector"));
		assertEquals("Owner A1", records.get(0).get("Owner Name"));
		assertEquals("", records.get(1).get("Future Inspection Date"));
		assertEquals("unknown", records.get(1).get("Sector"));
	}

	@Test
	public void violationsPastDueAndEver() throws Exception {
		// V1 failed with a fix-by date five days ago, so it alone is past due. V2's fix-by date is
		// five days ahead, V3 failed and later passed, and V4 only passed. The full list is
		// therefore V1, V2 and V3.
		Inspection pastDue = inspection(20, InspectionResult.FAIL, "Ann");
		pastDue.setViolationFixByDate(daysAgo(5));
		pastDue.setSump(PlumbingStatus.IMPROPER);
		pastDue.setFootingDrain(PlumbingStatus.IMPROPER);
		save("V1", Sector.EAST, YesNo.YES, pastDue);
		Inspection notYetDue = inspection(20, InspectionResult.FAIL, "Ann");
		notYetDue.setViolationFixByDate(daysAgo(-5));
		save("V2", Sector.EAST, YesNo.YES, notYetDue);
		Inspection fixed = inspection(30, InspectionResult.FAIL, "Ann");
		fixed.setViolationFixByDate(daysAgo(20));
		// saved out of date order: the building still loads them in date order
		save("V3", Sector.EAST, YesNo.YES, inspection(10, InspectionResult.PASS, "Bob"), fixed);
		save("V4", Sector.EAST, YesNo.YES, inspection(10, InspectionResult.PASS, "Bob"));
		List<Building> buildings = buildings();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		service.writeViolation(out, buildings, true);
		List<CSVRecord> records = records(out);
		assertEquals(Arrays.asList("V1"), accounts(records));
		assertEquals("sump - IMPROPER ", records.get(0).get("Failure Reason"));
		assertEquals("FAIL", records.get(0).get("Last Inspection Status"));

		out = new ByteArrayOutputStream();
		service.writeViolation(out, buildings, false);
		records = records(out);
		assertEquals(Arrays.asList("V1", "V2", "V3"), accounts(records));
		// V3 has two inspections, so its row shows both the later pass and the earlier fail.
		assertEquals("PASS", records.get(2).get("Last Inspection Status"));
		assertEquals("FAIL", records.get(2).get("First Inspection Status (if multiple)"));
	}

	@Test
	public void followUpCurrentAndEver() throws Exception {
		// F1's follow-up is its latest inspection, so it is current. F2's follow-up was followed
		// by a pass, and F3 only failed, so it appears in neither list.
		Inspection open = inspection(5, InspectionResult.FOLLOWUP, "Ann");
		open.setSump(PlumbingStatus.UNDETERMINED);
		save("F1", Sector.WEST, YesNo.YES, open);
		save("F2", Sector.WEST, YesNo.YES, inspection(30, InspectionResult.FOLLOWUP, "Ann"),
				inspection(10, InspectionResult.PASS, "Bob"));
		save("F3", Sector.WEST, YesNo.YES, inspection(10, InspectionResult.FAIL, "Bob"));
		List<Building> buildings = buildings();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		service.writeFollowUpRequired(out, buildings, true);
		List<CSVRecord> records = records(out);
		assertEquals(Arrays.asList("F1"), accounts(records));
		assertEquals("sump", records.get(0).get("Thing Undetermined"));
		// The link ends in the generated id of the follow-up inspection.
		assertEquals("http://sumpinspection.example/inspection/" + open.getId(), records.get(0).get("Inspection URL"));

		out = new ByteArrayOutputStream();
		service.writeFollowUpRequired(out, buildings, false);
		assertEquals(Arrays.asList("F1", "F2"), accounts(records(out)));
	}

	@Test
	public void mailingLabelsForActiveBuildings() throws Exception {
		Building b = save("M1", Sector.SOUTH, YesNo.YES);
		// b is still managed, so these changes are written by the flush inside buildings().
		b.getOwnerAddress().setState("XX");
		b.getOwnerAddress().setZip("11111");
		save("M2", Sector.SOUTH, YesNo.NO);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		service.writeMailingLabels(out, buildings());
		String[] lines = out.toString().split("\n");

		// The output holds a header line and M1's line, since M2 is out of the program.
		assertEquals(2, lines.length);
		// The empty fields are parts the test never set.
		assertEquals("M1,M1 Main St,,Owner M1,M1 Main St,,Exampleville,XX,11111", lines[1]);
	}

	@Test
	public void inspectionsConductedInRangePerSector() throws Exception {
		// The range is 40 to 5 days ago. C1's inspections at 20 and 10 days fall inside it, the
		// 20-day one being its first, while Cy's at 2 days is outside. C2's first inspection at
		// 100 days is outside, and its 30-day one counts as a reinspection. So NORTH has 1
		// initial, 2 reinspections and 3 in total, with inspectors Ann, Bob and Ed.
		save("C1", Sector.NORTH, YesNo.YES, inspection(20, InspectionResult.FAIL, "Ann"),
				inspection(10, InspectionResult.FAIL, "Bob"), inspection(2, InspectionResult.PASS, "Cy"));
		save("C2", Sector.NORTH, YesNo.YES, inspection(100, InspectionResult.FAIL, "Dee"),
				inspection(30, InspectionResult.PASS, "Ed"));
		// C3 and C4 each have one inspection in range, both initial, so SOUTH has 2 initial and no
		// reinspections, and C4's null inspector adds no name. C5 has no sector and gets no key.
		save("C3", Sector.SOUTH, YesNo.YES, inspection(15, InspectionResult.PASS, "Fay"));
		save("C4", Sector.SOUTH, YesNo.YES, inspection(12, InspectionResult.PASS, null));
		save("C5", null, YesNo.YES, inspection(15, InspectionResult.PASS, "Gus"));
		buildings();

		InspectionsConductedReport report = service.getInspectionsConductedReport(daysAgo(40), daysAgo(5));

		assertEquals(Arrays.asList("NORTH", "SOUTH"), new ArrayList<String>(report.getSectorReports().keySet()));
		SectorReport north = report.getSectorReport("NORTH");
		assertEquals(Integer.valueOf(1), north.getInitialInspections());
		assertEquals(Integer.valueOf(2), north.getReinspections());
		assertEquals(Integer.valueOf(3), north.getTotalInspections());
		assertEquals("[Ann, Bob, Ed]", north.getInspectors().toString());
		SectorReport south = report.getSectorReport("SOUTH");
		assertEquals(Integer.valueOf(2), south.getInitialInspections());
		assertNull(south.getReinspections());
		assertEquals("[Fay]", south.getInspectors().toString());
	}

	@Test
	public void inspectionsEverConductedCountsOutcomes() throws Exception {
		// NORTH holds E1, E2 and E3, with E3 excluded from the program. Failures: E1 and E3 give
		// 2, and E1 later passed, giving 1 corrected. Follow-ups: E2 gives 1 and later passed,
		// giving 1 complete. Each building has a first inspection, giving 3 initial, and 2 + 2 + 1
		// make 5 in total. SOUTH's E4 has no inspections, so its total stays null.
		save("E1", Sector.NORTH, YesNo.YES, inspection(30, InspectionResult.FAIL, "Ann"),
				inspection(10, InspectionResult.PASS, "Bob"));
		save("E2", Sector.NORTH, YesNo.YES, inspection(30, InspectionResult.FOLLOWUP, "Ann"),
				inspection(10, InspectionResult.PASS, "Bob"));
		save("E3", Sector.NORTH, YesNo.NO, inspection(30, InspectionResult.FAIL, "Cy"));
		save("E4", Sector.SOUTH, YesNo.YES);
		buildings();

		InspectionsConductedReport report = service.getInspectionsEverConductedReport();

		SectorReport north = report.getSectorReport("NORTH");
		assertEquals(3, north.getBuildingCount());
		assertEquals(1, north.getExcludedBuildingCount());
		assertEquals(2, north.getViolationDetected());
		assertEquals(1, north.getViolationCorrected());
		assertEquals(1, north.getFollowupDetected());
		assertEquals(1, north.getFollowupComplete());
		assertEquals(Integer.valueOf(3), north.getInitialInspections());
		assertEquals(Integer.valueOf(5), north.getTotalInspections());
		SectorReport south = report.getSectorReport("SOUTH");
		assertEquals(1, south.getBuildingCount());
		assertNull(south.getTotalInspections());
	}

	@Test
	public void pdfReportPerBuilding() throws Exception {
		Inspection first = inspection(30, InspectionResult.FAIL, "Ann");
		first.setSeepageCollection(PlumbingStatus.IMPROPER);
		File imagesDirectory = new File("target/static_content/inspection-img");
		imagesDirectory.mkdirs();
		// A blank 300 by 80 PNG in the images folder under the app root, used for both signatures.
		ImageIO.write(new BufferedImage(300, 80, BufferedImage.TYPE_INT_RGB), "png", new File(imagesDirectory, "sig.png"));
		first.setResidentSignature("sig.png");
		first.setInspectorSignature("sig.png");
		Inspection second = inspection(10, InspectionResult.PASS, "Bob");
		// The inspections are passed out of date order, yet the 30-day FAIL is still treated as
		// the first inspection and the 10-day PASS as the subsequent one.
		save("P1", Sector.NORTH, YesNo.YES, second, first);
		save("P2", Sector.NORTH, YesNo.YES);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<List<String>> addresses = service.generateReport(out, buildings(), true);

		// Owner name, street1, street2, city, state and zip, with null for any part never set.
		assertEquals(Arrays.asList("Owner P1", "P1 Main St", null, "Exampleville", null, null), addresses.get(0));
		assertEquals("Owner P2", addresses.get(1).get(0));
		PdfReader reader = new PdfReader(out.toByteArray());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder text = new StringBuilder();
		int images = 0;
		for(int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(extractor.getTextFromPage(page)).append('\n');
			PdfDictionary xObjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
			// A page without images may have no XObject dictionary, hence the null check.
			if(xObjects != null) images += xObjects.size();
		}
		// both signatures, the occupant's and the inspector's
		assertEquals(2, images);
		// Whitespace, including line breaks, collapses to single spaces so that phrases split
		// across lines still match.
		String pdf = text.toString().replaceAll("\\s+", " ");
		assertTrue(pdf, pdf.contains("City of Exampleville, XX Sump Pump Inspection Report"));
		assertTrue(pdf, pdf.contains("Inspector: Ann"));
		assertTrue(pdf, pdf.contains("Account #: P1"));
		assertTrue(pdf, pdf.contains("Your property was in compliance."));
		assertTrue(pdf, pdf.contains("Pass/Fail: fail"));
		assertTrue(pdf, pdf.contains("Seepage collection (beaver) system: yes"));
		assertTrue(pdf, pdf.contains("Date of Subsequent Inspection: " + service.simpleUsDateOnly.format(second.getInspectionDate())));
		assertTrue(pdf, pdf.contains("Inspection Conducted By: Bob"));
		assertTrue(pdf, pdf.contains("Account #: P2"));
		assertTrue(pdf, pdf.contains("No inspections for this property."));
	}

	@Test
	public void dataServiceDateRangeAndEarliestFutureReservation() throws Exception {
		Building inRange = save("D1", Sector.EAST, YesNo.YES, inspection(20, InspectionResult.FAIL, "Ann"),
				inspection(10, InspectionResult.PASS, "Bob"));
		save("D2", Sector.EAST, YesNo.YES, inspection(50, InspectionResult.PASS, "Ann"));
		// One reservation is a day ago, now past, and two are ahead at 3 and 8 days. The 3-day one
		// is expected as D1's earliest future time, and D2 has none.
		reserve(inRange, 1);
		ReservedTime earliest = reserve(inRange, -3);
		reserve(inRange, -8);
		buildings();

		List<Building> found = service.dataService.getAllBuildingsWithInspections(daysAgo(40), daysAgo(5));
		assertEquals(1, found.size());
		assertEquals("D1", found.get(0).getSanitationAccount());

		Map<Integer, ReservedTime> future = service.dataService.findFutureReservationsForBuildings();
		assertEquals(1, future.size());
		assertEquals(earliest.getId(), future.get(inRange.getId()).getId());
	}
}
