package com.ixderex.module.contact;

import java.util.Comparator;

/**
 * Orders contacts by index letter A to Z with "#" (no letter) last; within a letter, by whole
 * spelling, then by name.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.sortLetters == null ? "#" : o1.sortLetters;
		String l2 = o2.sortLetters == null ? "#" : o2.sortLetters;
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		int c = spell(o1).compareTo(spell(o2));
		if (c != 0) {
			return c;
		}
		return String.valueOf(o1.name).compareTo(String.valueOf(o2.name));
	}

	private static String spell(SortModel m) {
		return m.sortToken == null ? "" : m.sortToken.wholeSpell.toLowerCase();
	}
}
