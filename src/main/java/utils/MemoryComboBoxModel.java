package utils;

import javax.swing.DefaultComboBoxModel;

public class MemoryComboBoxModel extends DefaultComboBoxModel {

	int maxEntries = 5;

	public MemoryComboBoxModel () {}

	/**
	 * New entries go to index 0; a duplicate is ignored, not moved to the front.
	 */
	public void addEntry (String newEntry) {
		if (!hasEntry (newEntry))
			insertElementAt (newEntry, 0);
		while (getSize() > maxEntries)
			removeElementAt (getSize() - 1);	// drop the oldest entries
	}

	public boolean hasEntry (String entry) {
		return getIndexOf (entry) >= 0;
	}

	public void store (AppProperties prop, String key) {
		prop.setInteger (key + "_size", getSize()); 
		for (int i=0; i < getSize(); i++) {
			prop.setProperty (key + "_elt" + i, "" + getElementAt(i));
		}
	}

	public void load (AppProperties prop, String key) {
		int nb = Math.min (maxEntries, prop.getInteger(key + "_size", 0));
		for (int i=nb-1; i >= 0 ; i--) {
			// Each entry is inserted at the front, so the last is read first and elt0 ends up
			// first; missing keys read as "??".
			addEntry (prop.getProperty (key + "_elt" + i, "??"));
		}
	}

};
