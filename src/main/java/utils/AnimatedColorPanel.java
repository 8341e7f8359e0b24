package utils;

import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A panel whose background moves slowly through pale colours while the animation is active.
 */
public class AnimatedColorPanel extends JPanel
{
	private final Timer	timer;
	private Color				normal	= null;
	private float				hue			= 0f;

	public AnimatedColorPanel(LayoutManager layout, long periodMillis)
	{
		super(layout);
		timer = new Timer((int)periodMillis, new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				hue = (hue + 0.01f) % 1f;
				setBackground(Color.getHSBColor(hue, 0.25f, 1f));
			}
		});
	}

	/**
	 * false stops the animation and gives the panel back the background it had before.
	 */
	public void activateAnimation(boolean activate)
	{
		if(activate && !timer.isRunning())
		{
			normal = getBackground();
			timer.start();
		}
		else if(!activate && timer.isRunning())
		{
			timer.stop();
			setBackground(normal);
		}
	}
}
