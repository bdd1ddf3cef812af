package com.solnotro.daily.models;

/** One search result: the record, its kind (ctype), the kind's label and the shown name. */
public class SortModel {
	private String name;
	private String sortLetters;
	private String ctype;
	private Event object;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public Event getObject() {
		return object;
	}

	public void setObject(Event object) {
		this.object = object;
	}
}
