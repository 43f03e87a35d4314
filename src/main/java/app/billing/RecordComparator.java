/*
 * Orders FileItem objects with the same five keys and tie-breaks as EntryComparator, except that
 * name, parent and extension come from getters that take settings. Order 0 sorts newest first and
 * order 1 largest first; orders 2 to 4 are case-insensitive and ascending, with newest first on
 * ties.
 */
package app.billing;

import app.prefs.Prefs;
import app.recover.item.FileItem;

import java.util.Comparator;

public final class RecordComparator implements Comparator {
	public final int order;
	public final Prefs settings;

	public RecordComparator(int order, Prefs settings) {
		this.order = order;
		this.settings = settings;
	}

	@Override
	public int compare(Object o1, Object o2) {
		FileItem item1 = (FileItem) o1;
		FileItem item2 = (FileItem) o2;
		switch (order) {
			case 0: {
				if (item1.modifiedTime > item2.modifiedTime) return -1;
				if (item1.modifiedTime < item2.modifiedTime) return 1;
				return 0;
			}
			case 1: {
				if (item1.size > item2.size) return -1;
				if (item1.size < item2.size) return 1;
				if (item1.modifiedTime > item2.modifiedTime) return -1;
				if (item1.modifiedTime < item2.modifiedTime) return 1;
				return 0;
			}
			case 2: {
				// Example: "a" and "B" give a negative result ignoring case, so "a" sorts first
				// whatever the times are.
				int compare = item1.getFileName(settings).compareToIgnoreCase(
						item2.getFileName(settings));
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
				int compare = item1.getExtension(settings).compareToIgnoreCase(
						item2.getExtension(settings));
				if (compare == 0) {
					if (item1.modifiedTime > item2.modifiedTime) return -1;
					if (item1.modifiedTime < item2.modifiedTime) return 1;
				}
				return compare;
			}
		}

		// Only an order outside 0 to 4 reaches this point; order 7, for example, sorts like order
		// 0.
		if (item1.modifiedTime > item2.modifiedTime) return -1;
		if (item1.modifiedTime < item2.modifiedTime) return 1;
		return 0;
	}
}
