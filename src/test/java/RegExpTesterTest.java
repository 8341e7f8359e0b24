import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import utils.SwingTestUtils;

/** The regular-expression tester. */
class RegExpTesterTest
{
	@AfterEach
	void tearDown()
	{
		SwingTestUtils.disposeAll();
	}

	/** Types the pattern and presses Enter. */
	static void search(JTextField regex, String pattern)
	{
		SwingTestUtils.onEdt(() -> {
			regex.setText(pattern);
			regex.postActionEvent();
		});
	}

	@Test
	void matchesAreListedAsTokensAndABadPatternShowsItsError()
	{
		RegExpTester.main(new String[0]);
		final Window w = SwingTestUtils.waitForWindow("RegExpTest", 20000);
		final JTextArea tokens = SwingTestUtils.find(w, JTextArea.class, x -> true);
		final JTextField regex = SwingTestUtils.find(w, JTextField.class, x -> true);
		final JLabel error = SwingTestUtils.find(w, JLabel.class, x -> Color.red.equals(x.getForeground()));
		SwingTestUtils.waitFor(() -> tokens.getText().equals("Tokens:\n\nsomeone.somewhere@here.org"), 20000, "the default pattern's match");

		search(regex, "a+b");
		SwingTestUtils.onEdt(() -> assertEquals("Tokens:\n\naaaaab\naaab\naab\nab", tokens.getText()));

		// an empty match is listed once, the next search starting past it
		search(regex, "(?=ab)");
		SwingTestUtils.onEdt(() -> assertEquals("Tokens:\n\n\n\n\n", tokens.getText()));

		// A pattern that also matches empty, up to the end of the text, is no error.
		search(regex, "b*$");
		SwingTestUtils.onEdt(() -> assertEquals("", error.getText()));

		search(regex, "(a");
		SwingTestUtils.onEdt(() -> assertTrue(error.getText().startsWith("Unclosed group"), error.getText()));
	}
}
