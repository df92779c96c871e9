/*
 * Holds one notification's title, its text lines in the order they were added, and a flag
 * recording which action-list type the parser found. getLines returns the live list itself, so
 * changes made by callers show up in this object.
 */
package com.zendavex.free.notifications;

import java.util.ArrayList;
import java.util.List;

public class ParsedNotification {
	
	private String title;
	
	private List<String> lines = new ArrayList<String>(10);
	
	private boolean isNotificationOfType2;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getLines() {
		return lines;
	}

	public void addLine(String line) {
		this.lines.add(line);
	}

	@Override
	public String toString() {
		return "ParsedNotification [title=" + title + ", lines=" + lines
				+ "]";
	}

	public boolean isNotificationOfType2() {
		return isNotificationOfType2;
	}

	public void setIsNotificationOfType2(boolean isNotificationOfType2) {
		this.isNotificationOfType2 = isNotificationOfType2;
	}
}
