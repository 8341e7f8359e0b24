/*
 * Interactive regular expression tester: a fixed sample text sits in a styled document, and each
 * time Enter is pressed in the regex field every match is highlighted in orange and listed in the
 * right-hand pane. search compiles the pattern against the document's current text, resets all
 * styling, then walks matches from left to right, applying the "highlight" style to each range.
 * The two styles are created once in the constructor, and the first search is queued with
 * invokeLater so it runs after construction has finished.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Example to test Regular Expressions.
 */

public final class RegExpTester extends JFrame
{
        private final JTextPane textPane = new JTextPane();
        /**
         * Initial pattern, matched as soon as the window opens.
         */
        private final JTextField textField = new JTextField("\\S+@\\S+", 12);
        private final JLabel errorLabel = new JLabel();
        private final JTextArea tokenArea = new JTextArea();
        /**
         * Single document shared by the text pane, the highlighting and getText, so match offsets
         * in the string line up with document offsets.
         */
        private final DefaultStyledDocument doc = new DefaultStyledDocument();

        public RegExpTester()
        {
                super("RegExpTest");

                setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                getContentPane().setLayout(new BorderLayout());

                final JSplitPane jsplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(textPane), new JScrollPane(tokenArea));
                jsplit.setOneTouchExpandable(true);
                jsplit.setDividerLocation(300);

                getContentPane().add(jsplit, BorderLayout.CENTER);
                textPane.setDocument(doc);

                final JPanel jpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                jpanel.add(new JLabel("Regex: "));
                jpanel.add(textField);
                jpanel.add(errorLabel);
                errorLabel.setText("");
                errorLabel.setForeground(Color.red);
                getContentPane().add(jpanel, BorderLayout.NORTH);

                // Enter in the regex field reruns the search; an invalid pattern only shows its
                // message in the red label.
                textField.addActionListener(new ActionListener()
                {
                        public void actionPerformed(final ActionEvent e)
                        {
                                search(textField.getText());
                        }
                });

                setSize(550, 300);
                setLocation(200, 200);
                setVisible(true);

                // create style for matched data
                final Style normalStyle = doc.getStyle("default");
                StyleConstants.setFontSize(normalStyle, 14);
                // Inherits the 14-point font from the default style and adds only the orange
                // background.
                final Style matchStyle = doc.addStyle("highlight", normalStyle);
                StyleConstants.setBackground(matchStyle, Color.orange);

                setText(
                                "The quick lazy brown fox ran over the dog.\r\n" +
                                                "an address someone.somewhere@here.org and and nothing else. 1+2 = 21- 18.\r\n" +
                                                "Porte-avion et dois-je.\n" +
                                                "aaaaab aaab aab ab"
                               );

                // Deferred so the first search runs after the styles and sample text set up in
                // this constructor exist.
                EventQueue.invokeLater(new Runnable()
                {
                        public void run()
                        {
                                search(textField.getText());
                        }
                });
        }

        /**
         * Matches run against the current document text, so edits typed into the pane are picked
         * up on the next search.
         */
        private void search(final String re)
        {
                errorLabel.setText("");
                System.out.println("Searching " + re);

                tokenArea.setText("Tokens:\n");

                try
                {
                        // reset the whole text to the default style before highlighting
                        doc.setCharacterAttributes(0, doc.getLength(), doc.getStyle("default"), true);

                        final Pattern p = Pattern.compile(re);
                        final Matcher m = p.matcher(getText());

                        int firstCharOffset = 0;
                        int loop = 0;
                        // find(int) resets the matcher and searches from the given offset; an
                        // offset equal to the length is still tried so an empty match at the very
                        // end is found.
                        while (firstCharOffset <= doc.getLength() && m.find(firstCharOffset))
                        {
                                final int startOffset = m.start();
                                final int endOffset   = m.end();
                                final String match    = m.group();

                                tokenArea.append("\n" + match);

                                doc.setCharacterAttributes(startOffset, endOffset - startOffset, doc.getStyle("highlight"), true);
                                // An empty match would be found again at the same place forever,
                                // so the next search starts one character later; with "a*" on "b"
                                // the first match is empty at 0 and the next search starts at 1.
                                if (endOffset == startOffset) firstCharOffset = endOffset + 1;
                                else                              firstCharOffset = endOffset;

                                loop++;
                                // The counter rises after each match, so the loop stops once
                                // 10,001 matches have been highlighted.
                                if (loop > 10000)
                                {
                                        System.out.println("breaking after 10000 matches !! ");
                                        break;
                                }
                        }
                }
                catch (final Exception ex)
                {
                        // A syntax error reaches here before any match is found, so the text stays
                        // in the default style.
                        errorLabel.setText(ex.getMessage());
                        System.out.println("ERROR !");
                }
        }

        private void setText(final String s)
        {
                try
                {
                        // Inserted at offset 0 with no attributes, so the sample text takes the
                        // document's default style.
                        doc.insertString(0, s, null);
                }
                catch (final Exception ex)
                {
                        ex.printStackTrace();
                }
        }

        private String getText()
        {
                String s="";
                try
                {
                        // On failure the empty string is returned and the search then finds only
                        // what an empty text allows.
                        s = doc.getText(0, doc.getLength());
                }
                catch (final Exception ex)
                {
                        ex.printStackTrace();
                }
                return s;
        }

        public static void main(final String[] args)
        {
                EventQueue.invokeLater(new Runnable()
                {
                        public void run()
                        {
                                new RegExpTester();
                        }
                });
        }
}
