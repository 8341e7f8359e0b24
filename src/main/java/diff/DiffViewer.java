/*
 * Shows two texts in side-by-side editable panes, compares them line by line with LineDiff, and
 * colours the result. Lines with no counterpart in the other text turn red, and the caret line
 * plus its mapped line in the other pane turn blue. The code shares the lineDiff mapping and the
 * selectedLine1/selectedLine2 indices; the styling methods do nothing until analyse has built
 * lineDiff, at startup or on the button. Caret listeners turn a caret offset into a line index,
 * look up the other side's line, and restyle both panes.
 */
package diff;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class DiffViewer extends JFrame {

    private final DefaultStyledDocument doc1 = new DefaultStyledDocument();
	private final JTextPane textPane1 = new JTextPane(doc1);

    private final DefaultStyledDocument doc2 = new DefaultStyledDocument();
	private final JTextPane textPane2 = new JTextPane(doc2);

	private final Style highlightStyle1;
	private final Style errorStyle1;

	private final Style highlightStyle2;
	private final Style errorStyle2;

    /**
     * Read-only and given the frame's background so it reads as a label; analyse writes the
     * comparison result into it.
     */
    private final JTextArea diffLabel = new JTextArea(1, 50);

    /**
     * Built by analyse and replaced on each run; while null, caret moves still update the selected
     * indices but nothing is coloured.
     */
    private LineDiff lineDiff;

    public DiffViewer(String text1, String text2, String name1, String name2, boolean exitOnClose) {

        super("Compare files");

        // Without this flag the frame keeps JFrame's default close operation, which hides the
        // window instead of ending the program.
        if(exitOnClose) {
            this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        }


        // A null text leaves its document empty; a failed insert is ignored.
        try {
            if(text1!=null) {
                doc1.insertString(0, text1, null);
            }
            if(text2!=null) {
                doc2.insertString(0, text2, null);
            }
        } catch (Exception e) {}

        JPanel ph1 = new JPanel(new BorderLayout(0, 0));
        ph1.add(new JScrollPane(textPane1), BorderLayout.CENTER);
        if(name1!=null) {
            JTextArea lbl1 = new JTextArea(name1, 2, 50);
            lbl1.setFont( UIManager.getFont("Button.font") );
            lbl1.setEditable(false);
            lbl1.setBackground(this.getBackground());
            lbl1.setBorder(new EmptyBorder(3, 5, 2, 2));
            ph1.add(lbl1, BorderLayout.NORTH);
        }

        JPanel ph2 = new JPanel(new BorderLayout(0, 0));
	    ph2.add(new JScrollPane(textPane2), BorderLayout.CENTER);
        if(name2!=null) {
            JTextArea lbl2 = new JTextArea(name2, 2, 50);
            lbl2.setFont( UIManager.getFont("Button.font") );
            lbl2.setEditable(false);
            lbl2.setBackground(this.getBackground());
            lbl2.setBorder(new EmptyBorder(3, 5, 2, 2));
            ph2.add(lbl2, BorderLayout.NORTH);
        }

		JSplitPane ph = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ph1, ph2);
        getContentPane().add(ph, BorderLayout.CENTER);
        // The 510-pixel divider splits the 1024-pixel-wide frame set below roughly in half.
        ph.setDividerLocation(510);
        ph.setOneTouchExpandable(true);

        diffLabel.setEditable(false);
        diffLabel.setBackground(this.getBackground());
        JButton btn = new JButton("Show differences");
        btn.setFocusPainted(false);
        JPanel btnPnl = new JPanel();
        btnPnl.add(btn);
        btnPnl.add(diffLabel);
        getContentPane().add(btnPnl, BorderLayout.NORTH);

		// Each press recompares the panes' current contents, so edits made in either pane are
		// taken into account.
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				analyse();
			}
		});

        // Each pane gets its own highlight and error styles derived from the default style, so
        // they differ from plain text only in their colours.
        Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        highlightStyle1 = textPane1.addStyle("highlight", defaultStyle);
		StyleConstants.setBackground(highlightStyle1, Color.blue);
		StyleConstants.setForeground(highlightStyle1, Color.white);

        errorStyle1 = textPane1.addStyle("error", defaultStyle);
        StyleConstants.setBackground(errorStyle1, Color.red);
        StyleConstants.setForeground(errorStyle1, Color.white);

        highlightStyle2 = textPane2.addStyle("highlight", defaultStyle);
        StyleConstants.setBackground(highlightStyle2, Color.blue);
        StyleConstants.setForeground(highlightStyle2, Color.white);

        errorStyle2 = textPane2.addStyle("error", defaultStyle);
        StyleConstants.setBackground(errorStyle2, Color.red);
        StyleConstants.setForeground(errorStyle2, Color.white);



        // The styles above must exist before these listeners and the analyse call at the end run,
        // because the styling methods read them.
        textPane2.addCaretListener(new CaretListener(){
            @Override
            public void caretUpdate(CaretEvent e) {
                Element root = doc2.getDefaultRootElement();
                // getElementIndex returns the index of the paragraph element holding the caret,
                // i.e. its zero-based line.
                selectedLine2 = root.getElementIndex(e.getDot()); // index at caret position
                if(lineDiff!=null)
                    selectedLine1 = lineDiff.getPosInS1ForS2Line(selectedLine2);

                try {
                    // Only the other pane scrolls, to bring the mapped line into view; if the line
                    // has no counterpart the mapped index is -1 and no line there turns blue.
                    performStylingOfDoc1(false, true);
                    performStylingOfDoc2(false, false);
                } catch (Exception ex) {}
            }
        });

        // Same as the listener above with the roles of the two panes swapped.
        textPane1.addCaretListener(new CaretListener(){
            @Override
            public void caretUpdate(CaretEvent e) {
                Element root = doc1.getDefaultRootElement();
                selectedLine1 = root.getElementIndex(e.getDot()); // index at caret position
                if(lineDiff!=null)
                    selectedLine2 = lineDiff.getPosInS2ForS1Line(selectedLine1);

                try {
                    performStylingOfDoc1(false,false);
                    performStylingOfDoc2(false,  true);
                } catch (Exception ex) {}
            }
        });


        System.out.println("View");
		this.setSize(1024,600);
        this.setLocationRelativeTo(null);
		this.setVisible(true);

		// The first comparison runs only when both texts were supplied; otherwise the panes stay
		// uncoloured until the button is pressed.
		if(text1!=null && text2!=null)
			analyse();
    }

    /**
     * Instance initializers run before the constructor body, so both start at -1 (no selection)
     * although declared below it.
     */
    int selectedLine1 = -1;
    int selectedLine2 = -1;

    /**
     * Strips all colouring from text 2 first, then repaints it from lineDiff and selectedLine2, so
     * repeated calls leave no stale colours.
     */
    private void performStylingOfDoc2(boolean showErrorLine, boolean scrollTo) {
        if(lineDiff==null)
            return;
        doc2.setCharacterAttributes(0, doc2.getLength(), doc2.getStyle(StyleContext.DEFAULT_STYLE), true); // clear text

        int firstErrLine = -1;
        for(int l=0;l<lineDiff.getS2Size();l++) {
            int posInText1 = lineDiff.getPosInS1ForS2Line(l);
            if (posInText1 < 0 && firstErrLine==-1)
                firstErrLine = l;
            // Blue wins over red here, but the showErrorLine step below runs afterwards and turns
            // the first unmatched line red again even if it is selected.
            if(l==selectedLine2) // overwrites error for selected line
                highlightLine(l, highlightStyle2, doc2, textPane2, scrollTo);
            else if (posInText1 < 0) // orig line has been deleted
                highlightLine(l, errorStyle2, doc2, textPane2, false);

        }

        if(showErrorLine) {
            if (firstErrLine >= 0)
                highlightLine(firstErrLine, errorStyle2, doc2, textPane2, showErrorLine);
        }

    }

    /**
     * The same procedure applied to text 1, using the text-1-to-text-2 mapping and selectedLine1.
     */
    private void performStylingOfDoc1(boolean showErrorLine, boolean scrollTo) {
        if(lineDiff==null)
            return;
        doc1.setCharacterAttributes(0, doc1.getLength(), doc1.getStyle(StyleContext.DEFAULT_STYLE), true); // clear text
        int firstErrLine = -1;
        for(int l=0;l<lineDiff.getS1Size();l++) {
            int posInText2 = lineDiff.getPosInS2ForS1Line(l);
            if (posInText2 < 0 && firstErrLine==-1)
                firstErrLine = l;

            if(l==selectedLine1) // overwrites error for selected line
                highlightLine(l, highlightStyle1, doc1, textPane1, scrollTo);

            else if (posInText2 < 0) // orig line has been deleted
                highlightLine(l, errorStyle1, doc1, textPane1,   false);

        }

        if(showErrorLine) {
            if (firstErrLine >= 0)
                highlightLine(firstErrLine, errorStyle1, doc1, textPane1, showErrorLine);
        }

    }

    private void analyse(){
        // The previous mapping is discarded; getText reads the panes as they are now.
        lineDiff = new LineDiff(textPane1.getText(), textPane2.getText());

        // These resets matter when the texts are identical, since the styling calls are then
        // skipped and earlier colours would otherwise remain.
        doc1.setCharacterAttributes(0, doc1.getLength(), doc1.getStyle(StyleContext.DEFAULT_STYLE), true); // clear text
        doc2.setCharacterAttributes(0, doc2.getLength(), doc2.getStyle(StyleContext.DEFAULT_STYLE), true); // clear text

        int editDist = lineDiff.getEditDistance();
		if(editDist==0)
			diffLabel.setText("Files are identical");
		else{
			diffLabel.setText("Line edit-distance = " + editDist);

			// Passing true for showErrorLine scrolls each pane to its first unmatched line rather
			// than to the selected line.
			performStylingOfDoc1(true, false);
            performStylingOfDoc2(true,  false);
		}
	}

	/**
	 * Negative indices, which mark lines without a counterpart, and indices past the last
	 * paragraph are ignored.
	 */
	private void highlightLine(int lineIdx, Style style, DefaultStyledDocument doc, JTextPane panel, boolean scrollTo) {
		if(lineIdx<0)
			return;

		try {
		    Element root = doc.getDefaultRootElement();
            if(lineIdx>=root.getElementCount())
                return;
		    Element line = root.getElement(lineIdx); // zero-based
            // The length spans the element's whole range including its line break, and
            // replace=true drops any earlier colour on that line.
            doc.setCharacterAttributes(line.getStartOffset(), line.getEndOffset()-line.getStartOffset(), 
                    style,  true);
			// modelToView gives the rectangle of the line's first character; position errors here
			// or above are swallowed.
			if(scrollTo)
				panel.scrollRectToVisible(panel.modelToView(line.getStartOffset()));
		} catch (Exception ex) {}
	}


    /**
     * Builds a hex dump of up to limit lines, 16 space-separated values per line, each line ending
     * in a newline; on a read error the stack trace is printed and the text built so far is
     * returned.
     */
    private static String readBinFile(File file, int limit){
        StringBuffer sb = new StringBuffer();
        FileInputStream fi = null;
        BufferedInputStream bi = null;
        try{
            fi = new java.io.FileInputStream(file);
            bi = new java.io.BufferedInputStream(fi);
            int len = -1;
            byte[] block = new byte[1024];
            int cnt = 0;
            int lines = 0;
            while((len=bi.read(block))!=-1) {
                for(int i=0; i<len; i++) {
                    // Each signed byte b is written as 128 minus b, e.g. byte 16 gives 112, shown
                    // as "70".
                    sb.append(toHex(128-block[i]));
                    cnt++;
                    if(cnt%16==0) {
                        sb.append("\n");
                        lines++;
                        // Checked only after a newline, so a limit of 0 or 1 still returns one
                        // full line, and a limit of 3 returns after 48 bytes.
                        if(lines>=limit){
                            bi.close();
                            fi.close();
                            return sb.toString();
                        }
                    }
                    else
                        sb.append(" ");
                }
            }
            bi.close();
            fi.close();

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return sb.toString();
    }


    public static String toHex(int n) {

        String s = Integer.toHexString(n);

        // Integer.toHexString does not pad, so single digits get a leading zero, e.g. 10 becomes
        // "0a".
        if (s.length() < 2)

            s = '0' + s;

        return s;

    }

    public static void main(String[] args) throws Exception {
        // With exactly two arguments both files are read whole, decoded with the platform default
        // charset, and their paths double as pane titles; any other count yields four nulls,
        // giving empty untitled panes and no first comparison.
        final String[] t = args.length==2 ? new String[] { new String(Files.readAllBytes(Paths.get(args[0]))), new String(Files.readAllBytes(Paths.get(args[1]))), args[0], args[1] } : new String[4];
        // The frame is built on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new DiffViewer(t[0], t[1], t[2], t[3], true);
            }
        });
    }

}
