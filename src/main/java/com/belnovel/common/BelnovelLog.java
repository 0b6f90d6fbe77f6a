/*
 * Static logging facade that filters messages by priority and a global switch, tags each one with
 * the calling class name or a one-shot per-thread tag, and formats it with String.format. It
 * appends any throwable's stack trace and hands the text, in pieces of at most 4000 characters, to
 * a replaceable Logger sink that defaults to android.util.Log.println. Every public level method
 * funnels into logInternal, which computes the tag, checks both filters, builds the text and calls
 * logChunked. Output appears only after both globalLoggingEnabled(true) and setLogLevel with a
 * value at or below the wanted priority; either call alone leaves everything filtered.
 */
package com.belnovel.common;

import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BelnovelLog {

    /**
     * Higher than any real priority, so a log level of NONE lets nothing through, and on() treats
     * it as off.
     */
    public static final int NONE = Integer.MAX_VALUE;
    /**
     * Priority values 2 through 7 match those of android.util.Log, so they pass straight to
     * Log.println in the default sink.
     */
    public static final int WTF = 7;
    public static final int ERROR = 6;
    public static final int WARN = 5;
    public static final int INFO = 4;
    public static final int DEBUG = 3;
    public static final int VERBOSE = 2;
    private static final int MAX_TAG_LENGTH = 23;
    /**
     * Index into the trace captured in getCallerTag: 0 is getCallerTag, 1 is logInternal, 2 is a
     * level method that calls logInternal directly, and 3 is whatever called that method.
     */
    private static final int CALLER_DEPTH = 3;
    /**
     * Matches a trailing dollar sign plus digits, as in Outer$2; anchored at the end, so only the
     * last such suffix is removed.
     */
    private static final Pattern ANONYMOUS_SUFFIX_PATTERN = Pattern.compile("\\$\\d+$");
    /**
     * Second, independent switch: logging stays off until globalLoggingEnabled(true), even if the
     * level is lowered.
     */
    private static boolean loggingEnabled = false;
    private static final ThreadLocal<String> nextTag = new ThreadLocal<String>();

    private static final Logger DEFAULT_LOGGER = new Logger() {
        public void log(int priority, String tag, String msg) {
            Log.println(priority, tag, msg);
        }
    };

    private static Logger logger = DEFAULT_LOGGER;
    /**
     * Starts at NONE, so every priority is filtered until setLogLevel lowers it.
     */
    private static int logLevel = NONE;

    private BelnovelLog() {
    }

    /**
     * A null argument restores the Log.println sink; otherwise the given logger is wrapped in a
     * Logger that forwards each call unchanged.
     */
    public static void setLogger(Logger logger) {
        if (logger == null) {
            BelnovelLog.logger = DEFAULT_LOGGER;
        } else {
            final Logger wrappedLogger = logger;
            BelnovelLog.logger = new Logger() {
                public void log(int priority, String tag, String log) {
                    wrappedLogger.log(priority, tag, log);
                }
            };
        }

    }

    public static void setLogLevel(int logLevel) {
        BelnovelLog.logLevel = logLevel;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * True only when the global switch is on and the level is below NONE; it checks no particular
     * priority.
     */
    public static boolean on(){
        return loggingEnabled && logLevel < NONE;
    }

    /**
     * The tag replaces the class-derived tag for exactly one later log call on this thread,
     * whether or not that call passes the filters.
     */
    public static void setNextTag(String tag) {
        nextTag.set(tag);
    }

    public static void v(String message, Object... args) {
        logInternal(VERBOSE, null, message, args);
    }

    public static void v(Throwable t, String message, Object... args) {
        logInternal(VERBOSE, t, message, args);
    }

    public static void d(String message, Object... args) {
        logInternal(DEBUG, null, message, args);
    }

    /**
     * The hex dump is appended before formatting, e.g. bytes {0x0A, -1} give message + " : 0a ff
     * ", and that whole text is then formatted with args.
     */
    public static void d(String message, byte[] bytes, Object... args) {
        d(message + " : " + bytesToHex(bytes), args);
    }

    public static void d(byte[] sequence) {
        d(bytesToHex(sequence));
    }

    public static void d(List<byte[]> sequence) {
        for (byte[] aSequence : sequence) {
            d(aSequence);
        }
    }

    public static void d(Throwable t, String message, Object... args) {
        logInternal(DEBUG, t, message, args);
    }

    public static void i(String message, Object... args) {
        logInternal(INFO, null, message, args);
    }

    public static void i(Throwable t, String message, Object... args) {
        logInternal(INFO, t, message, args);
    }

    public static void w(String message, Object... args) {
        logInternal(WARN, null, message, args);
    }

    public static void w(Throwable t, String message, Object... args) {
        logInternal(WARN, t, message, args);
    }

    public static void e(String message, Object... args) {
        logInternal(ERROR, null, message, args);
    }

    /**
     * When getMessage() is null, formatMessage returns null and logInternal logs just the stack
     * trace.
     */
    public static void e(Throwable t) {
        e(t, t.getMessage());
    }

    public static void e(Throwable t, String message, Object... args) {
        logInternal(ERROR, t, message, args);
    }

    public static void wtf(String message, Object... args) {
        logInternal(WTF, null, message, args);
    }

    public static void wtf(Throwable t, String message, Object... args) {
        logInternal(WTF, t, message, args);
    }

    private static void logInternal(int priority, Throwable t, String message, Object... args) {
        // The tag is computed before filtering, so a pending nextTag is consumed even when this
        // message is then dropped.
        String tag = getCallerTag();
        if (priority >= logLevel && loggingEnabled) {
            String formattedMessage = formatMessage(message, args);
            // A null or empty message with no throwable is dropped entirely; with a throwable, the
            // stack trace becomes the whole message.
            if (formattedMessage == null || formattedMessage.length() == 0) {
                if (t == null) {
                    return;
                }

                formattedMessage = getStackTraceString(t);
            } else if (t != null) {
                formattedMessage = formattedMessage + "\n" + getStackTraceString(t);
            }

            logChunked(priority, tag, formattedMessage);
        }
    }

    private static String getStackTraceString(Throwable t) {
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static String getClassTag(StackTraceElement element) {
        String tag = element.getClassName();
        Matcher m = ANONYMOUS_SUFFIX_PATTERN.matcher(tag);
        if (m.find()) {
            tag = m.replaceAll("");
        }
        // Removes every "Impl" in the fully qualified name, package included; e.g.
        // com.app.FooImpl$1 is com.app.FooImpl after the suffix strip and com.app.Foo here.
        tag = tag.replace("Impl", "");
        // Keeps the text after the last '.'; with no dot, lastIndexOf gives -1 and the whole name
        // is kept, so com.app.Foo becomes Foo.
        tag = tag.substring(tag.lastIndexOf(46) + 1);
        // Tags longer than 23 characters are rejected before API 24
        return tag.length() > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    private static String getCallerTag() {
        String tag = nextTag.get();
        if (tag != null) {
            nextTag.remove();
            // Both branches add the same prefix, so a custom tag "Net" is logged as
            // BelnovelLog#Net.
            return "BelnovelLog#" + tag;
        } else {
            // Element 3 is the class that called the public logging method
            StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
            if (stackTrace.length <= CALLER_DEPTH) {
                throw new IllegalStateException("Synthetic stacktrace didn't have enough elements: are you using proguard?");
            } else {
                return "BelnovelLog#" + getClassTag(stackTrace[CALLER_DEPTH]);
            }
        }
    }

    private static String formatMessage(String message, Object... args) {
        // With no args the message is used as-is, so a literal '%' is harmless; with args it is
        // treated as a format string.
        return args.length != 0 ? String.format(message, args) : message;
    }

    // Splits long messages into pieces of at most 4000 characters
    private static void logChunked(int priority, String tag, String msg) {
        // Recursive split in order: a 9000-character message logs 4000 characters, then recurses
        // on the remaining 5000, which logs 4000 and then 1000.
        if (msg.length() <= 4000) {
            logger.log(priority, tag, msg);
        } else {
            logChunked(priority, tag, msg.substring(0, 4000));
            logChunked(priority, tag, msg.substring(4000));
        }

    }

    public static void globalLoggingEnabled(boolean val) {
        loggingEnabled = val;
    }

    /**
     * Each byte becomes two lowercase hex digits plus a space, with negative bytes shown unsigned
     * (-1 gives ff), so the text ends with a space.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for(int i = 0; i < bytes.length; ++i) {
            byte b = bytes[i];
            sb.append(String.format("%02x ", b));
        }

        return sb.toString();
    }

    public interface Logger {
        void log(int priority, String tag, String msg);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface LogMarker {
    }
}
