/*
 * Static logging helpers that prefix messages with the caller's class, method and line and forward
 * them to android.util.Log at a chosen level. Every path that writes goes through debugEnabled,
 * which is a compile-time false, so all the methods currently produce no output.
 */
package com.talrator.gege.util;

import android.util.Log;

/**
 * 日志工具类
 *
 */
public final class LogUtil {

	/**
	 * Setting this to true enables every level at once; there is no per-level switch.
	 */
	private static final boolean debugEnabled = false;

	private static final String logTag = "debug";

	/**
	 * Info 级别记录日志信息
	 *
	 * @param logMessage 消息
	 */
	public static void logInfo(String logMessage)
	{
		logInfoTagged(logTag, buildLogMessage(logMessage));
	}

	/**
	 * Warning 级别记录日志信息
	 *
	 * @param logMessage 消息
	 */
	public static void logWarning(String logMessage)
	{
		logWarningTagged(logTag, buildLogMessage(logMessage));
	}

	/**
	 * Error 级别记录日志信息
	 *
	 * @param logMessage 消息
	 */
	public static void logError(String logMessage)
	{
		logErrorTagged(logTag, buildLogMessage(logMessage));
	}

	/**
	 * Verbose 级别记录日志信息
	 *
	 * @param logMessage 消息
	 */
	public static void logVerbose(String logMessage)
	{
		logVerboseTagged(logTag, buildLogMessage(logMessage));
	}

	/**
	 * Index 2 skips this method and the public log method that called it, so it names the code
	 * that called logInfo, logWarning, logError or logVerbose; a call from any other depth labels
	 * the wrong frame. The stack walk runs even while logging is disabled.
	 */
	private static String buildLogMessage(String message)
	{
		StackTraceElement caller = (new Throwable()).getStackTrace()[2];
		String logMessage = "[" + caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber() + "] " + message + "\n";
		return logMessage;
	}

	/**
	 * Mutates the given throwable in place and returns the same object, leaving only its top frame
	 * so the logged trace is one line long.
	 */
	private static Throwable trimStackTrace(Throwable throwable)
	{
		Throwable result = throwable;

		StackTraceElement[] stackTrace = throwable.getStackTrace();
		stackTrace = new StackTraceElement[]
				{
						stackTrace[0]
				};
		result.setStackTrace(stackTrace);

		return result;
	}

	/**
	 * 记录对象异常
	 *
	 * @param object   对象
	 * @param throwable 异常
	 */
	public static void logObjectException(Object object, Throwable throwable)
	{
		if(debugEnabled)
		{
			String tag = getPureClassName(object);
			if(tag == null)
				tag = "objects";
			logErrorTagged(tag, Log.getStackTraceString(trimStackTrace(throwable)));
		}
	}

	/**
	 * A String argument becomes the tag itself; otherwise the tag is the simple name after the
	 * last dot, e.g. com.talrator.gege.Foo becomes Foo.
	 */
	private static String getPureClassName(Object object)
	{
		if(object == null)
		{
			Log.e(logTag, "getPureClassName() : object is null.");
		}
		String objectName = object.getClass().getName();
		if ("java.lang.String".equals(objectName)){
			return object.toString();
		}
		int lastDot = objectName.lastIndexOf('.');

		if(lastDot > 0)
		{
			objectName = objectName.substring(lastDot + 1);
		}

		return objectName;
	}

	/**
	 * 记录运行过程中的异常
	 *
	 * @param throwable 异常
	 */
	public static void logThrowable(Throwable throwable)
	{
		if(debugEnabled)
		{
			Log.e(logTag, Log.getStackTraceString(throwable));
		}
	}

	// ===========================================================
	// behind interfaces
	// ===========================================================
	public static void logInfoTagged(String logTag, String msgContent)
	{
		if(debugEnabled)
		{
			Log.i(logTag, msgContent);
		}
	}

	public static void logErrorTagged(String logTag, String msgContent)
	{
		if(debugEnabled)
		{
			Log.e(logTag, msgContent);
		}
	}

	public static void logVerboseTagged(String logTag, String msgContent)
	{
		if(debugEnabled)
		{
			Log.v(logTag, msgContent);
		}
	}

	public static void logWarningTagged(String logTag, String msgContent)
	{
		if(debugEnabled)
		{
			Log.w(logTag, msgContent);
		}
	}

}
