package com.ixderex.module.contact;

/**
 * One row of the contact list: the display name, the number (and the number without dashes and
 * spaces, which the number search matches), the sort key, its index letter and spellings.
 */
public class SortModel {
	public String name;
	public String number;
	public String simpleNumber;
	public String sortKey;
	public String sortLetters;
	public SortToken sortToken = new SortToken();
	public UserInfo userInfo;

	public SortModel(String name, String number, String sortKey) {
		this.name = name;
		this.number = number;
		this.sortKey = sortKey;
		this.simpleNumber = number == null ? "" : number.replaceAll("\\-|\\s", "");
	}
}
