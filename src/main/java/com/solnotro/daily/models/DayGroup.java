/*
 * Concrete record type that adds nothing to the shared Common fields.
 */
package com.solnotro.daily.models;

public class DayGroup extends Common {
	private static final long serialVersionUID = -1725013628145740394L;
	
	public DayGroup() { }
	
}
