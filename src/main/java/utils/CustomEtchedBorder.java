package utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

/**
 * An etched border drawn on the chosen sides only.
 */
public class CustomEtchedBorder extends EtchedBorder
{
	private final boolean	top, left, bottom, right;

	public CustomEtchedBorder(boolean top, boolean left, boolean bottom, boolean right)
	{
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		g.translate(x, y);
		// Each side is a dark line with a light line beside it.
		for(int i = 0; i < 2; i++)
		{
			g.setColor(i == 0 ? getShadowColor(c) : getHighlightColor(c));
			if(top) g.drawLine(0, i, w - 1, i);
			if(left) g.drawLine(i, 0, i, h - 1);
			if(bottom) g.drawLine(0, h - 2 + i, w - 1, h - 2 + i);
			if(right) g.drawLine(w - 2 + i, 0, w - 2 + i, h - 1);
		}
		g.translate(-x, -y);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets)
	{
		insets.set(top ? 2 : 0, left ? 2 : 0, bottom ? 2 : 0, right ? 2 : 0);
		return insets;
	}
}
