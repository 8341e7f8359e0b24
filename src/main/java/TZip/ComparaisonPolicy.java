package TZip;

import java.util.Vector;
import java.util.regex.Pattern;

import utils.Utils;

/**
 * What the comparison of archive entries with files on disk leaves aside. Edited by OverwriteDialog.
 */
public final class ComparaisonPolicy
{
	public boolean ignoreFlags = false;

	private String ignoredFilesFilter = "";
	private final Vector<Pattern> ignoredFilesPatterns = new Vector<Pattern>();

	/** No option sets the dates aside: they are always compared. */
	public boolean ignoreDates()
	{
		return false;
	}

	/** True when the lower-cased name matches one of the dos wildcards of the ignored-files filter. */
	public boolean ignoreForComparaison(String absoluteName)
	{
		for (Pattern p : ignoredFilesPatterns)
		{
			if (p.matcher(absoluteName.toLowerCase()).matches())
				return true;
		}
		return false;
	}

	public String getIgnoredFilesFilterForComparaison_dosStyle()
	{
		return ignoredFilesFilter;
	}

	/** ';' separated dos wildcards, like *.class;*.bak */
	public void setIgnoredFilesForComparaison_dosStyle(String filter)
	{
		ignoredFilesFilter = filter;
		ignoredFilesPatterns.clear();
		for (String dos : filter.split(";"))
		{
			if (dos.trim().length() > 0)
				ignoredFilesPatterns.add(Utils.createPatternFromOldDosWildCardExpressions(dos));
		}
	}
}
