/*
 * Holds two user choices for extracting into a folder: what to do with files found only on disk,
 * and what to do when a file's contents differ. Each choice is an enum whose toString gives the
 * display text, and both are stored in AppProperties as ordinals.
 */
package TZip;

import utils.AppProperties;
import utils.EnumUtils;

public final class OverwritePolicy
{
	public static enum OnlyOnDiskFiles_OverwritePolicy
	{
		IGNORE("ignore"),
		KEEP("keep"),
		DELETE("delete"),
		ASK("ask");

		String text;
		private OnlyOnDiskFiles_OverwritePolicy(String text)
		{
			this.text= text;
		}
		public String toString()
		{
			return text;
		}
	}


	public static enum DifferentContentOverwritePolicy
	{
		ASK("ask"),
		ALWAYS_UNPACK("always unpack"),
		KEEP_LATEST("keep latest");

		String text;
		private DifferentContentOverwritePolicy(String text)
		{
			this.text= text;
		}

		public String toString()
		{
			return text;
		}
	}



	/**
	 * A new instance starts with KEEP and ALWAYS_UNPACK, which differ from the ASK fallback that
	 * setFromProps uses.
	 */
	public OnlyOnDiskFiles_OverwritePolicy onlyOnDiskFiles_OverwritePolicy= OnlyOnDiskFiles_OverwritePolicy.KEEP;
	public DifferentContentOverwritePolicy differentContentOverwritePolicy= DifferentContentOverwritePolicy.ALWAYS_UNPACK;

	public final void setFromProps(AppProperties p)
	{
		// A missing key reads as 0, the ordinal of IGNORE and of ASK; if getEnumFromOrdinal yields
		// null, ASK is used instead.
		onlyOnDiskFiles_OverwritePolicy= (OnlyOnDiskFiles_OverwritePolicy) EnumUtils.getEnumFromOrdinal(p.getInteger("OverwritePolicy.onlyOnDiskFiles_OverwritePolicy", 0), OnlyOnDiskFiles_OverwritePolicy.class);
		if (onlyOnDiskFiles_OverwritePolicy==null)
			onlyOnDiskFiles_OverwritePolicy= OnlyOnDiskFiles_OverwritePolicy.ASK;
		
		differentContentOverwritePolicy= (DifferentContentOverwritePolicy) EnumUtils.getEnumFromOrdinal(p.getInteger("OverwritePolicy.differentContentOverwritePolicy", 0), DifferentContentOverwritePolicy.class); 
		if (differentContentOverwritePolicy==null)
			differentContentOverwritePolicy= DifferentContentOverwritePolicy.ASK;
	}
	
	/**
	 * Values are saved by ordinal, so reordering or inserting enum constants changes the meaning
	 * of settings already saved.
	 */
	public final void saveProps(AppProperties p)
	{
		p.setInteger("OverwritePolicy.onlyOnDiskFiles_OverwritePolicy", onlyOnDiskFiles_OverwritePolicy.ordinal());
		p.setInteger("OverwritePolicy.differentContentOverwritePolicy", differentContentOverwritePolicy.ordinal());
	}
}
