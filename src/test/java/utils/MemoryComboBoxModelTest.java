/*
 * Stores two history entries in AppProperties under key "h" and checks that a fresh model loads
 * them back with the newest first.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The history model, one of the public helpers in utils. */
class MemoryComboBoxModelTest
{
	@Test
	void storedHistoryLoadsBackInTheSameOrder()
	{
		MemoryComboBoxModel m = new MemoryComboBoxModel();
		m.addEntry("old");
		m.addEntry("new");
		AppProperties p = new AppProperties();
		m.store(p, "h");
		MemoryComboBoxModel loaded = new MemoryComboBoxModel();
		loaded.load(p, "h");
		// "new" was added last and comes back at index 0.
		assertEquals("new", loaded.getElementAt(0));
		assertEquals("old", loaded.getElementAt(1));
	}
}
