/*
 * Logs to the Android log by level, each level switched on or off by a static flag, with only info
 * on at first. Messages go through String.format only when arguments are given, and the trace
 * methods add the name of the calling method, found from the stack.
 */
package kr.co.brivivex.tivizen.uniapp.util;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

public final class UniLog {
	private static boolean useTraceLog = false;
	private static boolean useInfoLog = true;
	private static boolean useWarnLog = false;
	private static boolean useErrorLog = false;

	public static void setUseTraceLog(boolean use) { useTraceLog = use; }
	public static void setUseInfoLog(boolean use) { useInfoLog = use; }
	public static void setUseWarnLog(boolean use) { useWarnLog = use; }
	public static void setUseErrorLog(boolean use) { useErrorLog = use; }

	// formats only when arguments are given; a format that does not match them gives the raw text
	private static String format(String msg, Object... args) {
		if (args == null || args.length == 0)
			return msg;
		try {
			// A bad format falls back to the unformatted text; for example "%d" with "x" logs
			// "%d".
			return String.format(msg, args);
		} catch (IllegalFormatException e) {
			return msg;
		}
	}

	public static void i(String tag, String msg, Object... args) {
		if (useInfoLog)
			Log.i(tag, format(msg, args));
	}

	public static void w(String tag, String msg, Object... args) {
		if (useWarnLog)
			Log.w(tag, format(msg, args));
	}

	// depth: how many callers up the stack the reported place is
	public static void w(int depth, String tag, String msg, Object... args) {
		if (useWarnLog) {
			StackTraceElement[] stack = new Throwable().getStackTrace();
			// Index 0 is this method, so depth 0 names the direct caller; a depth past the end of
			// the stack adds nothing.
			Log.w(tag, format(msg, args) + (depth + 1 < stack.length ? " at " + stack[depth + 1] : ""));
		}
	}

	public static void e(String tag, String msg, Object... args) {
		if (useErrorLog)
			Log.e(tag, format(msg, args));
	}

	public static void FUNCTION_START(String tag, Object... args) { trace(tag, "START", args); }
	public static void FUNCTION_CALL(String tag, Object... args) { trace(tag, "CALL", args); }
	public static void FUNCTION_RETURN(String tag, Object... args) { trace(tag, "RETURN", args); }

	// "<calling method>() <kind> <args>"; a first String argument with a % is the format of the others
	private static void trace(String tag, String kind, Object... args) {
		if (!useTraceLog)
			return;
		// Index 2 skips trace and the FUNCTION_ method, naming the method that called FUNCTION_*.
		String text = new Throwable().getStackTrace()[2].getMethodName() + "() " + kind;
		// Example: ("%d items", 3) logs "3 items", while ("a", 3) logs "a 3".
		if (args.length > 0 && args[0] instanceof String && ((String) args[0]).indexOf('%') >= 0) {
			text += " " + format((String) args[0], Arrays.copyOfRange(args, 1, args.length));
		} else {
			for (Object arg : args)
				text += " " + arg;
		}
		Log.d(tag, text);
	}
}
