/*
 * Holds the comparator used to sort contacts by name.
 */
package com.zendavex.free.model;

import java.util.Comparator;

public class ContactsComparator {

	/**
	 * Orders by name ignoring case, so "beta" sorts before "Gamma".
	 */
	public static class ContactComparatorAsc implements Comparator<Contact> {

		public int compare(Contact entryA, Contact entryB) {
			String keyA = entryA.getName();
			String keyB = entryB.getName();

			// A null name on either side throws NullPointerException, and names that differ only
			// in case compare as 0.
			return keyA.compareToIgnoreCase(keyB);
		}
	}
}
