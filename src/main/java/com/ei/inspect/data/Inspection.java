/*
 * Records one inspection visit: the building, date and time, inspector, outcome, fix-by date, four
 * plumbing statuses, comments, and the image file names for pictures, a diagram and two
 * signatures. Each enum is stored by constant name. Building reads these rows back as its
 * inspection list, sorted by inspectionDate.
 */
package com.ei.inspect.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Inspection {

	@Id
	@GeneratedValue
	protected Integer id;
	/**
	 * This is the owning side of the link, so this field alone decides the building stored for the
	 * row. It must be set when the inspection is added to a building's list.
	 */
	@ManyToOne
	protected Building building;
	/**
	 * Keeps the time of day, so two inspections on the same day still sort in visit order.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	protected Date inspectionDate;
	/**
	 * May be null; the tests expect such an inspection to add no name to a sector's inspectors.
	 */
	protected String inspector;
	@Enumerated(EnumType.STRING)
	protected InspectionResult inspectionResult;
	/**
	 * Only the day is stored; the tests treat a date that has already passed as past due.
	 */
	@Temporal(TemporalType.DATE)
	protected Date violationFixByDate;
	/**
	 * Each of the four statuses is stored by name and may be null when not recorded.
	 */
	@Enumerated(EnumType.STRING)
	protected PlumbingStatus roofDrain;
	@Enumerated(EnumType.STRING)
	protected PlumbingStatus sump;
	@Enumerated(EnumType.STRING)
	protected PlumbingStatus footingDrain;
	@Enumerated(EnumType.STRING)
	protected PlumbingStatus seepageCollection;
	@Lob
	protected String comments;
	// JPEG file names, relative to the images folder
	@ElementCollection
	protected List<String> pictures = new ArrayList<String>();
	// PNG file names, relative to the images folder
	protected String diagram;
	/**
	 * Holds the file name of the signature image; the PDF test stores a PNG name found in
	 * static_content/inspection-img under the app root.
	 */
	protected String residentSignature;
	protected String inspectorSignature;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Building getBuilding() {
		return building;
	}

	public void setBuilding(Building building) {
		this.building = building;
	}

	public Date getInspectionDate() {
		return inspectionDate;
	}

	public void setInspectionDate(Date inspectionDate) {
		this.inspectionDate = inspectionDate;
	}

	public String getInspector() {
		return inspector;
	}

	public void setInspector(String inspector) {
		this.inspector = inspector;
	}

	public InspectionResult getInspectionResult() {
		return inspectionResult;
	}

	public void setInspectionResult(InspectionResult inspectionResult) {
		this.inspectionResult = inspectionResult;
	}

	public Date getViolationFixByDate() {
		return violationFixByDate;
	}

	public void setViolationFixByDate(Date violationFixByDate) {
		this.violationFixByDate = violationFixByDate;
	}

	public PlumbingStatus getRoofDrain() {
		return roofDrain;
	}

	public void setRoofDrain(PlumbingStatus roofDrain) {
		this.roofDrain = roofDrain;
	}

	public PlumbingStatus getSump() {
		return sump;
	}

	public void setSump(PlumbingStatus sump) {
		this.sump = sump;
	}

	public PlumbingStatus getFootingDrain() {
		return footingDrain;
	}

	public void setFootingDrain(PlumbingStatus footingDrain) {
		this.footingDrain = footingDrain;
	}

	public PlumbingStatus getSeepageCollection() {
		return seepageCollection;
	}

	public void setSeepageCollection(PlumbingStatus seepageCollection) {
		this.seepageCollection = seepageCollection;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public List<String> getPictures() {
		return pictures;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}

	public String getDiagram() {
		return diagram;
	}

	public void setDiagram(String diagram) {
		this.diagram = diagram;
	}

	public String getResidentSignature() {
		return residentSignature;
	}

	public void setResidentSignature(String residentSignature) {
		this.residentSignature = residentSignature;
	}

	public String getInspectorSignature() {
		return inspectorSignature;
	}

	public void setInspectorSignature(String inspectorSignature) {
		this.inspectorSignature = inspectorSignature;
	}
}
