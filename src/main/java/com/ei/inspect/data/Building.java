/*
 * Maps one property in the inspection program to a database row: its account, sector, inclusion
 * flag, embedded addresses and contacts, free-text notes and construction details. Its inspections
 * live in rows of their own. The Inspection side holds the link, and saving or removing a building
 * cascades to them. The database supplies date order on load, and the two helper methods re-sort a
 * copy so the order also holds for lists filled in memory.
 */
package com.ei.inspect.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Building {

	/**
	 * Null until the entity is persisted; the tests read it after persist to tie reservations to
	 * the building.
	 */
	@Id
	@GeneratedValue
	protected Integer id;
	protected String sanitationAccount;
	protected String login;
	protected String password;
	/**
	 * Stored as the constant's name, so renaming a constant breaks existing rows. It may be null,
	 * as one test building has no sector.
	 */
	@Enumerated(EnumType.STRING)
	protected Sector sector;
	@Enumerated(EnumType.STRING)
	protected YesNo includeInInspectionProgram;
	/**
	 * The embedded objects start non-null, so the address and contact parts of a new building can
	 * be set directly, as the tests' save helper does.
	 */
	@Embedded
	protected Address buildingLocation = new Address();
	@Embedded
	protected Address ownerAddress = new Address();
	@Embedded
	protected Contact ownerContact = new Contact();
	@Embedded
	protected Contact residentContact = new Contact();
	@Lob
	protected String inspectorNotes;
	@Lob
	protected String specialInstructions;
	@Lob
	protected String backupHistory;
	/**
	 * Only the calendar day is stored, with no time.
	 */
	@Temporal(TemporalType.DATE)
	protected Date constructed;
	protected String buildingType;
	protected Boolean exteriorGradeTowardsBuilding;
	protected Boolean basement;
	@OneToMany(mappedBy = "building", cascade = CascadeType.ALL)
	@OrderBy("inspectionDate")
	protected List<Inspection> inspections = new ArrayList<Inspection>();

	/**
	 * Sorts a copy and leaves the mapped list as it is. The sort is stable, and with two or more
	 * inspections a null date throws NullPointerException. Example: a list holding 10 and then 30
	 * days ago comes back as 30, then 10.
	 */
	public List<Inspection> getOrderedInspections() {
		List<Inspection> ordered = new ArrayList<Inspection>(inspections);
		ordered.sort(Comparator.comparing(Inspection::getInspectionDate));
		return ordered;
	}

	/**
	 * The latest inspection, or null when there is none.
	 */
	public Inspection getLastInspection() {
		List<Inspection> ordered = getOrderedInspections();
		// When two inspections share the latest date, the one later in the list wins.
		if(ordered.size() == 0) return null;
		return ordered.get(ordered.size() - 1);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSanitationAccount() {
		return sanitationAccount;
	}

	public void setSanitationAccount(String sanitationAccount) {
		this.sanitationAccount = sanitationAccount;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Sector getSector() {
		return sector;
	}

	public void setSector(Sector sector) {
		this.sector = sector;
	}

	public YesNo getIncludeInInspectionProgram() {
		return includeInInspectionProgram;
	}

	public void setIncludeInInspectionProgram(YesNo includeInInspectionProgram) {
		this.includeInInspectionProgram = includeInInspectionProgram;
	}

	public Address getBuildingLocation() {
		return buildingLocation;
	}

	public void setBuildingLocation(Address buildingLocation) {
		this.buildingLocation = buildingLocation;
	}

	public Address getOwnerAddress() {
		return ownerAddress;
	}

	public void setOwnerAddress(Address ownerAddress) {
		this.ownerAddress = ownerAddress;
	}

	public Contact getOwnerContact() {
		return ownerContact;
	}

	public void setOwnerContact(Contact ownerContact) {
		this.ownerContact = ownerContact;
	}

	public Contact getResidentContact() {
		return residentContact;
	}

	public void setResidentContact(Contact residentContact) {
		this.residentContact = residentContact;
	}

	public String getInspectorNotes() {
		return inspectorNotes;
	}

	public void setInspectorNotes(String inspectorNotes) {
		this.inspectorNotes = inspectorNotes;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	public String getBackupHistory() {
		return backupHistory;
	}

	public void setBackupHistory(String backupHistory) {
		this.backupHistory = backupHistory;
	}

	public Date getConstructed() {
		return constructed;
	}

	public void setConstructed(Date constructed) {
		this.constructed = constructed;
	}

	public String getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}

	public Boolean getExteriorGradeTowardsBuilding() {
		return exteriorGradeTowardsBuilding;
	}

	public void setExteriorGradeTowardsBuilding(Boolean exteriorGradeTowardsBuilding) {
		this.exteriorGradeTowardsBuilding = exteriorGradeTowardsBuilding;
	}

	public Boolean getBasement() {
		return basement;
	}

	public void setBasement(Boolean basement) {
		this.basement = basement;
	}

	public List<Inspection> getInspections() {
		return inspections;
	}

	public void setInspections(List<Inspection> inspections) {
		this.inspections = inspections;
	}
}
