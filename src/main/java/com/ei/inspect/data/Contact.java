package com.ei.inspect.data;

import javax.persistence.Embeddable;

@Embeddable
public class Contact {

	protected String firstName;
	protected String lastName;

	/**
	 * The first and last name joined by a space, leaving out a missing part.
	 */
	public String getNameAsSingleString() {
		// Examples: "Owner" and "A1" give "Owner A1". A last name alone gives "A1". Both null give
		// an empty string.
		String name = "";
		if(firstName != null) name = firstName;
		if(lastName != null) name = (name + " " + lastName).trim();
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
