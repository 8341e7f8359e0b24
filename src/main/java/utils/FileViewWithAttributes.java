/*
 * Gives a JFileChooser custom names and icons: .java file names gain their byte length, and
 * non-root entries get a file or directory icon coloured by read and write access. Both icons are
 * made once and recoloured on every getIcon call, so a returned icon keeps its colour only until
 * the next call for the same kind of entry.
 */
package utils;

import java.io.File;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileView;

/**
 * display writable and read only file status in a JFileChooser
 */
public class FileViewWithAttributes extends FileView {

    /**
     * Read once at class load; both icons are sized two above the tree font size.
     */
    static final int fontSize = UIManager.getFont("Tree.font").getSize();

    private final FileIcon fileIcon = new FileIcon(false, fontSize + 2);

    private final FileIcon dirIcon = new FileIcon(true, fontSize + 2);

    @Override
    public String getName(File f) {
        String n = f.getName();
        if (n.endsWith(".java")) {
            // A 120-byte "Foo.java" displays as "Foo.java : 120".
            return n + " : " + f.length();
        }
        // Null lets the chooser's UI show its default name.
        return null;
    }

    private boolean isRoot(File f) {
        File[] openRoots = File.listRoots();
        for (int i = 0; i < openRoots.length; i++) {
            if (openRoots[i].equals(f)) {
                return true;
            }
        }
        return false;

    }

    @Override
    public Icon getIcon(File f) {
        // Filesystem roots get null, so the chooser's UI supplies their icons.
        if (isRoot(f)) {
            return null;
        }
        if (f.isDirectory()) {
            // Green means readable and writable, Red means readable only, and RedGreen covers
            // every entry that cannot be read.
            if (f.canWrite() && f.canRead()) {
                dirIcon.setType(FileIcon.IconColor.Green);
                return dirIcon;
            }
            if (f.canRead()) {
                dirIcon.setType(FileIcon.IconColor.Red);
                return dirIcon;
            }
            dirIcon.setType(FileIcon.IconColor.RedGreen);
            return dirIcon;
        } else {
            if (f.canWrite() && f.canRead()) {
                fileIcon.setType(FileIcon.IconColor.Green);
                return fileIcon;
            }
            if (f.canRead()) {
                fileIcon.setType(FileIcon.IconColor.Red);
                return fileIcon;
            }
            fileIcon.setType(FileIcon.IconColor.RedGreen);
            return fileIcon;
        }
    }
}
