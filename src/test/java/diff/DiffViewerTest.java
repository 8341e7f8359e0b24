/*
 * Drives the DiffViewer window, either opening two files from main or using text typed into its
 * panes. It waits for the result text area to show the expected message. It then reads each line's
 * background from the styled documents to check which lines are marked red and which line turns
 * blue when the caret moves in the other pane.
 */
package diff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.SwingTestUtils;

class DiffViewerTest
{
	@TempDir
	Path dir;

	@AfterEach
	void tearDown()
	{
		SwingTestUtils.disposeAll();
	}

	/** Waits for the result label to read the given text. */
	private static void waitLabel(JFrame f, String text)
	{
		// Polls because the result appears after the comparison runs. It matches any JTextArea
		// whose whole text equals the given string.
		SwingTestUtils.waitFor(() -> SwingTestUtils.find(f, JTextArea.class, a -> text.equals(a.getText())) != null, 20000, text);
	}

	/** The background of the given line. */
	private static Color background(JTextPane p, int line)
	{
		// The array carries the colour out of the event-thread lambda. The colour is the
		// background of the character element at the start of the line.
		Color[] c = new Color[1];
		SwingTestUtils.onEdt(() -> {
			Element e = p.getStyledDocument().getDefaultRootElement().getElement(line);
			c[0] = StyleConstants.getBackground(p.getStyledDocument().getCharacterElement(e.getStartOffset()).getAttributes());
		});
		return c[0];
	}

	@Test
	void filesDifferingInOneLineShowDistanceRedLineAndMappedCaret() throws Exception
	{
		Path a = Files.writeString(dir.resolve("a.txt"), "alpha\nbeta\ngamma\n");
		Path b = Files.writeString(dir.resolve("b.txt"), "alpha\nBETA\ngamma\n");
		DiffViewer.main(new String[] { a.toString(), b.toString() });
		JFrame f = (JFrame) SwingTestUtils.waitForWindow("Compare files", 20000);
		waitLabel(f, "Line edit-distance = 1");
		JTextPane p1 = SwingTestUtils.find(f, JTextPane.class, p -> true);
		// The second pane is the first JTextPane found that is not p1, so depth-first order
		// decides which pane is which.
		JTextPane p2 = SwingTestUtils.find(f, JTextPane.class, p -> p != p1);
		for (int l = 0; l < 3; l++)
		{
			assertEquals(l == 1, Color.red.equals(background(p1, l)));
			assertEquals(l == 1, Color.red.equals(background(p2, l)));
		}
		// The caret on line 3 of the right pane paints its counterpart in the left pane blue.
		SwingTestUtils.onEdt(() -> p2.setCaretPosition(13));
		assertEquals(Color.blue, background(p1, 2));

		// Made equal in the pane and compared again: identical, and no red line is left.
		SwingTestUtils.onEdt(() -> p2.setText("alpha\nbeta\ngamma\n"));
		SwingTestUtils.clickLater(f, "Show differences");
		waitLabel(f, "Files are identical");
		assertNotEquals(Color.red, background(p1, 1));
	}

	@Test
	void emptyFirstTextAgainstTwoLinesGivesDistanceTwo() throws Exception
	{
		DiffViewer.main(new String[0]);
		JFrame f = (JFrame) SwingTestUtils.waitForWindow("Compare files", 20000);
		JTextPane p1 = SwingTestUtils.find(f, JTextPane.class, p -> true);
		SwingTestUtils.onEdt(() -> SwingTestUtils.find(f, JTextPane.class, p -> p != p1).setText("one\ntwo\n"));
		SwingTestUtils.clickLater(f, "Show differences");
		// Against an empty left text, each of the two lines counts as one edit, so the distance is
		// 2.
		waitLabel(f, "Line edit-distance = 2");
	}
}
