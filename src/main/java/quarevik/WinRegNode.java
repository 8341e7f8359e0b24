/*
 * Tree node for one registry key, whose user object is the key name, holding its default value in
 * description and its named values in data; getValueAsString renders these as .reg-like text for
 * display and search.
 */
package quarevik;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

public final class WinRegNode extends DefaultMutableTreeNode {
	
	public String						description	= null;
	public final Hashtable<String, String>	data			= new Hashtable<String, String>();

	public WinRegNode(String name) {
		super(name);
	}

	public String getName() {
		return (String) userObject;
	}

	public String getValueAsString() {
		// Hashtable enumeration order is unspecified, so value lines may not follow the export
		// order.
		final StringBuffer buff = new StringBuffer("[" + getAbsoluteName() + "]");
		if (description != null) buff.append("\n@=" + description + "");
		if (data.size() > 0) {
			final Enumeration<String> en = data.keys();
			while (en.hasMoreElements()) {
				final String key = en.nextElement();
				final String value = data.get(key);
				buff.append("\n" + key + " = " + value);
			}
		}
		return buff.toString();
	}
	
	@Override
	public String toString() {
		return getName();
	}

	public WinRegNode getChildEntryAt(int index) {
		return (WinRegNode) getChildAt(index);
	}
	
	public String getAbsoluteName() {
		// Children of the root omit the root's empty name, so a path reads like
		// HKEY_LOCAL_MACHINE\SOFTWARE, matching the export's key lines.
		if (getParent() != null) {
			WinRegNode parent = (WinRegNode) getParent();
			if (parent.isRoot()) {
				return "" + getName();
			}
			else {
				return parent.getAbsoluteName() + "\\" + getName();
			}
		}
		return "" + getName();
	}

}
