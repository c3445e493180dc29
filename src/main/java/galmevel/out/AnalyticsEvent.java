/*
 * One analytics event; stored marks that it is already in analytics_v3, so the uploader does not
 * insert it again.
 */
package galmevel.out;

/**
 * 分析事件类
 * 
 * 
 */
public final class AnalyticsEvent
{
  String      eventId;

  String      eventInfo;

  boolean     stored;

	@Override
	public final String toString()
	{
	  return "{id: " + this.eventId + " info: " + this.eventInfo + " stored: " + this.stored + "}";
	}
}
