/*
 * Finds icons for a title by checking which keys of Paths.possibleIcons occur as substrings of its
 * lower-cased form; lowerTitle feeds all three lookups.
 */
package com.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IconUtils {
	public static Integer getIcon(String title, Integer defaultIcon) {
		String s = lowerTitle(title);
		Integer ic = defaultIcon;
		// Map iteration order is unspecified, so when several keys match, the one returned is not
		// chosen by insertion order.
		for (String k : Paths.possibleIcons.keySet()) {
			if (s.contains(k)) {
				ic = Paths.possibleIcons.get(k);
				break;
			}
		}
		return ic;
	}

	public static List<Integer> getIcons(String title) {
		String s = lowerTitle(title);
		List<Integer> icons = new ArrayList<Integer>();
		for (String k : Paths.possibleIcons.keySet()) {
			Integer c = Paths.possibleIcons.get(k);
			if (s.contains(k) && !icons.contains(c)) {
				icons.add(c);
			}
		}
		return icons;
	}

	public static List<String> getKeys(String title) {
		String s = lowerTitle(title);
		List<String> icons = new ArrayList<String>();
		List<Integer> found = new ArrayList<Integer>();
		for (String k : Paths.possibleIcons.keySet()) {
			Integer c = Paths.possibleIcons.get(k);
			// found holds icon ids already taken, so of keys sharing one icon, such as film and
			// movie, only the first visited is returned.
			if (s.contains(k) && !found.contains(c)) {
				found.add(c);
				icons.add(k);
			}
		}
		return icons;
	}

	public static String lowerTitle(String title) {
		return title.toLowerCase(new Locale("en"));
	}
}
