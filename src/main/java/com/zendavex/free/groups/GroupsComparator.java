/*
 * Sorts groups by name ignoring case, so "beta" comes before "Gamma" even though uppercase letters
 * would otherwise sort first.
 */
package com.zendavex.free.groups;

import com.zendavex.free.model.Group;

import java.util.Comparator;

public class GroupsComparator {

	public static class GroupComparatorAsc implements Comparator<Group> {
		public int compare(Group entryA, Group entryB) {
			String keyA = entryA.getName();
			String keyB = entryB.getName();
			return keyA.compareToIgnoreCase(keyB);
		}
	}
	
}
