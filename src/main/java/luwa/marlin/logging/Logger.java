/*
 * Sends all logging through one shared instance wrapping the java.util.logging logger named
 * luwa.marlin. error(Throwable) writes only the exception's text, while stackTrace also passes the
 * throwable so its trace is logged.
 */
package luwa.marlin.logging;

import java.util.logging.Level;

/**
 * Gemeinsame Protokollierung aller Klassen, auf java.util.logging.
 */
public final class Logger
{

	private static final Logger instance = new Logger();

	private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("luwa.marlin");

	private Logger()
	{
	}

	public static Logger log()
	{
		return instance;
	}

	public void info(String text)
	{
		logger.info(text);
	}

	public void error(String text)
	{
		logger.severe(text);
	}

	public void error(Throwable throwable)
	{
		logger.severe(throwable.toString());
	}

	public void stackTrace(Throwable throwable)
	{
		logger.log(Level.SEVERE, throwable.toString(), throwable);
	}

}
