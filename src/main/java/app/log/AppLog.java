/*
 * Static logger over android.util.Log that, unless muted, prefixes each message with the calling
 * file name and line number and tags it with the thread name. verbose and debug lock on a shared
 * object and hand their arguments to printLog. printLog formats the first argument with up to ten
 * more and picks the Log method from the level.
 */
package app.log;

import android.util.Log;

public final class AppLog {

    // while this flag is set, nothing is logged
    public static boolean muted   = true;
    public static String  tag     = "CommonLib";
    /**
     * Serializes printLog calls across threads.
     */
    public static Object lock = new Object();

    /**
     * Verbose
     */
    public static void verbose( Object ... output ) {
        // Logging is skipped while muted is true, so messages appear only after muted is set
        // to false.
        if (muted) return;
        synchronized(lock) {
            AppLog.printLog(5, output);
        }
    }

    /**
     * Debug
     */
    public static void debug( Object ... output ) {
        if (muted) return;
        synchronized(lock) {
            AppLog.printLog(0, output);
        }
    }

    public static void printLog( int logLevel , Object[] output0 ) {

        final Thread current = Thread.currentThread();
        final String threadName = current.getName();

        // Above printLog in the trace sit the two frames that read the stack, then printLog, then
        // verbose or debug, so index 4 is the code that called those. A direct call to printLog
        // would report one frame higher.
        final StackTraceElement top = current.getStackTrace()[4];
        final String fileName = top.getFileName();
        final int lineNum = (current.getStackTrace()[4]).getLineNumber();

        // File names are cut to 20 characters to fit the padded field below.
        final String shortFileName = fileName.length() > 20 ? fileName.substring(0, 20) : fileName;

        String bracePattern = "[%-20s:%5d]";

        // the first element is the message format, all placeholders are printed as strings
        String format0 = ((String) output0[0])
                .replaceAll("%d","%s")
                .replaceAll("%f","%s")
                .replaceAll("%c","%s")
                .replaceAll("%b","%s")
                .replaceAll("%x","%s")
                .replaceAll("%l","%s");

        final String log;
        // Arguments after the format are passed by count. With none, the format is used as it is;
        // with more than ten, log is null and prints as "null". A first argument that is not a
        // String throws ClassCastException.
        switch (output0.length-1) {
            case 0:
                log = format0;
                break;
            case 1:
                log = String.format(format0, output0[1]);
                break;
            case 2:
                log = String.format(format0, output0[1],output0[2]);
                break;
            case 3:
                log = String.format(format0, output0[1],output0[2],output0[3]);
                break;
            case 4:
                log = String.format(format0, output0[1],output0[2],output0[3],output0[4]);
                break;
            case 5:
                log = String.format(format0, output0[1],output0[2],output0[3],output0[4],output0[5]);
                break;
            case 6:
                log = String.format(format0, output0[1],output0[2],output0[3],output0[4],output0[5],output0[6]);
                break;
            case 7:
                log = String.format(format0, output0[1],output0[2],output0[3],output0[4],output0[5],output0[6],output0[7]);
                break;
            case 8:
                log = String.format(format0, output0[1],output0[2],output0[3],output0[4],output0[5],output0[6],output0[7],output0[8]);
                break;
            case 9:
                log = String.format(format0, output0[1],output0[2],output0[3],output0[4],output0[5],output0[6],output0[7],output0[8],output0[9]);
                break;
            case 10:
                log = String.format(format0, output0[1],output0[2],output0[3],output0[4],output0[5],output0[6],output0[7],output0[8],output0[9],output0[10]);
                break;
            default:
                log = null;
        }

        String line = String.format(
                "%s:" + bracePattern + " %s\n",
                tag, shortFileName, lineNum, log
        );

        // The log tag carries the thread name, e.g. "CommonLib.main" on the main thread.
        String tagHeader = tag+"."+threadName;

        // level 5 is written as verbose and as debug
        switch (logLevel) {
            // verbose passes 5 and debug passes 0, which falls to the default; the methods here
            // never pass levels 1 to 4 or 6.
            case 1: case 4: Log.i(tagHeader, line); break;
            case 2: Log.w(tagHeader, line); break;
            case 3: case 6: Log.e(tagHeader, line); break;
            case 5: Log.v(tagHeader, line);
            default: Log.d(tagHeader, line); break;
        }
    }
}
