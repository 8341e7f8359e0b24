/*
 * Draws a square icon: a folder or sheet polygon filled white, red, green or half red and half
 * green, outlined in dark grey, optionally with a centred letter and a red cross. The setters only
 * store state, so the owner must repaint after changing them.
 */
package utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A file or folder shape filled with a colour, with an optional letter and a cross for deletion.
 */
public class FileIcon implements Icon
{
	public enum IconColor
	{
		White, Red, Green, RedGreen
	}

	private static final Color	RED		= new Color(240, 90, 90);
	private static final Color	GREEN	= new Color(90, 200, 90);

	private final boolean				folder;
	private final int						size;
	private IconColor						type		= IconColor.White;
	private String							letter	= "";
	private boolean							delete	= false;

	public FileIcon(boolean folder, int size)
	{
		this.folder = folder;
		this.size = size;
	}

	public void setType(IconColor type)
	{
		this.type = type;
	}

	/** "" draws no letter. */
	public void setLetter(String letter)
	{
		this.letter = letter;
	}

	public void setDelete(boolean delete)
	{
		this.delete = delete;
	}

	public int getIconWidth()
	{
		return size;
	}

	public int getIconHeight()
	{
		return size;
	}

	public void paintIcon(Component c, Graphics g0, int x, int y)
	{
		Graphics2D g = (Graphics2D)g0.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.translate(x, y);
		// s is the last pixel index, so every vertex stays inside size by size; for size 16, s is
		// 15.
		int s = size - 1;
		Polygon shape;
		if(folder)
		{
			// a tab on the top left, then the body
			int[] px = { 0, s * 2 / 5, s / 2, s, s, 0 };
			int[] py = { s / 6, s / 6, s / 3, s / 3, s * 5 / 6, s * 5 / 6 };
			shape = new Polygon(px, py, px.length);
		}
		else
		{
			// a sheet with its top right corner folded
			int l = s / 8, r = s * 7 / 8, f = s / 4;
			int[] px = { l, r - f, r, r, l };
			int[] py = { 0, 0, f, s, s };
			shape = new Polygon(px, py, px.length);
		}
		if(type == IconColor.RedGreen)
		{
			g.setColor(RED);
			// The same shape is filled twice through two clips; for an odd size the right half,
			// size - size/2, is the wider.
			g.setClip(0, 0, size / 2, size);
			g.fill(shape);
			g.setColor(GREEN);
			g.setClip(size / 2, 0, size - size / 2, size);
			g.fill(shape);
			// Clearing the clip lets the outline, letter and cross below cover the whole icon.
			g.setClip(null);
		}
		else
		{
			g.setColor(type == IconColor.Red ? RED : type == IconColor.Green ? GREEN : Color.white);
			g.fill(shape);
		}
		g.setColor(Color.darkGray);
		g.draw(shape);

		if(letter.length() > 0)
		{
			// The font is three fifths of the icon size, never below 6 points.
			g.setFont(new Font("Dialog", Font.BOLD, Math.max(size * 3 / 5, 6)));
			FontMetrics fm = g.getFontMetrics();
			g.setColor(Color.black);
			// Centred horizontally by the string width and vertically by placing the middle of
			// ascent minus descent on the icon's middle.
			g.drawString(letter, (size - fm.stringWidth(letter)) / 2, (size + fm.getAscent() - fm.getDescent()) / 2);
		}
		if(delete)
		{
			g.setColor(Color.red.darker());
			g.setStroke(new BasicStroke(Math.max(size / 8f, 1.5f)));
			g.drawLine(1, 1, s - 1, s - 1);
			g.drawLine(s - 1, 1, 1, s - 1);
		}
		// The graphics is a copy, so disposing it keeps the translation, hints and stroke off the
		// caller's graphics.
		g.dispose();
	}
}
