package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>
 * A utility class to access and manipulate the StackTrace from a Throwable.
 */
public class StackTraceUtils {

    public static final String LINE_SEPARATOR
            = System.getProperty("line.separator");

    /**
     * <p>
     * Parses out the Stack Trace from a given Throwable.
     *
     * @param throwable Throwable to parse.
     * @return List of lines representing the stack trace.
     */
    public static List<String> getStackTraceLines(final Throwable throwable) {
        StringWriter result = new StringWriter();
        // Auto-flush is on, so the whole trace is in the StringWriter when read.
        PrintWriter printWriter = new PrintWriter(result, true);

        throwable.printStackTrace(printWriter);
        String stackTrace = result.toString();

        // Each separator character is a delimiter, so "\r\n" splits once and blank lines are
        // dropped.
        StringTokenizer stringTokenizer = new StringTokenizer(stackTrace, LINE_SEPARATOR);

        List<String> stackTraceList = new ArrayList<>();
        boolean beginTraceFound = false;

        while (stringTokenizer.hasMoreTokens()) {
            String line = stringTokenizer.nextToken();
            final int at = line.indexOf("at");

            // A frame line has only whitespace before its first "at", as in "\tat
            // a.B.c(B.java:1)".
            if (at != -1 && line.substring(0, at).trim().isEmpty()) {
                stackTraceList.add(line);
                beginTraceFound = true;
            } else if (beginTraceFound) {
                // Only the first run of frames is kept; "Caused by" sections are not returned.
                break;
            }
        }

        return stackTraceList;
    }

}
