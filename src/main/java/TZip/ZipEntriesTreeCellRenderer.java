package TZip;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import utils.FileIcon;

/*
 * Permits to color the nodes of the JTree according of an entry in an archive.
 * The nodes are colored according to what is stored in fields of the EntryNode class, for folders the folderColorState variable.
 */
public final class ZipEntriesTreeCellRenderer extends DefaultTreeCellRenderer {

	// The two icons used for the nodes.
	private final FileIcon fileIcon = new FileIcon(false, UIManager.getFont("Tree.font").getSize() + 2);
	private final FileIcon dirIcon  = new FileIcon(true,  UIManager.getFont("Tree.font").getSize() + 2);



	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		if(value instanceof EntryNode) {
			EntryNode node = (EntryNode) value;

			// Retrieve the component used to draw the nodes, but do not immediately return it (it will be changed below)
			JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, !node.isDirectory() , row, hasFocus);

			// Deleted marker, set on both icons.
			fileIcon.setDelete(node.deleteFromZip);
			dirIcon.setDelete(node.deleteFromZip);

			// Mark the ('U'npacked) entries.
			if(node.hasBeenUnpacked) {
				fileIcon.setLetter("U");
				dirIcon.setLetter("U");
			}
			else {
				fileIcon.setLetter("");
				dirIcon.setLetter("");
			}


			// Files.
			if(!node.isDirectory()) {
				// If the file has not been compared to a file on disk yet, just draw a file icon without color.
				if(!node.comparedWithDisk) {
					fileIcon.setType(FileIcon.IconColor.White);
					label.setIcon(fileIcon);
					return label;
				}

				// Ignored file: only the text is changed.
				else if(node.diskCompare_existence==EntryNode.Exist.IGNORED) {
					label.setText(node.toString()+" (Ignored)");
				}

				else if(node.diskCompare_existence==EntryNode.Exist.ONLY_IN_ARCHIVE) {
					label.setText(node.toString()+" (Only in archive)");
					fileIcon.setType(FileIcon.IconColor.Red);
					label.setIcon(fileIcon);
				}

				else if(node.diskCompare_existence==EntryNode.Exist.ONLY_ON_DISK) {
					label.setText(node.toString()+" (Only on disk)");
					fileIcon.setType(FileIcon.IconColor.Red);
					label.setIcon(fileIcon);
				}

				// The file exists in the archive and on disk.
				else {
					// Details to print after the file name:
					Vector<String> infos = new Vector<String>();

					// For the details: skip directory entries and nodes without a zip entry.
					if(node.getZipEntry()!=null && !node.getZipEntry().isDirectory()){
						// compare MD5 archive <-> disk
						if(!node.diskCompare_MD5_same) {
							if(node.sizeArchiveMinusFile==0) infos.add("different content");
							else if(node.sizeArchiveMinusFile>0) infos.add("greater");
							else if(node.sizeArchiveMinusFile<0) infos.add("smaller");
						}

						// Compare date
						if(node.diskCompare_date==EntryNode.DateCompare.OLDER_ON_DISK) infos.add("newer");
						else if(node.diskCompare_date==EntryNode.DateCompare.OLDER_IN_ARCHIVE) infos.add("older");

						// Compare flags
						if(node.diskCompare_Flags==EntryNode.FlagsCompare.DIFFERENT) infos.add("different flags");
					}

					// Draw the file with the details and color according to the info found in the infos Vector.
					if(infos.size()==0) {
						label.setText(node.toString());
						fileIcon.setType(FileIcon.IconColor.Green);
						label.setIcon(fileIcon);
					}
					else {
						label.setText(node.toString()+" "+infos);
						fileIcon.setType(FileIcon.IconColor.Red);
						label.setIcon(fileIcon);
					}
				}


				return label;
			}





			// Folders.
			else {
				// Simply draw the dir name
				label.setText(node.toString());
				if(node.diskCompare_existence==EntryNode.Exist.ONLY_ON_DISK) label.setText(node.toString()+" (Only on disk)");

				// Choose the color
				if(node.folderColorState == EntryNode.CompareResultColor.Mixed) {
					dirIcon.setType(FileIcon.IconColor.RedGreen);
					label.setIcon(dirIcon);
				}
				else if(node.folderColorState == EntryNode.CompareResultColor.Red) {
					dirIcon.setType(FileIcon.IconColor.Red);
					label.setIcon(dirIcon);
				}
				else if(node.folderColorState == EntryNode.CompareResultColor.Green) {
					dirIcon.setType(FileIcon.IconColor.Green);
					label.setIcon(dirIcon);
				}
				else { // not compared to disk
					dirIcon.setType(FileIcon.IconColor.White);
					label.setIcon(dirIcon);
				}

				return label;
			}

		}

		else {
			// Not an EntryNode: default rendering.
			return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}
	}

}
