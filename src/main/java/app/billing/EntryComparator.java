/*
 * Orders FileEntry objects by the key chosen with order: 0 sorts newest modifiedTime first, 1
 * largest size first, and 2, 3 and 4 sort by file name, parent name and extension, ascending and
 * ignoring case. Orders 1 to 4 break ties newest first, and any order outside 0 to 4 sorts like
 * order 0. Name order calls updateLabel on both entries before it reads fileName, so each
 * comparison refreshes the labels as a side effect.
 */
package app.billing;

import app.prefs.Prefs;
import app.recover.item.FileEntry;

import java.util.Comparator;

public final class EntryComparator implements Comparator {
	public final int order;
	public final Prefs settings;

	public EntryComparator(int order, Prefs settings) {
		this.order = order;
		this.settings = settings;
	}

	@Override
	public int compare(Object o1, Object o2) {
		FileEntry item1 = (FileEntry) o1;
		FileEntry item2 = (FileEntry) o2;
		switch (order) {
			case 0: {
				if (item1.modifiedTime > item2.modifiedTime) return -1;
				if (item1.modifiedTime < item2.modifiedTime) return 1;
				return 0;
			}
			// Example: sizes 10 and 10 with times 5 and 9 tie on size, so item1 gets 1 and the
			// entry modified at 9 sorts first.
			case 1: {
				if (item1.size > item2.size) return -1;
				if (item1.size < item2.size) return 1;
				if (item1.modifiedTime > item2.modifiedTime) return -1;
				if (item1.modifiedTime < item2.modifiedTime) return 1;
				return 0;
			}
			case 2: {
				item1.updateLabel(settings);
				String name1 = item1.fileName;
				item2.updateLabel(settings);
				// Because case is ignored, "b.txt" and "B.txt" compare equal and fall through to
				// the time tie-break.
				int compare = name1.compareToIgnoreCase(item2.fileName);
				if (compare == 0) {
					if (item1.modifiedTime > item2.modifiedTime) return -1;
					if (item1.modifiedTime < item2.modifiedTime) return 1;
				}
				return compare;
			}
			case 3: {
				int compare = item1.getParentName(settings).compareToIgnoreCase(
						item2.getParentName(settings));
				if (compare == 0) {
					if (item1.modifiedTime > item2.modifiedTime) return -1;
					if (item1.modifiedTime < item2.modifiedTime) return 1;
				}
				return compare;
			}
			case 4: {
				int compare = item1.extension.compareToIgnoreCase(item2.extension);
				if (compare == 0) {
					if (item1.modifiedTime > item2.modifiedTime) return -1;
					if (item1.modifiedTime < item2.modifiedTime) return 1;
				}
				return compare;
			}
		}

		if (item1.modifiedTime > item2.modifiedTime) return -1;
		if (item1.modifiedTime < item2.modifiedTime) return 1;
		return 0;
	}
}
