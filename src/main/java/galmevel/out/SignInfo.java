package galmevel.out;

/** 签名信息 */
public final class SignInfo {
	/** 视频ID */
	public int videoId = -1;
	
	/** 用户ID */
	public int userId = -1;
	
	/** 签名时间 */
	public long duration = -1;
	
	/** 视频名称 */
	public String name = null;
	
	/** 签名 */
	public String sign = null;
}
