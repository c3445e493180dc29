/*
 * Checked exception that AdLoader throws for a failed ad request, with the server's response text,
 * or null, as its message.
 */
package galmevel.out;

/**
 * 获取广告接口的返回信息
 * 
 */
public final class AdException extends Exception
{
  public final static int ERRORCODE_SUCCESS  = 0;

  public final static int ERRORCODE_REQUESTFAIL = -1;

  public final static int ERRORCODE_NODATA = 102;

  public final static int ERRORCODE_NOINTERFACE = 50;
  
  private String  mMessage;

  public AdException(String msg)
  {
    super(msg);
    mMessage = msg;
  }
}
