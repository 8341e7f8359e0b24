import TZip.JUnzip;

/**
 * Main class delegating to JUnzip.
 */

public final class TRestorizer
{
		private TRestorizer()
		{}

        public static void main(final String[] args)
        {
                JUnzip.main(args);
        }
}
