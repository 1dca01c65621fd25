package com.ixderex.module.contact;

/**
 * The spellings a contact is searched by: the first letters of each part, and the whole spelling.
 * Both start empty because the list screen appends to them.
 */
public class SortToken {
	public String simpleSpell = "";
	public String wholeSpell = "";
}
