package TZip;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Walks of the EntryNode tree of JUnzip.
 */
public final class EntriesFunctions
{
	private EntriesFunctions()
	{}

	/**
	 * True when the archive holds the folder of that name below parentNode: its node has a ZipEntry,
	 * or a node below it has one. A folder added from disk only has none.
	 */
	public static boolean isDirectoryInModel(String absoluteName, EntryNode parentNode)
	{
		for (Enumeration<?> e = parentNode.preorderEnumeration(); e.hasMoreElements();)
		{
			EntryNode node = (EntryNode) e.nextElement();
			if (!node.getAbsoluteName().equals(absoluteName))
				continue;
			for (Enumeration<?> below = node.preorderEnumeration(); below.hasMoreElements();)
			{
				if (((EntryNode) below.nextElement()).getZipEntry() != null)
					return true;
			}
			return false;
		}
		return false;
	}

	/** Number of file nodes below node. */
	public static int getTotalNumberOfChilds(EntryNode node)
	{
		return getFileNodes(node).size();
	}

	/** Sum of the entry sizes of the file nodes below node. */
	public static long getSizeOfAllChilds(EntryNode node)
	{
		long size = 0;
		for (EntryNode file : getFileNodes(node))
			size += file.getEntrySizeInBytes();
		return size;
	}

	/** The file nodes below node, in tree order. */
	static Vector<EntryNode> getFileNodes(EntryNode node)
	{
		Vector<EntryNode> files = new Vector<EntryNode>();
		for (Enumeration<?> e = node.preorderEnumeration(); e.hasMoreElements();)
		{
			EntryNode n = (EntryNode) e.nextElement();
			if (n != node && !n.isDirectory())
				files.add(n);
		}
		return files;
	}
}
