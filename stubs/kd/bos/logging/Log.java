// Stand-in for the host's Log: writes through java.util.logging; "{}" marks take the args in turn.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Throwable passed among the format arguments becomes plain text through "{}", with no stack
 * trace logged.
 */
public class Log {
    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isWarnEnabled() {
        return logger.isLoggable(Level.WARNING);
    }

    public void info(String format, Object... args) {
        logger.info(fill(format, args));
    }

    public void warn(String format, Object... args) {
        logger.warning(fill(format, args));
    }

    public void warn(Throwable error) {
        logger.log(Level.WARNING, String.valueOf(error.getMessage()), error);
    }

    private static String fill(String format, Object... args) {
        for (Object arg : args) {
            format = format.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return format;
    }
}
