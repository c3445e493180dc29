/*
 * Turns a throwable into a one-line string: the root cause's simple class name, then each of its
 * stack frames as " at Class.method(File:line)", then the extra text in braces.
 */
package galmevel.out;

/**
 * 异常信息的格式化类
 * 
 */
public final class StackTraceFormatter
{
	StackTraceFormatter()
	{
	}

	/**
	 * Only the innermost cause's frames are printed, e.g. "IOException at
	 * app.Foo.read(Foo.java:12) {main}" for a wrapped IOException on thread main; a null throwable
	 * throws NullPointerException.
	 */
	public static String format(String params, Throwable throwable){
		Throwable rootCause = StackTraceFormatter.rootCause(throwable);
		StackTraceElement[] elements = StackTraceFormatter
				.rootCause(throwable).getStackTrace();
		StringBuilder builder = new StringBuilder();
		builder.append(rootCause.getClass().getSimpleName());
		for (StackTraceElement element : elements){
			if (element != null){
				builder.append(String.format(" at %s.%s(%s:%s)", element.getClassName(),
						element.getMethodName(), element.getFileName(), element.getLineNumber()));
			}
		}
		if (params != null){
			builder.append(String.format(" {%s}", params));
		}
		return builder.toString();
	}

	private static Throwable rootCause(Throwable throwable){
		while (throwable.getCause() != null){
			throwable = throwable.getCause();
		}
		return throwable;
	}
}
