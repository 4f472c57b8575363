/*
 * Holds a postal address as five strings embedded in the owning entity's row, with no table of its
 * own. Building keeps two of them, its location and the owner's address, and any part may stay
 * null.
 */
package com.ei.inspect.data;

import javax.persistence.Embeddable;

@Embeddable
public class Address {

	protected String street1;
	protected String street2;
	protected String city;
	protected String state;
	protected String zip;

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
