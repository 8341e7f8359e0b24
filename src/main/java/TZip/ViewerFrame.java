/*
 * Non-modal dialog that previews one entry of a zip archive, switching with a CardLayout between
 * an image card and a text card. setEntryToView stores the entry and archive and calls update,
 * which first tries to decode the entry as an image and otherwise shows it as plain text, as HTML,
 * or as a numeric byte dump when "Binary content" is ticked. The search field and the search
 * method share searchPos, highlightStart and oldSearch with searchNext, which highlights one match
 * at a time and walks forward through the text. Window size and position are restored from, and
 * saved to, the AppProperties given at construction.
 */
package TZip;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import utils.AppProperties;
import utils.Utils;

public final class ViewerFrame extends JDialog{
	private static final String	title				= "";

	private final JTextPane			textPane		= new JTextPane();
	private final JScrollPane		textScrollPane	= new JScrollPane(textPane);

	private final CardLayout		cardLayout	= new CardLayout();

	private final JLabel				imageLabel	= new JLabel();
	private final JCheckBox			binaryCB		= new JCheckBox("Binary content");
	private final JTextField		searchTF		= new JTextField(10);

	private final JPanel				imagePanel	= new JPanel(new BorderLayout());
	private final JPanel				textPanel	= new JPanel(new BorderLayout());

	final static String				IMAGE			= "Image";
	final static String				TEXT			= "Text";

	private ZipEntry					ze;
	private ZipFile					zipFile;

	/**
	 * Derived from the default style, with white text on a blue background; only the current match
	 * carries it.
	 */
	private final Style				highlightStyle;

	public ViewerFrame(JFrame parent, final AppProperties props)
	{
		super(parent, title, false);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		getContentPane().setLayout(cardLayout);

		imagePanel.add(new JScrollPane(imageLabel), BorderLayout.CENTER);
		getContentPane().add(imagePanel, IMAGE);
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);

		getContentPane().add(textPanel, TEXT);
		textPanel.add(textScrollPane, BorderLayout.CENTER);

		textPane.setEditable(false);
		textPane.setFont(new Font("DialogInput", Font.PLAIN, 12));

		Style def = StyleContext.getDefaultStyleContext().getStyle("default");
		highlightStyle = textPane.addStyle("highlight", def);
		StyleConstants.setBackground(highlightStyle, Color.blue);
		StyleConstants.setForeground(highlightStyle, Color.white);

		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		textPanel.add(toolBar, BorderLayout.NORTH);
		toolBar.add(new JLabel("Search: "));
		toolBar.add(searchTF);
		toolBar.add(binaryCB);

		binaryCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae)
			{
				update();
			}
		});

		searchTF.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae)
			{
				searchNext();
			}
		});

		// Any key other than Enter restarts the search from the top, so the highlight follows the
		// text as it is typed; Enter is left to the action listener, which moves on to the next
		// match.
		searchTF.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent keyEvent)
			{
				if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
					return;

				searchPos = -1;
				searchNext();
			}
		});

		// props is dereferenced here and in the close handlers, so a null props fails at
		// construction.
		props.setComponentSizeAndLocation("ViewerFrame", this, 400, 500, 300, 500);

		// Both the closing and the closed event save the bounds under the same key.
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosed(WindowEvent event)
			{
				props.saveComponentSizeAndLocation("ViewerFrame", ViewerFrame.this);
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				props.saveComponentSizeAndLocation("ViewerFrame", ViewerFrame.this);
			};
		});
	}

	/**
	 * Selecting the same entry of the same archive again, compared by reference, does nothing, so
	 * the content is not reloaded and the search position is kept.
	 */
	public final void setEntryToView(ZipEntry ze_, ZipFile z_)
	{
		if((ze_ == ze) && (z_ == zipFile))
			return;
		this.ze = ze_;
		this.zipFile = z_;
		update();
	}
	
	/**
	 * Returns whether a match was found. Example: after "ab" matched at 10, searching "abc" sets
	 * searchPos to 9, so searchNext tries from index 10 again.
	 */
	public final boolean search(String s)
	{
		searchTF.setText(s);
		// Extending the previous text, e.g. "ab" after "a", continues from the current match, the
		// same text goes to the next match; any other text restarts at 0.
		if(!s.startsWith(oldSearch))
			searchPos = -1;
		else if(!s.equals(oldSearch))
			searchPos--; // the longer text is tried at the current match first
		oldSearch = s;
		return searchNext();
	}

	/**
	 * Index of the current match in the document text, or -1 when there is none; searchNext starts
	 * at searchPos + 1, so -1 means from the start.
	 */
	private int		searchPos			= -1;
	/**
	 * The range painted with highlightStyle, kept so it can be reset to the default style before
	 * the next match is painted; -1 when nothing is highlighted.
	 */
	private int		highlightStart	= -1;
	private int		highlightLength= -1;
	private String	oldSearch		= "";

	private final boolean searchNext()
	{
		searchTF.setBackground(UIManager.getColor("TextField.background"));
		// A document without styles cannot carry the highlight, so the search reports no match.
		if(!(textPane.getDocument() instanceof StyledDocument))
			return false;
		StyledDocument doc = (StyledDocument)textPane.getDocument();
		String txt = "";
		try{
			txt = doc.getText(0, doc.getLength());
		}catch(Exception e){ /* should not happen */}

		// When no further match exists searchPos becomes -1, so the following call wraps to the
		// top of the text.
		searchPos = txt.indexOf(searchTF.getText(), searchPos + 1);

		// The old range is reset by replacing its attributes with the default style, which removes
		// the blue before the new match is painted.
		if(highlightStart >= 0)
		{
			doc.setCharacterAttributes(highlightStart, highlightLength, textPane.getStyle("default"), true);
			highlightStart = -1;
		}

		if(searchPos >= 0)
		{
			highlightStart = searchPos;
			highlightLength = searchTF.getText().length();
			doc.setCharacterAttributes(highlightStart, highlightLength, highlightStyle, false);
			// Moving the caret scrolls the match into view.
			textPane.setCaretPosition(highlightStart);
			return true;
		}else
		{
			// A red field means no match; every search first restores the normal background.
			searchTF.setBackground(Color.red);
		}
		return false;
	}

	public final void update()
	{
		// Clearing the icon and installing a fresh, empty kit removes the previous entry's content
		// before anything new is loaded.
		imageLabel.setIcon(null);
		textPane.setEditorKit(new StyledEditorKit()); // empty, with no HTML attributes for the next kit
		searchPos = highlightStart = -1; // new content: the next search starts at its top

		// Showing a new entry also brings the dialog back if it was hidden.
		if(!isVisible())
			setVisible(true);

		if(ze == null)
			return;

		setTitle(ze.getName());
		if(ze.isDirectory())
		{
			textPane.setEditorKit(new StyledEditorKit());
			textPane.setText(ze.getName() + " is a directory.");
			return;
		}

		// Every entry is first tried as an image; any exception while decoding or showing it falls
		// through to the text attempt, which opens the entry a second time.
		try(InputStream imageStream = zipFile.getInputStream(ze)){
			BufferedImage img = ImageIO.read(imageStream);
			imageLabel.setIcon(new ImageIcon(img));
			cardLayout.show(getContentPane(), IMAGE);
			return;
		}catch(Exception e)
		{
			// not an image: shown as text below
		}

		try{
			// The whole entry is read into memory.
			final byte[] content = Utils.getFullContent(zipFile.getInputStream(ze));

			if(binaryCB.isSelected())
			{
				final String s = getStringInHexFormat(content);
				textPane.setEditorKit(new StyledEditorKit());
				textPane.setText(s);
			}else
			{
				// Decoded with the platform default charset.
				final String s = new String(content);
				// HTML rendering is chosen only when "<html>", in any case, lies within the first
				// 100 characters.
				if(indexOfIgnoreCase(s, "<html>", 100) >= 0)
				{
					textPane.setEditorKit(new HTMLEditorKit());
				}else
				{
					textPane.setEditorKit(new StyledEditorKit());
				}
				textPane.setText(s);
			}
			textPane.setCaretPosition(0);
			cardLayout.show(getContentPane(), TEXT);
			return;
		}catch(Exception e)
		{
			// On a read failure the message is shown on the text card.
			textPane.setEditorKit(new StyledEditorKit());
			textPane.setText("ERROR: " + e.getMessage());
			cardLayout.show(getContentPane(), TEXT);
			e.printStackTrace();
		}
	}

	/**
	 * Builds a dump of 16 bytes per row, with rows separated by CRLF. Each byte is written as its
	 * unsigned decimal value in three right-aligned characters plus a space, with four extra
	 * spaces after the eighth; a short last row is padded with blanks so the text column lines up.
	 * Two tabs and a space then precede the row's bytes as text in two halves of eight, with CR,
	 * LF and tab written as \r, \n and \t. Example: bytes 72 105 give " 72 105 " followed by
	 * padding, then "Hi".
	 */
	public final static String getStringInHexFormat(byte[] b)
	{
		final StringBuffer s = new StringBuffer();
		for(int baseOffset = 0; baseOffset < b.length; baseOffset += 16)
		{
			if(baseOffset > 0)
				s.append("\r\n");
			final int start = baseOffset;
			final int end = Math.min(baseOffset + 16, b.length);
			for(int i = start; i < start + 16; i++)
			{
				if(i < end)
				{
					s.append(toPaddedDecimal(b[i]));
				}else
				{
					s.append("   ");
				}
				s.append(" ");
				if(i == start + 7)
					s.append("    ");
			}
			byte[] out = new byte[end - start];
			System.arraycopy(b, start, out, 0, end - start);

			// Each half is decoded separately with the default charset, so a multi-byte character
			// split across halves or rows is not rebuilt.
			final String s1 = new String(out, 0, Math.min(8, out.length)).replace("\r", "\\r")
																																		.replace("\n", "\\n")
																																		.replace("\t", "\\t");
			s.append("\t\t " + s1);

			if(out.length > 8)
			{
				final String s2 = new String(out, 8, Math.min(8, out.length - 8)).replace("\r", "\\r")
																																							.replace("\n", "\\n")
																																							.replace("\t",
																																												"\\t");
				s.append(s2);
			}
		}
		return s.toString();
	}

	/**
	 * Always three characters: byte -2 becomes "254", and byte 7 becomes "  7".
	 */
	public static final String toPaddedDecimal(byte b)
	{
		int i = b;
		if(i < 0)
			i = 256 + i;
		StringBuffer c = new StringBuffer();
		if(i < 100)
			c.append(" ");
		if(i < 10)
			c.append(" ");
		c.append(i);
		return c.toString();
	}

	/**
	 * Looks for the first location of the search string in text, ignoring case.
	 * Only the first characters of text, up to the given limit, are searched.
	 * 
	 * @param text
	 *          The string to be searched
	 * @param search
	 *          The string being searched for
	 * @param limit
	 *          The number of leading characters of text that are searched
	 * @return The index of the first occurrence of search in text, or -1
	 */
	public static final int indexOfIgnoreCase(String text, String search, int limit)
	{
		// A null text or search string throws NullPointerException rather than returning -1.
		if((text == null) || (search == null))
		{
			throw new NullPointerException();
		}
		// This length check uses the full text, before it is cut down to limit.
		if(search.length() > text.length())
		{
			return -1;
		}
		// A match must fit entirely inside the first limit characters; with limit 100, a
		// 6-character match beginning at index 95 is not found.
		if(text.length() > limit)
		{
			text = text.substring(0, limit);
		}
		return text.toLowerCase().indexOf(search.toLowerCase());
	}
}
