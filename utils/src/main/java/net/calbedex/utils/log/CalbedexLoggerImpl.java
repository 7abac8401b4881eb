/*
 * Wraps a log4j Logger so each message is a module prefix followed by the given values, each
 * ending in "|". The plain level methods pass their values straight to formatMessage. The
 * Direction overloads first append a "Sent" or "Received" tag as the last value, then use the same
 * formatter. Instances come only from the static getLogger factories.
 */
package net.calbedex.utils.log;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class CalbedexLoggerImpl implements CalbedexLogger {

    /**
     * Written after the module and after every value, so each message ends with it.
     */
    private static final String LOG_MESSAGE_SEPARATOR = "|";
    private static final String OUT = "Sent";
    private static final String IN = "Received";

	private Logger logger;

	/**
	 * Fixed at construction and always placed first in the message.
	 */
	private String module;

    /**
     * Uses the log4j logger name as the module prefix when no module is given.
     */
    private CalbedexLoggerImpl(Logger logger) {
        this.logger = logger;
        this.module = logger.getName();
    }

    private CalbedexLoggerImpl(Logger logger, String module){
        this.logger = logger;
        this.module = module;
    }

    /**
     * The module defaults to the logger name, which log4j takes from the class name.
     */
    public static CalbedexLoggerImpl getLogger(Class<?> clazz){
        Logger logger = Logger.getLogger(clazz);
        return new CalbedexLoggerImpl(logger);
    }

    public static CalbedexLoggerImpl getLogger(Class<?> clazz, String module){
        Logger logger = Logger.getLogger(clazz);
        return new CalbedexLoggerImpl(logger, module);
    }

    /**
     * Builds one "%s|" for the module plus one per value. For example, module "core" with
     * ("a","b") gives "core|a|b|", and no values gives "core|". Values are passed as arguments, so
     * a '%' inside them is not read as a format.
     */
    private String formatMessage(String... values){
        // Evaluates to "%s|", one placeholder followed by the separator.
        String format = String.format("%s%s", "%s", LOG_MESSAGE_SEPARATOR);
        StringBuilder sb = new StringBuilder(format);

        IntStream.range(0, values.length)
                .forEach(i -> sb.append(format));

        // Slot 0 holds the module, so values shift up by one. The placeholder count equals this
        // length.
        int newValuesLength = values.length + 1;
        String[] newValues = new String[newValuesLength];
        newValues[0] = module;

        IntStream.range(1, newValuesLength)
                .forEach(i -> newValues[i] = values[i-1]);


        // The cast makes the array the argument list itself rather than a single argument.
        return String.format(sb.toString(), (Object[]) newValues);
    }

    private String formatMessage(Direction direction, String... values){
        // Copied into a new list because Arrays.asList is fixed-size and add would throw.
        List<String> newValues = Arrays.asList(values).stream().collect(Collectors.toList());

        // The direction tag goes last, so Out with ("x") logs "mod|x|Sent|".
        switch (direction){
            case Out:
                newValues.add(OUT);
                break;
            case In:
                newValues.add(IN);
                break;
            // Any other direction adds no tag, so the output matches the plain overload.
            default:
                break;
        }

        return formatMessage(newValues.toArray(new String[0]));
    }

	@Override
	public void info(String... value) {
		// The message is built before log4j checks the level, so formatting runs even when the
		// level is disabled.
		logger.info(formatMessage(value));		
	}

	@Override
	public void info(Throwable t, String... value) {
		logger.info(formatMessage(value), t);		
	}

	@Override
	public void debug(String... value) {
		logger.debug(formatMessage(value));
	}

	@Override
	public void debug(Throwable t, String... value) {
		logger.debug(formatMessage(value), t);
	}

	@Override
	public void warn(String... value) {
		logger.warn(formatMessage(value));
	}

	@Override
	public void warn(Throwable t, String... value) {
		logger.warn(formatMessage(value), t);
	}

	@Override
	public void error(String... value) {
		logger.error(formatMessage(value));
	}
	
	@Override
	public void error(Throwable t, String... value) {
        // The throwable goes to log4j separately, so its stack trace is rendered by the appender
        // and not inside the "|" message.
        logger.error(formatMessage(value), t);
	}
	
	@Override
	public void fatal(String... value) {
		logger.fatal(formatMessage(value));
	}
	
	@Override
	public void fatal(Throwable t, String... value) {
		logger.fatal(formatMessage(value), t);
	}

	@Override
	public void info(Direction direction, String... value) {
        // Same as info(value) except that the direction tag becomes the final field.
        logger.info(formatMessage(direction, value));
	}

	@Override
	public void info(Direction direction, Throwable t, String... value) {
        logger.info(formatMessage(direction, value), t);
	}

	@Override
	public void debug(Direction direction, String... value) {
        logger.debug(formatMessage(direction, value));
	}

	@Override
	public void debug(Direction direction, Throwable t, String... value) {
        logger.debug(formatMessage(direction, value), t);
	}

	@Override
	public void warn(Direction direction, String... value) {
        logger.warn(formatMessage(direction, value));
	}

	@Override
	public void warn(Direction direction, Throwable t, String... value) {
        logger.warn(formatMessage(direction, value), t);
	}

	@Override
	public void error(Direction direction, String... value) {
        logger.error(formatMessage(direction, value));
	}

	@Override
	public void error(Direction direction, Throwable t, String... value) {
        // The tag is added before formatting, so Out with ("x") on module "m" logs "m|x|Sent|"
        // together with the throwable.
        logger.error(formatMessage(direction, value), t);
	}
}
