package app.util.codec;

import java.io.PrintStream;

/**
 * This class provides print stream wrapper for logging.
 */
public class LogPrintStream extends PrintStream {
	/**
	 * Created on first getInstance, writing to System.err, unless init was called first.
	 */
	private static LogPrintStream instance; // logging instance
	public static int level = 1; // print log level

	/**
	 * Construct the print stream for logging.
	 * 
	 * @param out
	 *            the output print stream
	 */
	public LogPrintStream(PrintStream out) {
		super(out);
	}

	/**
	 * Returns the logging print stream instance.
	 * 
	 * @return the log print stream
	 */
	public static LogPrintStream getInstance() {
		if (instance == null) {
			// if not instance available, initialize with System.err
			init(System.err);
		}
		return instance;
	}

	/**
	 * Set the output print stream for logging.
	 * 
	 * @param out
	 *            the print stream
	 */
	public static void init(PrintStream out) {
		// Each call replaces the shared instance. References obtained earlier keep writing to
		// their old stream.
		instance = new LogPrintStream(out);
	}

	/**
	 * Set the print log level.
	 * 
	 * @param l
	 *            the log level
	 */
	public static void setLevel(int l) {
		level = l;
	}
}
