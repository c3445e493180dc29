/*
 * Plain record for one ad row read by AdDataOperator. Fields not declared here, such as name,
 * statisticUrl, thirdClick, thirdSta, endTime, videoIds and params, come from AdBase. toString
 * prints one field per line for logging.
 */
package galmevel.out;

public final class AdRecord extends AdBase
{
	public int videoId;
	public String iconUrl;
	public String locationUrl;
	public int loadingPosition;
	public int duration;
	public String platform;	// 广告平台
	
	@Override
	public final String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("videoId=").append(this.videoId);
		builder.append("\niconUrl=").append(this.iconUrl);
		builder.append("\niconName=").append(this.name);
		builder.append("\nstatistul=").append(this.statisticUrl);
		builder.append("\nlocationUrl=").append(this.locationUrl);
		builder.append("\nduration = ").append(this.duration);
		builder.append("\nthirdclick=").append(this.thirdClick);
		builder.append("\nthirdsta=").append(this.thirdSta);
		builder.append("\nendtime=").append(this.endTime);
		return builder.toString();
	}
}
