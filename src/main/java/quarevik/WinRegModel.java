/*
 * Builds a tree of WinRegNode keys from a regedit export and searches it. readRegistry runs
 * regedit.exe to export a key into a temporary UTF-16 .reg file, then parses it line by line:
 * bracketed key lines create or reuse nodes through addToModel, and value lines fill the current
 * node's description or data map. getNode follows the same backslash-separated path without
 * creating nodes. searchInNames walks the tree depth-first using the static fromFound flag, which
 * it resets on every call.
 */
package quarevik;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.swing.tree.DefaultTreeModel;

public class WinRegModel extends DefaultTreeModel {

	WinRegNode	rootNode;

	public WinRegModel(WinRegNode root) {
		super(root);
		rootNode = root;
	}

	public WinRegNode getRootNode() {
		return rootNode;
	}
	
	/**
	 * Splits on single backslashes, so "HKEY_LOCAL_MACHINE\SOFTWARE" walks root, then
	 * HKEY_LOCAL_MACHINE, then SOFTWARE; returns null at the first missing component.
	 */
	public WinRegNode getNode(String path) {
		final String[] pathComps = path.split("\\\\");
		if (pathComps.length == 0) return rootNode;
		WinRegNode currNode = rootNode;
		for (String str : pathComps) {
			currNode = getChild(currNode, str, false);
			if (currNode == null) return null;
		}
		return currNode;
	}

	private WinRegNode addToModel(String path) {
		final String[] pathComps = path.split("\\\\");
		if (pathComps.length == 0) return rootNode;
		WinRegNode currNode = rootNode;
		for (String str : pathComps) {
			currNode = getChild(currNode, str, true);
		}
		return currNode;
	}

	/**
	 * Linear scan of the children by exact, case-sensitive name; with orCreate the new node is
	 * appended, so child order follows first appearance in the export.
	 */
	private WinRegNode getChild(WinRegNode parent, String name, boolean orCreate) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			final WinRegNode r = parent.getChildEntryAt(i);
			if (r.getName().equals(name)) return r;
		}
		if (orCreate) {
			final WinRegNode newNode = new WinRegNode(name);
			parent.add(newNode);
			return newNode;
		}
		else return null;
	}

	public static WinRegModel readRegistry(String baseName) throws Exception {
		final File tempFile = File.createTempFile("regreadtemp", ".reg");
		final String cmdArr[] = { "regedit.exe", "/e", tempFile.getAbsolutePath(), baseName };
		Process process = Runtime.getRuntime().exec(cmdArr);
		FileInputStream fileInputStream = null;
		try {
			// Waits for regedit to finish writing the file before it is read.
			process.waitFor();
			if (process.exitValue() != 0) throw new Exception("RegEdit bad exit code: " + process.exitValue() + ". cannot read key " + baseName);
			WinRegModel model = new WinRegModel(new WinRegNode(""));
			fileInputStream = new FileInputStream(tempFile);
			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "utf16");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			// Skips the two header lines of the export.
			bufferedReader.readLine(); // Windows Registry Editor Version 5.00
			bufferedReader.readLine(); // empty line
			WinRegNode currNode = null;
			final StringBuffer valueBuff = new StringBuffer();
			String valueName = null;
			while ((str = bufferedReader.readLine()) != null) {
				if (str.length() == 0) continue;
				if (str.startsWith("[")) {
					// Strips the surrounding brackets and returns the key's node, creating any
					// missing ancestors.
					currNode = model.addToModel(str.substring(1, str.length() - 1));
				}
				else if (str.startsWith("@=")) {
					currNode.description = str.substring(2);
				}
				else if (str.startsWith("\"")) {
					// The name keeps its quotes and ends at the first '='; a value ending in a
					// backslash continues on following lines, so here it is only buffered.
					int pos = str.indexOf("=");
					if (pos > 0) {
						valueName = str.substring(0, pos);
						final String val = str.substring(pos + 1);
						valueBuff.setLength(0);
						valueBuff.append(val);
						if (!val.endsWith("\\")) currNode.data.put(valueName, val);
					}
				}
				else { // continuation line of a multi-line value
					// Example: "Path"=hex:01,\ followed by "  02" stores "hex:01,\" plus a newline
					// plus "  02" once a line without a trailing backslash arrives.
					valueBuff.append("\n" + str);
					if (!str.endsWith("\\")) currNode.data.put(valueName, valueBuff.toString());
				}
			}
			return model;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (fileInputStream != null) fileInputStream.close();
			// If the file cannot be deleted now, deletion is deferred to JVM exit.
			if (!tempFile.delete()) tempFile.deleteOnExit();
		}
	}

	public static WinRegNode searchInNames(WinRegNode root, WinRegNode startNode, String search) {
		// A null start node lets every node count from the beginning; otherwise hits are ignored
		// until the walk reaches startNode.
		fromFound = (startNode == null);
		return searchInNamesRecurse(root, startNode, search.toLowerCase());
	}

	private static boolean	fromFound	= false;

	public static WinRegNode searchInNamesRecurse(WinRegNode parent, WinRegNode startNode, String search) {
		// Comparison is by identity because equals is not overridden; the start node itself is
		// never returned, so Enter moves on to the next hit.
		if (parent.equals(startNode)) fromFound = true;
		for (int i = 0; i < parent.getChildCount(); i++) {
			final WinRegNode r = parent.getChildEntryAt(i);
			if (r.equals(startNode)) fromFound = true;
			// Descendants are searched before the child itself; a node matches if its name or its
			// full getValueAsString text contains the lowercased search.
			if (!r.isLeaf()) {
				final WinRegNode hit = searchInNamesRecurse(r, startNode, search);
				if (fromFound && hit != null && r != startNode) return hit;
			}
			if (("" + r).toLowerCase().indexOf(search) >= 0) {
				if (fromFound && r != startNode) return r;
			}
			if (r.getValueAsString().toLowerCase().indexOf(search) >= 0) {
				if (fromFound && r != startNode) return r;
			}
		}
		return null;
	}

}
