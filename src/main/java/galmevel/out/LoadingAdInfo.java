/*
 * Loading-screen ad filled by AdLoader.loadLoadingAd from the DATA object of the server reply;
 * name and the third-party fields come from AdBase. toString lists the fields on two lines for
 * logging.
 */
package galmevel.out;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * 获取广告信息
 * 
 */
public final class LoadingAdInfo extends AdBase
{
  public String      iconUrl;

  public String      type;

  public Drawable    icon;

  public InputStream stream;

  public int         position;

  public double      zoom;

  public String      location;

  public long        showTime;

  public int         duration;

  /**
   * 0 when the reply has no BUYTYPE; 1 and 2 trigger the extra location request that fills
   * phoneNumber and messageDefinition.
   */
  public int         buyType;

  /**
   * From ad_tel for buy type 1 and from ad_mcode for buy type 2; otherwise null.
   */
  public String      phoneNumber;

  public String      messageDefinition;

	@Override
	public final String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("position=").append(position);
		builder.append(" type=").append(type);
		builder.append(" icon_url=").append(iconUrl);
		builder.append(" zoom=").append(zoom).append("\n");
		builder.append("location=").append(location);
		builder.append(" show_time=").append(showTime);
		builder.append(" duration=").append(duration);
		builder.append(" BuyType = ").append(buyType);
		builder.append(" mPhoneNum = ").append(phoneNumber);
		builder.append(" mMessageDef = ").append(messageDefinition);
		return builder.toString();
	}
}
