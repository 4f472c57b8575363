/*
 * Runs JPQL queries through the entity manager held in its @Resource field, so nothing works until
 * fillResources or the framework sets that field. Building lists come back in id order, and
 * reservations are grouped per building.
 */
package com.ei.inspect.services;

import com.ei.inspect.data.Building;
import com.ei.reservation.data.ReservedTime;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

@Resource
public class DataService {

	@Resource
	protected EntityManager entityManager;

	public List<Building> getAllBuildings() {
		return entityManager.createQuery("select b from Building b order by b.id", Building.class)
				.getResultList();
	}

	/**
	 * Each building, once, that has an inspection dated between start and end.
	 */
	public List<Building> getAllBuildingsWithInspections(Date start, Date end) {
		// BETWEEN includes both ends. Example from the tests: with a range of 40 to 5 days ago, a
		// building inspected 20 and 10 days ago is returned once, and one inspected 50 days ago is
		// not.
		return entityManager.createQuery("select b from Building b where exists (select i from Inspection i " +
				"where i.building = b and i.inspectionDate between :start and :end) order by b.id", Building.class)
				.setParameter("start", start)
				.setParameter("end", end)
				.getResultList();
	}

	/**
	 * Building id to that building's earliest reserved time that starts after now.
	 */
	public Map<Integer, ReservedTime> findFutureReservationsForBuildings() {
		Map<Integer, ReservedTime> result = new HashMap<Integer, ReservedTime>();
		List<ReservedTime> times = entityManager.createQuery("select rt from ReservedTime rt " +
				"where rt.periodStart > :now order by rt.periodStart", ReservedTime.class)
				.setParameter("now", new Date())
				.getResultList();
		// Rows arrive with the earliest start first, so putIfAbsent keeps the first one seen for
		// each building and ignores the later ones.
		for(ReservedTime rt : times) {
			result.putIfAbsent(rt.getBuildingId(), rt);
		}
		return result;
	}
}
