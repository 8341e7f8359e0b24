package utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds the program's windows and components and drives them on the event thread.
 */
public final class SwingTestUtils
{
	private SwingTestUtils()
	{}

	/** Waits until the condition holds, failing after the timeout. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis, String what)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while(!condition.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			try { Thread.sleep(50); } catch(InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** The title of a dialog or frame, else null. */
	public static String titleOf(Window w)
	{
		if(w instanceof JDialog) return ((JDialog) w).getTitle();
		if(w instanceof JFrame) return ((JFrame) w).getTitle();
		return null;
	}

	/** The first showing window whose title contains the text, or null. */
	public static Window findWindow(String titlePart)
	{
		for(Window w : Window.getWindows())
		{
			String t = titleOf(w);
			if(w.isShowing() && t != null && t.contains(titlePart))
				return w;
		}
		return null;
	}

	/** Waits for a showing window whose title contains the text. */
	public static Window waitForWindow(String titlePart, long timeoutMillis)
	{
		Window[] found = new Window[1];
		waitFor(() -> (found[0] = findWindow(titlePart)) != null, timeoutMillis, "window " + titlePart);
		return found[0];
	}

	/** The first component below root, depth first, of that type that passes the test, or null. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
	{
		for(Component c : root.getComponents())
		{
			if(type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if(c instanceof Container)
			{
				T t = find((Container) c, type, test);
				if(t != null)
					return t;
			}
		}
		return null;
	}

	/** The button whose text contains the given text; fails when there is none. */
	public static AbstractButton button(Container root, String textPart)
	{
		AbstractButton b = find(root, AbstractButton.class, x -> x.getText() != null && x.getText().contains(textPart));
		if(b == null)
			throw new AssertionError("No button " + textPart);
		return b;
	}

	/** Clicks the button later on the event thread, so that a modal dialog it opens doesn't block the test. */
	public static void clickLater(Container root, String textPart)
	{
		AbstractButton b = button(root, textPart);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Runs the code on the event thread and waits for it. */
	public static void onEdt(Runnable r)
	{
		try
		{
			if(SwingUtilities.isEventDispatchThread()) r.run();
			else SwingUtilities.invokeAndWait(r);
		}
		catch(Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Disposes every window left open. */
	public static void disposeAll()
	{
		onEdt(() -> { for(Window w : Window.getWindows()) w.dispose(); });
	}
}
