/*
 * Shows a Windows registry subtree in a Swing window. Pressing Enter in the base key field exports
 * that key through WinRegModel.readRegistry, installs the new model in the tree and expands down
 * to the key. Selecting a node prints its key path, default value and named values in the lower
 * text area. Each key release in the search field searches the loaded model and selects the hit;
 * until a key is loaded, model stays null and searches do nothing.
 */
package quarevik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class WinRegExplorer extends JFrame {

	/**
	 * Starts with an empty placeholder model so the tree shows nothing before the first load; the
	 * loaded model is kept in the separate model field.
	 */
	private final JTree		tree		= new JTree(new WinRegModel(new WinRegNode("")));
	private final JTextArea	valuesArea	= new JTextArea(8, 50);
	private WinRegModel		model;
	private final JTextField	searchField	= new JTextField(6);
	private final JTextField	baseKeyField	= new JTextField("HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\Folder", 30);

	public WinRegExplorer() throws Exception {
		super("Windows Registry Explorer");
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(valuesArea), BorderLayout.SOUTH);
		final JPanel topPanel = new JPanel();
		getContentPane().add(topPanel, BorderLayout.NORTH);
		topPanel.setBorder(new EmptyBorder(1, 4, 1, 1));
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.add(new JLabel("Base key: "));
		topPanel.add(baseKeyField);
		topPanel.add(Box.createHorizontalStrut(15));
		topPanel.add(new JLabel("Search: "));
		topPanel.add(searchField);
		// Caps the search field at its preferred size so the horizontal BoxLayout gives the spare
		// width to the base key field.
		searchField.setMaximumSize(new Dimension((int) searchField.getPreferredSize().getWidth(), (int) searchField.getPreferredSize().getHeight()));
		final KeyAdapter keyListener = new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				WinRegExplorer.this.doSearch(searchField.getText(), e);
			}
		};
		searchField.addKeyListener(keyListener);
		baseKeyField.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					final String baseKey = baseKeyField.getText();
					model = WinRegModel.readRegistry(baseKey);
					tree.setModel(model);
					final WinRegNode node = model.getNode(baseKey);
					// Expands the ancestors so the base key's node is shown; getNode returns null
					// if the exported key names differ from the typed text.
					if (node != null) tree.makeVisible(new TreePath(node.getPath()));
				}
				catch (Exception ex) {
					// Failures such as a non-zero regedit exit leave the previous model and tree
					// in place.
					ex.printStackTrace();
				}
			}
		});
		// Hides the nameless root so the top visible rows are the hive names.
		tree.setRootVisible(false);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				final TreePath selectionPath = e.getNewLeadSelectionPath();
				if (selectionPath == null) {
					valuesArea.setText("");
				}
				else {
					final WinRegNode node = (WinRegNode) selectionPath.getLastPathComponent();
					valuesArea.setText(node.getValueAsString());
				}
			}
		});
		setSize(700, 600);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	WinRegNode lastSearchHit = null;

	private void doSearch(String searchString, KeyEvent keyEvent) {
		if (model == null) return;
		// Enter after a hit continues past that hit; any other key, including each typed
		// character, restarts from the root, so the first match for the current text is selected
		// while typing.
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && lastSearchHit != null) {
			lastSearchHit = WinRegModel.searchInNames(model.getRootNode(), lastSearchHit, searchString);
		}
		else {
			lastSearchHit = WinRegModel.searchInNames(model.getRootNode(), model.getRootNode(), searchString);
		}
		if (lastSearchHit != null) {
			final TreePath path = new TreePath(lastSearchHit.getPath());
			tree.setSelectionPath(path);
			tree.scrollPathToVisible(path);
			searchField.setBackground(UIManager.getColor("TextField.background"));
		}
		else {
			// Clearing the selection leaves no lead path, which empties the values area through
			// the selection listener; the red background marks no match.
			tree.getSelectionModel().removeSelectionPaths(tree.getSelectionModel().getSelectionPaths());
			searchField.setBackground(Color.red);
		}
	}

	public static void main(String[] args) throws Exception {
		try {
			new WinRegExplorer();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
