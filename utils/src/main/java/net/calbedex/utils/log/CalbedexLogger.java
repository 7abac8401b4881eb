/*
 * Logging contract with one method per level; each takes message parts as varargs and optionally a
 * Throwable, and every level except fatal also has overloads tagged with a Direction.
 */
package net.calbedex.utils.log;

public interface CalbedexLogger {
	
	/**
	 * Tags a log entry as inbound, outbound or neither.
	 */
	public enum Direction {
		In,
		Out,
		None;
	}
	
	void info(String... value);
	void info(Throwable t, String... value);
	
	void debug(String... value);
	void debug(Throwable t, String... value);
	
	void warn(String... value);
	void warn(Throwable t, String... value);
	
	void error(String... value);
	void error(Throwable t, String... value);
	
	void fatal(String... value);
	void fatal(Throwable t, String... value);

	void info(Direction direction, String... value);
	void info(Direction direction, Throwable t, String... value);

	void debug(Direction direction, String... value);
	void debug(Direction direction, Throwable t, String... value);

	void warn(Direction direction, String... value);
	void warn(Direction direction, Throwable t, String... value);

	void error(Direction direction, String... value);
	void error(Direction direction, Throwable t, String... value);
}
