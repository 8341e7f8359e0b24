/*
 * Provides static helpers for formatting byte counts, turning paths into forward-slash paths
 * relative to a root, converting DOS wildcards such as *.gif into regular expressions, collecting
 * files under a folder, and reading a stream fully. File collection runs in three steps: the
 * string overload of getAllFilesRecurse splits semicolon lists into include and exclude pattern
 * sets, the set overload walks the folder tree, and acceptFile decides each regular file against
 * those sets. Both getRelativePath overloads pass root and path through normalizePath so they are
 * compared in the same form.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Shared by formatSize; always two decimals, with the decimal separator taken from the default
	 * locale.
	 */
	static DecimalFormat format00 = new DecimalFormat("0.00");

	public static String formatSize(long size) {

		// Thresholds are strict and decimal, not binary: 1000 stays "1000 B", 1500 becomes "1.50
		// kB" and 2500000 becomes "2.50 MB".
		if (size > 1000 * 1000 * 1000) {
			return format00.format(size / (1000.0 * 1000 * 1000)) + " GB";
		} else if (size > 1000 * 1000) {
			return format00.format(size / (1000.0 * 1000)) + " MB";
		} else if (size > 1000) {
			return format00.format(size / 1000.0) + " kB";
		} else {
			return size + " B";
		}
	}

	public static String getRelativePath(final File f, final File rootFolder) {

		if (rootFolder == null) {
			return normalizePath(f.getAbsolutePath(), f.isDirectory());
		}
		final String absolutePath = normalizePath(f.getAbsolutePath(), f.isDirectory());
		final String absoluteRoot = normalizePath(rootFolder.getAbsolutePath(), rootFolder.isDirectory());

		// The root is searched anywhere in the path, not only at its start, and everything after
		// its first occurrence is returned; e.g. root "zip" normalizes to "zip/", so
		// "zip/FileUtilities/FileDesegmenter.java" yields "FileUtilities/FileDesegmenter.java".
		final int index = absolutePath.indexOf(absoluteRoot);
		if (index == -1) {
			return absolutePath;
		} else {
			// For a directory both sides carry a trailing slash, so the root itself maps to an
			// empty string.
			if (absolutePath.equals(absoluteRoot)) {
				return "";
			}

			return absolutePath.substring(index + absoluteRoot.length());
		}
	}

	public static String getRelativePath(final String absolutePath, final String root, final boolean directory) {

		if (root == null) {
			return normalizePath(absolutePath, directory);
		}
		final String absPath = normalizePath(absolutePath, directory);
		// The root is always treated as a directory, so its trailing slash is not left at the
		// start of the result.
		final String absoluteRoot = normalizePath(root, true);

		final int index = absPath.indexOf(absoluteRoot);
		if (index == -1) {
			return absPath;
		} else {
			if (absPath.equals(absoluteRoot)) {
				return "";
			}

			return absPath.substring(index + absoluteRoot.length());
		}
	}

	/**
	 * Converts backslashes to slashes, drops one leading slash and appends a slash to directories;
	 * e.g. "\data\x" as a directory gives "data/x/". An empty result stays empty even for a
	 * directory.
	 */
	public static String normalizePath(String path, boolean directory) {

		path = path.replaceAll("\\\\", "/");
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (path.length() == 0) {
			return path;
		}
		if (directory && !path.endsWith("/")) {
			return path + "/";
		}
		return path;
	}

	public final static long getAllFilesRecurse(final Vector<File> v, final File f, final boolean recurseDirectories) {
		return getAllFilesRecurse(v, f, recurseDirectories, "", "");
	}

	/**
	 * Creates a case-insensitive regular expression from an old-dos expression.
	 */
	public static final Pattern createPatternFromOldDosWildCardExpressions(String oldDos) {

		// Lowercased because acceptFile compares against a lowercased path.
		oldDos = oldDos.toLowerCase().trim();

		// Dots must be escaped before stars are expanded, otherwise the dot inside each inserted
		// ".*" would be escaped too. Other regex characters pass through unchanged, so a token
		// such as "[a" makes compile throw.
		return Pattern.compile(oldDos.replace(".", "\\.").replace("*", ".*").replace("?", "."));
	}

	/**
	 * Checks if an entire list of wildcards (like *.png;*.gif;*.jpg or *.exe or
	 * *.gif;foo.bar;* is valid)
	 *
	 * @return null if ok, message if ko
	 */
	public static String isDosWildcardValid(final String expressions) {

		// Reports only the first token that fails to compile; an empty token compiles to an empty
		// pattern and passes.
		final String[] dosWildCards = expressions.split(";");

		for (final String oldDos : dosWildCards) {
			try {
				createPatternFromOldDosWildCardExpressions(oldDos);
			} catch (final Exception e) {
				return "Dos pattern " + oldDos + " is not valid.";
			}
		}

		return null;
	}

	public final static long getAllFilesRecurse(final Vector<File> v, final File f, final boolean recurseDirectories, final String includeString, final String excludeString) {
		final HashSet<Pattern> include = new HashSet<Pattern>();
		// Blank tokens are skipped, so an empty string yields an empty set; invalid tokens are
		// printed and dropped instead of failing the call.
		final String[] includeExpressions = includeString.split(";");

		for (final String includeToken : includeExpressions) {
			try {
				final String includePattern = includeToken.trim();
				if (includePattern.length() > 0) {
					include.add(createPatternFromOldDosWildCardExpressions(includePattern));
				}
			} catch (final Exception e) {
				System.out.println("Bad dos wildcard : " + includeToken);
			}
		}

		final HashSet<Pattern> exclude = new HashSet<Pattern>();
		final String[] excludeExpressions = excludeString.split(";");

		for (final String excludeToken : excludeExpressions) {
			try {
				final String excludePattern = excludeToken.trim();
				if (excludePattern.length() > 0) {
					exclude.add(createPatternFromOldDosWildCardExpressions(excludePattern));
				}
			} catch (final Exception e) {
				System.out.println("Bad dos wildcard : " + excludeToken);
			}
		}

		return getAllFilesRecurse(v, f, recurseDirectories, include, exclude);
	}

	private final static boolean acceptFile(final File f, final HashSet<Pattern> include, final HashSet<Pattern> exclude) {
		// Patterns must match the whole lowercased absolute path, so "*.gif" works but a bare name
		// like "foo.bar" matches only if it spells the full path.
		final String fileToAccept = f.getAbsolutePath().toLowerCase();

		// An include match wins even when an exclude pattern would also match.
		for (final Pattern expression : include) {
			if (expression.matcher(fileToAccept).matches()) {
				return true; // include immediately
			}
		}

		for (final Pattern expression : exclude) {
			if (expression.matcher(fileToAccept).matches()) {
				return false; // exclude immediately
			}
		}

		if (include.size() > 0) {// must match 1 include as some were specified, however we should also exclude unmatched items. so if include
			// patterns were given, we must have matched one, thus if we did not match, we should not include the file
			return false;
		}

		return true;
	}

	/**
	 * Appends the accepted files under f (or f itself if it is a file) to v, adding directories too when
	 * recurseDirectories is set. Returns the summed size of the added files.
	 */
	public final static long getAllFilesRecurse(final Vector<File> v, final File f, final boolean recurseDirectories, final HashSet<Pattern> include, final HashSet<Pattern> exclude) {

		long totalSize = 0;

		// A single file passed in is filtered the same way as files found inside a folder.
		if (f.isFile()) {

			if (acceptFile(f, include, exclude)) {
				v.addElement(f);
				totalSize += f.length();
			} else {
				System.out.println("" + f + " was rejecetd");
			}

			return totalSize;
		}

		if (f.isDirectory()) {
		}

		// A path that is neither a file nor an existing folder contributes nothing.
		if (!f.exists()) {
			return 0L;
		}

		final File[] list = f.listFiles();
		// A folder that cannot be read adds nothing to v either.
		if (list == null) {
			return 0L;
		}

		for (final File ff : list) {

			// Subfolders are always descended; recurseDirectories only decides whether the folder
			// itself is listed in v, ahead of its contents. Folders are never filtered and add no
			// size.
			if (ff.isDirectory()) {
				if (recurseDirectories) {
					v.addElement(ff);
				}

				totalSize += getAllFilesRecurse(v, ff, recurseDirectories, include, exclude);
			} else {
				if (acceptFile(ff, include, exclude)) {
					v.add(ff);
					totalSize += ff.length();
				} else {
					System.out.println("" + ff + " was rejecetd");
				}
			}
		}

		return totalSize;
	}

	public static boolean isPathAbsolute(final String path) {
		// A colon after the first character, as in "C:/x", counts as a drive prefix; a leading
		// colon does not.
		if (path.indexOf(":") > 0) {
			return true;
		}
		if (path.startsWith("/")) {
			return true;// unix/linux based absolute path
		}

		return false;
	}

	public static String makePathRelative(final String file) {
		// Turns a drive-qualified path into a relative one, e.g. "C:/x" becomes "C_/x".
		return file.replaceAll(":", "_");
	}

	public static byte[] getFullContent(final InputStream inputStream) throws Exception {
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			int sizeRead = -1;

			// Copies up to 1 KB per read until end of stream; sizeRead may be shorter than the
			// buffer.
			while ((sizeRead = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, sizeRead);
			}

			return baos.toByteArray();
		} catch (final Exception e) {
			throw e;
		} finally {
			// The stream is closed on success and on failure alike, so callers must not reuse it.
			inputStream.close();
		}
	}

	/**
	 * Prints "FileUtilities/FileDesegmenter.java" and the pattern ".*\.gif" as sample results.
	 */
	public static void main(final String[] args) {
		System.out.println("" + Utils.getRelativePath("zip/FileUtilities/FileDesegmenter.java", "zip", false));

		System.out.println("" + Utils.createPatternFromOldDosWildCardExpressions("*.gif"));
	}
}
