import TZip.JZip;

/**
 * Main class delegating to JZip.
 */

public final class TDownsizer
{
		private TDownsizer()
		{}

        public static void main(final String[] args)
        {
                JZip.main(args);
        }
}
