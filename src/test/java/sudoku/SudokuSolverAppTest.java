package sudoku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import utils.SwingTestUtils;

/** "Solve one step forward" on the demo grid. */
class SudokuSolverAppTest
{
	@AfterEach
	void tearDown()
	{
		SwingTestUtils.disposeAll();
	}

	@Test
	void oneStepFillsSingleCandidatesAndMarksCellsWithoutCandidatesRed()
	{
		SudokuSolverApp[] app = new SudokuSolverApp[1];
		SwingTestUtils.onEdt(() -> app[0] = new SudokuSolverApp(false));
		JTable t = SwingTestUtils.find(app[0].getContentPane(), JTable.class, x -> true);
		SwingTestUtils.onEdt(() -> SwingTestUtils.button(app[0], "Solve one step forward").doClick());
		// One pass in row order: a value found counts for the cells after it.
		String expected = "084321670 502476089 306859124 001080500 607210938 059637412 060590041 020168703 190740800 ";
		StringBuilder grid = new StringBuilder();
		for(int y = 0; y < 9; y++)
		{
			for(int x = 0; x < 9; x++)
				grid.append(t.getValueAt(y, x).equals("") ? "0" : t.getValueAt(y, x));
			grid.append(' ');
		}
		assertEquals(expected, grid.toString());

		// The cell (0,1) had 8 as its only candidate: with 8 typed beside it, none is left.
		Color[] colors = new Color[2];
		SwingTestUtils.onEdt(() -> {
			t.setValueAt("", 0, 1);
			t.setValueAt("8", 0, 0);
			SwingTestUtils.button(app[0], "Solve one step forward").doClick();
			colors[0] = t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1).getBackground();
			colors[1] = t.prepareRenderer(t.getCellRenderer(0, 2), 0, 2).getBackground();
		});
		assertEquals(Color.red, colors[0]);
		assertNotEquals(Color.red, colors[1]);
		assertEquals("", t.getValueAt(0, 1));
	}
}
