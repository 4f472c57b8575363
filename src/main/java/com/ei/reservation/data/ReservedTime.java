/*
 * Stores a reserved start time and the id of the building it is for; DataService looks up each
 * building's next one.
 */
package com.ei.reservation.data;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A time reserved for a building's inspection.
 */
@Entity
public class ReservedTime {

	@Id
	@GeneratedValue
	protected Integer id;
	@Temporal(TemporalType.TIMESTAMP)
	protected Date periodStart;
	/**
	 * A plain id, not a mapped relation, so matching it to Building.id is left to the queries.
	 */
	protected Integer buildingId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getPeriodStart() {
		return periodStart;
	}

	public void setPeriodStart(Date periodStart) {
		this.periodStart = periodStart;
	}

	public Integer getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(Integer buildingId) {
		this.buildingId = buildingId;
	}
}
