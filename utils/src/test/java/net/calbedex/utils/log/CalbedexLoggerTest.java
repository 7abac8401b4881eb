/*
 * Checks that a logger made for this test class writes each message as one log4j event: its level,
 * then the parts joined with a trailing pipe, led by the module name or by the class name when no
 * module is given. The message ends with a direction word when one is passed.
 */
package net.calbedex.utils.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calbedex.utils.log.CalbedexLogger.Direction;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class CalbedexLoggerTest {

    @Test
    public void writesModuleValuesAndDirection() {
        List<String> lines = new ArrayList<>();
        // The appender records only the level and rendered message, so the expected strings carry
        // no layout, timestamp or thread name.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                lines.add(event.getLevel() + " " + event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // The expectations rely on both loggers writing through the log4j logger named after this
        // class.
        Logger.getLogger(CalbedexLoggerTest.class).addAppender(appender);
        try {
            CalbedexLogger logger = CalbedexLoggerImpl.getLogger(CalbedexLoggerTest.class, "module");
            logger.info("a", "b");
            logger.info(Direction.Out, "x");
            logger.warn(Direction.In, "y");
            CalbedexLoggerImpl.getLogger(CalbedexLoggerTest.class).error(Direction.None, "z");
        } finally {
            // The appender is removed in finally so it does not keep collecting events in later
            // tests when an assertion or call fails.
            Logger.getLogger(CalbedexLoggerTest.class).removeAppender(appender);
        }
        // Each part is followed by a pipe, so info("a", "b") gives "module|a|b|". Out appends
        // "Sent|", In appends "Received|", and None appends nothing.
        assertEquals(Arrays.asList("INFO module|a|b|", "INFO module|x|Sent|", "WARN module|y|Received|",
                "ERROR " + CalbedexLoggerTest.class.getName() + "|z|"), lines);
    }
}
