/*
 * Attaches itself to the Log4j root logger when constructed. While HIDE_ADDRESS is true, it denies
 * each log event whose formatted message contains a dotted four-part number, and otherwise returns
 * NEUTRAL so other filters decide.
 */
package bukkit.chronantivpn.hu.consolefilter;

import java.util.regex.Pattern;

import mc.chronantivpn.hu.createconf.CacheConf;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Root-logger filter: with HIDE_ADDRESS on, console lines that show an IP address are not printed.
 */
public class ConsoleFilter extends AbstractFilter {

    private static final Pattern ADDRESS = Pattern.compile("\\b\\d{1,3}(\\.\\d{1,3}){3}\\b");

    public ConsoleFilter() {
        ((Logger) LogManager.getRootLogger()).addFilter(this);
    }

    @Override
    public Result filter(LogEvent event) {
        // Boolean.TRUE.equals is false for null, so hiding stays off while HIDE_ADDRESS is unset.
        if (!Boolean.TRUE.equals(CacheConf.HIDE_ADDRESS) || event.getMessage() == null) return Result.NEUTRAL;
        String message = event.getMessage().getFormattedMessage();
        return message != null && ADDRESS.matcher(message).find() ? Result.DENY : Result.NEUTRAL;
    }
}
