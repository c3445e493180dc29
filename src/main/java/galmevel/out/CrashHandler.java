/*
 * Uncaught exception handler that formats the failure with StackTraceFormatter, reports it and an
 * exit through the tracker and destroys the tracker. It then passes the exception to the
 * previously installed handler, if there was one.
 */
package galmevel.out;

/**
 * UncaughtExceptionHandler子类 异常捕捉
 * 
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private RealAnalyticsTracker analytics;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private StackTraceFormatter formatter;

	public CrashHandler(RealAnalyticsTracker analytics, Thread.UncaughtExceptionHandler defaultHandler)
	{
		this.analytics = analytics;
		this.defaultHandler = defaultHandler;
		this.formatter = new StackTraceFormatter();
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable e)
	{
		String crashMessage = "UncaughtException";
		if (this.formatter != null)
		{
			String threadName;
			if (thread != null){
				threadName = thread.getName();
			}
			else{
				threadName = null;
			}
			// The thread name becomes the trailing braces part of the message; format is static,
			// so the formatter field only decides whether this branch runs.
			crashMessage = StackTraceFormatter.format(threadName, e);
		}
		analytics.reportCrash(crashMessage);
		analytics.reportExit();
		analytics.destroy();
		if (this.defaultHandler != null){
			this.defaultHandler.uncaughtException(thread, e);
		}
	}
}
