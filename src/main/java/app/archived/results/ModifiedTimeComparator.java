/*
 * Sorting comparator for FileRecord objects by modifiedTime, descending. The constructor argument
 * is ignored, and any other object type fails the cast.
 */
package app.archived.results;

import app.recover.item.FileRecord;

import java.util.Comparator;

// Orders records newest first
public class ModifiedTimeComparator implements Comparator {
	public ModifiedTimeComparator(RestoredFragment.LoadFilesTask loadTask) {}

	@Override
	public int compare(Object o1, Object o2) {
		FileRecord e1 = (FileRecord) o1;
		FileRecord e2 = (FileRecord) o2;
		long p1 = e1.modifiedTime;
		long p2 = e2.modifiedTime;
		// For example, times 200 and 100 give -1, so the record at 200 sorts first; equal times
		// give 0.
		return p1 > p2 ? -1 : (p1 < p2 ? 1 : 0);
	}
}
