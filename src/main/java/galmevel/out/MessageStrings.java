/*
 * Holds a fixed table of user-interface messages in three languages: English, simplified Chinese
 * and traditional Chinese. Each public int constant is an index, and the same index selects the
 * matching text in each of the three parallel String arrays. So the constants and all three arrays
 * must keep the same order and length, with constants running 0, 1, 2 and up without gaps. Some
 * entries hold a %s placeholder, so callers are expected to fill them with String.format before
 * showing them. The class has no methods and no instance state; everything is a static final
 * field.
 */
package galmevel.out;

/**
 * Every member is static and the class is final, so it is never subclassed. The protected arrays
 * are therefore reachable only from code in package galmevel.out. The array references are final,
 * but Java does not freeze array contents, so any code with access can still overwrite elements.
 * Indexing is purely positional: ID_OK is 13, so element 13 gives "OK", "确定" or "確定". To add a
 * message, give the constant the next unused number and append its text at that same position in
 * all three arrays. Inserting an entry mid-array shifts every later index and breaks every
 * constant after it. For placeholders, String.format applied to entry 57 with "Twitter" yields
 * "Twitter：Succeed!".
 */
public final class MessageStrings {

    /**
     * The named constant for Message ID_DONE.
     * <p>
     *      英    文: Done
     *  </p>
     *  <p>
     *      简体中文: 完成
     *  </p>
     * <p>
     * 繁體中文: 完成
     *  </p>
     */
    public static final int ID_DONE = 0;

    /**
     * The named constant for Message ID_SIGN.
     * <p>
     *      英    文: Sign
     *  </p>
     *  <p>
     *      简体中文: 签到
     *  </p>
     * <p>
     * 繁體中文: 簽到
     *  </p>
     */
    public static final int ID_SIGN = 1;

    /**
     * The named constant for Message ID_SHARE.
     * <p>
     *      英    文: Share
     *  </p>
     *  <p>
     *      简体中文: 分享
     *  </p>
     * <p>
     * 繁體中文: 分享
     *  </p>
     */
    public static final int ID_SHARE = 2;

    /**
     * The named constant for Message ID_STOP.
     * <p>
     *      英    文: Stop
     *  </p>
     *  <p>
     *      简体中文: 停止
     *  </p>
     * <p>
     * 繁體中文: 停止
     *  </p>
     */
    public static final int ID_STOP = 3;

    /**
     * The named constant for Message ID_PAUSE.
     * <p>
     *      英    文: Pause
     *  </p>
     *  <p>
     *      简体中文: 暂停
     *  </p>
     * <p>
     * 繁體中文: 暫停
     *  </p>
     */
    public static final int ID_PAUSE = 4;

    /**
     * The named constant for Message ID_PLAY.
     * <p>
     *      英    文: Play
     *  </p>
     *  <p>
     *      简体中文: 播放
     *  </p>
     * <p>
     * 繁體中文: 播放
     *  </p>
     */
    public static final int ID_PLAY = 5;

    /**
     * The named constant for Message ID_FAV.
     * <p>
     *      英    文: Fav
     *  </p>
     *  <p>
     *      简体中文: 收藏
     *  </p>
     * <p>
     * 繁體中文: 收藏
     *  </p>
     */
    public static final int ID_FAV = 6;

    /**
     * The named constant for Message ID_ALLCHANNEL.
     * <p>
     *      英    文: AllChannel
     *  </p>
     *  <p>
     *      简体中文: 全部频道
     *  </p>
     * <p>
     * 繁體中文: 全部頻道
     *  </p>
     */
    public static final int ID_ALLCHANNEL = 7;

    /**
     * The named constant for Message ID_BACK.
     * <p>
     *      英    文: Back
     *  </p>
     *  <p>
     *      简体中文: 返回
     *  </p>
     * <p>
     * 繁體中文: 返回
     *  </p>
     */
    public static final int ID_BACK = 8;

    /**
     * The named constant for Message ID_LOADINGDATA.
     * <p>
     *      英    文: Loading data...
     *  </p>
     *  <p>
     *      简体中文: 正在读取数据...
     *  </p>
     * <p>
     * 繁體中文: 正在讀取數據...
     *  </p>
     */
    public static final int ID_LOADINGDATA = 9;

    /**
     * The named constant for Message ID_LOADING.
     * <p>
     *      英    文: Loading...
     *  </p>
     *  <p>
     *      简体中文: 正在缓冲...
     *  </p>
     * <p>
     * 繁體中文: 正在緩衝...
     *  </p>
     */
    public static final int ID_LOADING = 10;

    /**
     * The named constant for Message ID_REGISTER.
     * <p>
     *      英    文: Register
     *  </p>
     *  <p>
     *      简体中文: 注册
     *  </p>
     * <p>
     * 繁體中文: 註冊
     *  </p>
     */
    public static final int ID_REGISTER = 11;

    /**
     * The named constant for Message ID_CANCEL.
     * <p>
     *      英    文: Cancel
     *  </p>
     *  <p>
     *      简体中文: 取消
     *  </p>
     * <p>
     * 繁體中文: 取消
     *  </p>
     */
    public static final int ID_CANCEL = 12;

    /**
     * The named constant for Message ID_OK.
     * <p>
     *      英    文: OK
     *  </p>
     *  <p>
     *      简体中文: 确定
     *  </p>
     * <p>
     * 繁體中文: 確定
     *  </p>
     */
    public static final int ID_OK = 13;

    /**
     * The named constant for Message ID_MIDDLE.
     * <p>
     *      英    文: Middle
     *  </p>
     *  <p>
     *      简体中文: 中立
     *  </p>
     * <p>
     * 繁體中文: 中立
     *  </p>
     */
    public static final int ID_MIDDLE = 14;

    /**
     * The named constant for Message ID_PROMPT.
     * <p>
     *      英    文: Prompt
     *  </p>
     *  <p>
     *      简体中文: 提示
     *  </p>
     * <p>
     * 繁體中文: 提示
     *  </p>
     */
    public static final int ID_PROMPT = 15;

    /**
     * The named constant for Message ID_NOT_PROMPT.
     * <p>
     *      英    文: Don't prompt again
     *  </p>
     *  <p>
     *      简体中文: 不再提示
     *  </p>
     * <p>
     * 繁體中文: 不再提示
     *  </p>
     */
    public static final int ID_NOT_PROMPT = 16;

    /**
     * The named constant for Message ID_EXIT_OR_NOT.
     * <p>
     *      英    文: Quit The Application?
     *  </p>
     *  <p>
     *      简体中文: 是否退出程序？
     *  </p>
     * <p>
     * 繁體中文: 是否退出程序？
     *  </p>
     */
    public static final int ID_EXIT_OR_NOT = 17;

    /**
     * The named constant for Message ID_SINA_REGISTER_THROUGH_SMS_CONTENT.
     * <p>
     *      英    文: 1.Sina Microblog user name and password will be sent to your phone as a message after registration message delivered,please check your messagebox.If not receive in one minute ,please try to login with  your cell phone number as the user name,and the password is your last six phone numbers.
     2.Send text message to Sina microblog registration number:123987651023. SMS expense standard is 10 Fen RMB,and it's charged by the operator.
     3.Phone number is only used for Sina microblog login,invisible for others.
     *  </p>
     *  <p>
     *      简体中文: １、新浪微博用户名和密码将在短信发送成功后以短信形式回复到您的手机，请注意查收，如果一分钟内未收到回复短信，请使用手机号码作为用户名，手机号码后六位作为密码尝试登录。
     ２、发送短信至新浪微博注册号码：123987651023，标准短信资费为10分，由运营商收取。
     ３、手机号仅用于新浪微博用户登录，其他用户不可见。
     *  </p>
     *  <p>
     *      繁體中文: 1 、新浪微博用戶名和密碼將在短信發送成功後以短信形式回復到您的手機，請注意查收，如果一分鐘內未收到回復短信，請使用手機號碼作為用戶名，手機號碼後六位元作為密碼嘗試登錄。
     ２、發送短信至新浪微博註冊號碼：123987651023，標準短信資費為10分，由運營商收取。
     ３、手機號僅用於新浪微博用戶登陸，其他用戶不可見。
     *  </p>
     */
    public static final int ID_SINA_REGISTER_THROUGH_SMS_CONTENT = 18;

    /**
     * The named constant for Message ID_REGISTERFAILED.
     * <p>
     *      英    文: 获取新浪短信注册地址失败，请重试!
     *  </p>
     *  <p>
     *      简体中文: 获取新浪短信注册地址失败，请重试!
     *  </p>
     * <p>
     * 繁體中文: 获取新浪短信注册地址失败，请重试!
     *  </p>
     */
    public static final int ID_REGISTERFAILED = 19;

    /**
     * The named constant for Message ID_RETRY.
     * <p>
     *      英    文: Retry
     *  </p>
     *  <p>
     *      简体中文: 重试
     *  </p>
     * <p>
     * 繁體中文: 重試
     *  </p>
     */
    public static final int ID_RETRY = 20;

    /**
     * The named constant for Message ID_PLAY_FAILED.
     * <p>
     *      英    文: Dear user,there is some problem with your network connection, please try again later if video cannot play normal!
     *  </p>
     *  <p>
     *      简体中文: 尊敬的用户，您目前使用的网络出现异常，若影响到视频正常观看，请稍后再尝试播放！
     *  </p>
     * <p>
     * 繁體中文: 尊敬的用戶，您目前使用的網絡出現異常，若影響正常視頻觀看，請稍後再嘗試播放！
     *  </p>
     */
    public static final int ID_PLAY_FAILED = 21;

    /**
     * The named constant for Message ID_IGNORE.
     * <p>
     *      英    文: Ignore
     *  </p>
     *  <p>
     *      简体中文: 忽略
     *  </p>
     * <p>
     * 繁體中文: 忽略
     *  </p>
     */
    public static final int ID_IGNORE = 22;

    /**
     * The named constant for Message ID_NONETWORK.
     * <p>
     *      英    文: Network is not connected, application exit
     *  </p>
     *  <p>
     *      简体中文: 没有网络连接，退出程序
     *  </p>
     * <p>
     * 繁體中文: 沒有網絡連接，退出程序
     *  </p>
     */
    public static final int ID_NONETWORK = 23;

    /**
     * The named constant for Message ID_TEST_PLAY_OVER.
     * <p>
     *      英    文: 尊敬的用户，由于您未订购该内容，预览体验结束!
     *  </p>
     *  <p>
     *      简体中文: 尊敬的用户，由于您未订购该内容，预览体验结束!
     *  </p>
     * <p>
     * 繁體中文: 尊敬的用户，由于您未订购该内容，预览体验结束!
     *  </p>
     */
    public static final int ID_TEST_PLAY_OVER = 24;

    /**
     * The named constant for Message ID_NET_CHANGED.
     * <p>
     *      英    文: 尊敬的用户您好！您的无线局域网已中断，运营商会对您当前使用的网络连接收取流量费用，建议您使用无线局域网。
     *  </p>
     *  <p>
     *      简体中文: 尊敬的用户您好！您的无线局域网已中断，运营商会对您当前使用的网络连接收取流量费用，建议您使用无线局域网。
     *  </p>
     * <p>
     * 繁體中文: 尊敬的用户您好！您的无线局域网已中断，运营商会对您当前使用的网络连接收取流量费用，建议您使用无线局域网。
     *  </p>
     */
    public static final int ID_NET_CHANGED = 25;

    /**
     * The named constant for Message ID_NO.
     * <p>
     *      英    文: No
     *  </p>
     *  <p>
     *      简体中文: 否
     *  </p>
     * <p>
     * 繁體中文: 否
     *  </p>
     */
    public static final int ID_NO = 26;

    /**
     * The named constant for Message ID_YES.
     * <p>
     *      英    文: Yes
     *  </p>
     *  <p>
     *      简体中文: 是
     *  </p>
     * <p>
     * 繁體中文: 是
     *  </p>
     */
    public static final int ID_YES = 27;

    /**
     * The named constant for Message ID_DEL_FAV_FAILED.
     * <p>
     *      英    文: Fail cancel favourite！
     *  </p>
     *  <p>
     *      简体中文: 添加收藏失败，您或许已经收藏了此频道！
     *  </p>
     * <p>
     * 繁體中文: 添加收藏失敗，您或許已經收藏了此頻道！
     *  </p>
     */
    public static final int ID_DEL_FAV_FAILED = 28;

    /**
     * The named constant for Message ID_ALL_CHANNELS.
     * <p>
     *      英    文: Channel Name
     *  </p>
     *  <p>
     *      简体中文: 全部频道
     *  </p>
     * <p>
     * 繁體中文: 全部頻道
     *  </p>
     */
    public static final int ID_ALL_CHANNELS = 29;

    /**
     * The named constant for Message ID_WEIBO_LOGIN_FAILED.
     * <p>
     *      英    文: Verify Login Failed!
     *  </p>
     *  <p>
     *      简体中文: 认证登录失败！
     *  </p>
     * <p>
     * 繁體中文: 認證登錄失敗！
     *  </p>
     */
    public static final int ID_WEIBO_LOGIN_FAILED = 30;

    /**
     * The named constant for Message ID_WEIBO_SINA.
     * <p>
     *      英    文: Sina Microblog
     *  </p>
     *  <p>
     *      简体中文: 新浪微博
     *  </p>
     * <p>
     * 繁體中文: 新浪微博
     *  </p>
     */
    public static final int ID_WEIBO_SINA = 31;

    /**
     * The named constant for Message ID_UNKNOW_ERROR_CODE.
     * <p>
     *      英    文: Unknown Error:
     *  </p>
     *  <p>
     *      简体中文: 未知错误码:
     *  </p>
     * <p>
     * 繁體中文: 未知錯誤碼:
     *  </p>
     */
    public static final int ID_UNKNOW_ERROR_CODE = 32;

    /**
     * The named constant for Message ID_USER_EXITS.
     * <p>
     *      英    文: This username has existed already!
     *  </p>
     *  <p>
     *      简体中文: 用户名已经存在!
     *  </p>
     * <p>
     * 繁體中文: 用戶名已存在!
     *  </p>
     */
    public static final int ID_USER_EXITS = 33;

    /**
     * The named constant for Message ID_USER_OR_PASS_ERROR.
     * <p>
     *      英    文: Incorrect username or password!
     *  </p>
     *  <p>
     *      简体中文: 用户名或者密码错误!
     *  </p>
     * <p>
     * 繁體中文: 用戶名或者密碼錯誤!
     *  </p>
     */
    public static final int ID_USER_OR_PASS_ERROR = 34;

    /**
     * The named constant for Message ID_USE_MORE_DEVICE.
     * <p>
     *      英    文: Excessive login requests!
     *  </p>
     *  <p>
     *      简体中文: 使用过多的设备登录本系统!
     *  </p>
     * <p>
     * 繁體中文: 使用過多的設備訪問此系統!
     *  </p>
     */
    public static final int ID_USE_MORE_DEVICE = 35;

    /**
     * The named constant for Message ID_MAIL_ERROR.
     * <p>
     *      英    文: Account information does not matched,password cannot be retrieved!
     *  </p>
     *  <p>
     *      简体中文: 你填写的账户资料不匹配，不能使用取回密码功能!
     *  </p>
     * <p>
     * 繁體中文: 你填寫的帳戶資料不匹配，不能用於取回密碼!
     *  </p>
     */
    public static final int ID_MAIL_ERROR = 36;

    /**
     * The named constant for Message ID_INSUFFICIENT_BALANCE.
     * <p>
     *      英    文: Insufficient balance!
     *  </p>
     *  <p>
     *      简体中文: 余额不足!
     *  </p>
     * <p>
     * 繁體中文: 餘額不足!
     *  </p>
     */
    public static final int ID_INSUFFICIENT_BALANCE = 37;

    /**
     * The named constant for Message ID_ERROR_PLAY_SIGN.
     * <p>
     *      英    文: Signature Error!
     *  </p>
     *  <p>
     *      简体中文: 签名错误!
     *  </p>
     * <p>
     * 繁體中文: 簽名錯誤!
     *  </p>
     */
    public static final int ID_ERROR_PLAY_SIGN = 38;

    /**
     * The named constant for Message ID_ERROR_PLAY_EXPIRED_VIDEO.
     * <p>
     *      英    文: Expired Channel!
     *  </p>
     *  <p>
     *      简体中文: 购买的频道已经过期!
     *  </p>
     * <p>
     * 繁體中文: 購買的頻道已經過期!
     *  </p>
     */
    public static final int ID_ERROR_PLAY_EXPIRED_VIDEO = 39;

    /**
     * The named constant for Message ID_ERROR_PLAY_EXPIRED_CP.
     * <p>
     *      英    文: Expired CP!
     *  </p>
     *  <p>
     *      简体中文: 购买的CP已经过期!
     *  </p>
     * <p>
     * 繁體中文: 購買的CP已經到期!
     *  </p>
     */
    public static final int ID_ERROR_PLAY_EXPIRED_CP = 40;

    /**
     * The named constant for Message ID_RADIO_PLAYING.
     * <p>
     *      英    文: Playing radio...
     *  </p>
     *  <p>
     *      简体中文: 正在播放广播...
     *  </p>
     * <p>
     * 繁體中文: 正在播放廣播...
     *  </p>
     */
    public static final int ID_RADIO_PLAYING = 41;

    /**
     * The named constant for Message ID_GALMEVEL_TV_RUNNING.
     * <p>
     *      英    文: The Vidora TV is running...
     *  </p>
     *  <p>
     *      简体中文: 手机电视正在运行...
     *  </p>
     * <p>
     * 繁體中文: 手機電視正在運行...
     *  </p>
     */
    public static final int ID_GALMEVEL_TV_RUNNING = 42;

    /**
     * The named constant for Message ID_NULL_NOT_ALLOW.
     * <p>
     *      英    文: Tips:There is no data to submit!
     *  </p>
     *  <p>
     *      简体中文: 温馨提示：分享内容不能为空！
     *  </p>
     * <p>
     * 繁體中文: 溫馨提示：分享內容不能為空！
     *  </p>
     */
    public static final int ID_NULL_NOT_ALLOW = 43;

    /**
     * The named constant for Message ID_SHARE_DEFAULT_TEXT.
     * <p>
     *      英    文: Write your comments…
     *  </p>
     *  <p>
     *      简体中文: 说点什么吧...
     *  </p>
     * <p>
     * 繁體中文: 說點什么吧...
     *  </p>
     */
    public static final int ID_SHARE_DEFAULT_TEXT = 44;

    /**
     * The named constant for Message ID_VIDEO_INIT.
     * <p>
     *      英    文: Initializing video resource, please wait!
     *  </p>
     *  <p>
     *      简体中文: 视频初始化中，请稍后退出！
     *  </p>
     * <p>
     * 繁體中文: 視頻初始化中，請稍後退出！
     *  </p>
     */
    public static final int ID_VIDEO_INIT = 45;

    /**
     * The named constant for Message ID_LOADED.
     * <p>
     *      英    文: Data loaded
     *  </p>
     *  <p>
     *      简体中文: 已载入
     *  </p>
     * <p>
     * 繁體中文: 已載入
     *  </p>
     */
    public static final int ID_LOADED = 46;

    /**
     * The named constant for Message ID_VIDEO_PLAYING.
     * <p>
     *      英    文: Click to play video...
     *  </p>
     *  <p>
     *      简体中文: 点击进入观看视频...
     *  </p>
     * <p>
     * 繁體中文: 點擊進入觀看視頻...
     *  </p>
     */
    public static final int ID_VIDEO_PLAYING = 47;

    /**
     * The named constant for Message ID_PLEASE_LOGIN.
     * <p>
     *      英    文: Please login!
     *  </p>
     *  <p>
     *      简体中文: 您还没有登录，请登录后再进行此操作！
     *  </p>
     * <p>
     * 繁體中文: 您還沒有登錄，請登錄後再進行此操作！
     *  </p>
     */
    public static final int ID_PLEASE_LOGIN = 48;

    /**
     * The named constant for Message ID_CAN_NOT_GET_THE_MEDIA_URL.
     * <p>
     *      英    文: Not able to retrieve the link.
     *  </p>
     *  <p>
     *      简体中文: 获取不到播放地址
     *  </p>
     * <p>
     * 繁體中文: 獲取不到播放地址
     *  </p>
     */
    public static final int ID_CAN_NOT_GET_THE_MEDIA_URL = 49;

    /**
     * The named constant for Message ID_DEL_FAV_SUCCEED.
     * <p>
     *      英    文: Cancel favourite success！
     *  </p>
     *  <p>
     *      简体中文: 取消收藏！
     *  </p>
     * <p>
     * 繁體中文: 取消收藏！
     *  </p>
     */
    public static final int ID_DEL_FAV_SUCCEED = 50;

    /**
     * The named constant for Message ID_ADD_FAV_SUCCEED.
     * <p>
     *      英    文: Add successfully!
     *  </p>
     *  <p>
     *      简体中文: 收藏成功！
     *  </p>
     * <p>
     * 繁體中文: 收藏成功！
     *  </p>
     */
    public static final int ID_ADD_FAV_SUCCEED = 51;

    /**
     * The named constant for Message ID_ADD_FAV_FAILED.
     * <p>
     *      英    文: You have already added it to Favourites!
     *  </p>
     *  <p>
     *      简体中文: 添加收藏失败！
     *  </p>
     * <p>
     * 繁體中文: 添加收藏失敗！
     *  </p>
     */
    public static final int ID_ADD_FAV_FAILED = 52;

    /**
     * The named constant for Message ID_MY_FAV.
     * <p>
     *      英    文: My Favorite
     *  </p>
     *  <p>
     *      简体中文: 我的收藏
     *  </p>
     * <p>
     * 繁體中文: 我的收藏
     *  </p>
     */
    public static final int ID_MY_FAV = 53;

    /**
     * The named constant for Message ID_PLAYING.
     * <p>
     *      英    文: playing
     *  </p>
     *  <p>
     *      简体中文: 正在播放
     *  </p>
     * <p>
     * 繁體中文: 正在播放
     *  </p>
     */
    public static final int ID_PLAYING = 54;

    /**
     * The named constant for Message ID_NEXT_PROGRAMME.
     * <p>
     *      英    文: next
     *  </p>
     *  <p>
     *      简体中文: 即将播放
     *  </p>
     * <p>
     * 繁體中文: 即將播放
     *  </p>
     */
    public static final int ID_NEXT_PROGRAMME = 55;

    /**
     * The named constant for Message ID_ERROR_PLAY_NOURL.
     * <p>
     *      英    文: Play address is not provided!
     *  </p>
     *  <p>
     *      简体中文: 服务商没提供视频的播放地址!
     *  </p>
     * <p>
     * 繁體中文: 服務上沒有提供視頻的地址!
     *  </p>
     */
    public static final int ID_ERROR_PLAY_NOURL = 56;

    /**
     * The named constant for Message ID_WEIBO_SHARE_SUCCESS.
     * <p>
     *      英    文: %s：Succeed!
     *  </p>
     *  <p>
     *      简体中文: %s：分享成功！
     *  </p>
     * <p>
     * 繁體中文: %s：分享成功！
     *  </p>
     */
    public static final int ID_WEIBO_SHARE_SUCCESS = 57;

    /**
     * The named constant for Message ID_WEIBO_SIGN_SUCCESS.
     * <p>
     *      英    文: %s：Succeed!
     *  </p>
     *  <p>
     *      简体中文: %s：签到成功！
     *  </p>
     * <p>
     * 繁體中文: %s：簽到成功！
     *  </p>
     */
    public static final int ID_WEIBO_SIGN_SUCCESS = 58;

    /**
     * The named constant for Message ID_WEIBO_RECOMMEND_SUCCESS.
     * <p>
     *      英    文: %s：Succeed!
     *  </p>
     *  <p>
     *      简体中文: %s：推荐成功，感谢支持！
     *  </p>
     * <p>
     * 繁體中文: %s：推薦成功，感謝支持！
     *  </p>
     */
    public static final int ID_WEIBO_RECOMMEND_SUCCESS = 59;

    /**
     * The named constant for Message ID_WEIBO_SHARE_FAILED.
     * <p>
     *      英    文: %s：Failure, please try again.
     *  </p>
     *  <p>
     *      简体中文: %s：分享失败，请再试一次！
     *  </p>
     * <p>
     * 繁體中文: %s：分享失敗，請再試一次！
     *  </p>
     */
    public static final int ID_WEIBO_SHARE_FAILED = 60;

    /**
     * The named constant for Message ID_WEIBO_SIGN_FAILED.
     * <p>
     *      英    文: %s：Failure, please try again.
     *  </p>
     *  <p>
     *      简体中文: %s：签到失败，请再试一次！
     *  </p>
     * <p>
     * 繁體中文: %s：簽到失敗，請再試一次！
     *  </p>
     */
    public static final int ID_WEIBO_SIGN_FAILED = 61;

    /**
     * The named constant for Message ID_WEIBO_RECOMMEND_FAILED.
     * <p>
     *      英    文: %s：Failure, please try again.！
     *  </p>
     *  <p>
     *      简体中文: %s：推荐失败，请再试一次！
     *  </p>
     * <p>
     * 繁體中文: %s：推薦失敗，請再試一次！
     *  </p>
     */
    public static final int ID_WEIBO_RECOMMEND_FAILED = 62;

    /**
     * The named constant for Message ID_WEIBO_SEND_REPEAT.
     * <p>
     *      英    文: %s：Please take a break！
     *  </p>
     *  <p>
     *      简体中文: %s：发送失败！稍事休息，不要刷屏哦。
     *  </p>
     * <p>
     * 繁體中文: %s：發送失敗！稍事休息，不要刷屏哦。
     *  </p>
     */
    public static final int ID_WEIBO_SEND_REPEAT = 63;

    /**
     * The named constant for Message ID_AUTHORIZATIONFAILED.
     * <p>
     *      英    文: %s：Sorry! Authorization failure, please try again.
     *  </p>
     *  <p>
     *      简体中文: %s：授权已失效，请重新授权。
     *  </p>
     * <p>
     * 繁體中文: %s：授權已失效，請重新授權。
     *  </p>
     */
    public static final int ID_AUTHORIZATIONFAILED = 64;

    /**
     * The named constant for Message ID_WEIBO_QQ.
     * <p>
     *      英    文: Tencent Microblog
     *  </p>
     *  <p>
     *      简体中文: 腾讯微博
     *  </p>
     * <p>
     * 繁體中文: 騰訊微博
     *  </p>
     */
    public static final int ID_WEIBO_QQ = 65;

    /**
     * The named constant for Message ID_WEIBO_RENREN.
     * <p>
     *      英    文: RenRen
     *  </p>
     *  <p>
     *      简体中文: 人人网
     *  </p>
     * <p>
     * 繁體中文: 人人
     *  </p>
     */
    public static final int ID_WEIBO_RENREN = 66;

    /**
     * The named constant for Message ID_DOWNLOADLIB_FINISH.
     * <p>
     *      英    文: Decoder download completed.
     *  </p>
     *  <p>
     *      简体中文: 解码器下载完成。
     *  </p>
     * <p>
     * 繁體中文: 解碼器下載完成。
     *  </p>
     */
    public static final int ID_DOWNLOADLIB_FINISH = 67;

    /**
     * The named constant for Message ID_DOWNLOADLIB_FAILED.
     * <p>
     *      英    文: Decoder download failed.
     *  </p>
     *  <p>
     *      简体中文: 解码器下载失败。
     *  </p>
     * <p>
     * 繁體中文: 解碼器下載失敗。
     *  </p>
     */
    public static final int ID_DOWNLOADLIB_FAILED = 68;

    /**
     * The named constant for Message ID_DOWNLOADLIB_PROMPT_PROGRESS.
     * <p>
     *      英    文: Downloading decoder, please wait...
     *  </p>
     *  <p>
     *      简体中文: 正在下载解码器，请稍候...
     *  </p>
     * <p>
     * 繁體中文: 正在下載解碼器，請稍候...
     *  </p>
     */
    public static final int ID_DOWNLOADLIB_PROMPT_PROGRESS = 69;

    /**
     * The named constant for Message ID_DOWNLOADLIB_PROMPT.
     * <p>
     *      英    文: Need the latest decoder,please click Ok to download!
     *  </p>
     *  <p>
     *      简体中文: 该版本需要最新解码器,点击确定开始下载!
     *  </p>
     * <p>
     * 繁體中文: 該版本需要最新解碼器,點解確定開始下載!
     *  </p>
     */
    public static final int ID_DOWNLOADLIB_PROMPT = 70;

    /**
     * The named constant for Message ID_SHARE_MICRO_VIDEO.
     * <p>
     *      英    文: Share this video clip to my friends(Slide pictures for more choices)!
     *  </p>
     *  <p>
     *      简体中文: 将本段“微视频”分享给我的好友！（滑动图片，选择更多）
     *  </p>
     * <p>
     * 繁體中文: 將本段“微視頻”分享給我的好友！（滑動圖片，選擇更多）
     *  </p>
     */
    public static final int ID_SHARE_MICRO_VIDEO = 71;

    /**
     * The named constant for Message ID_TIPS_SHARE_MICRO_VIDEO.
     * <p>
     *      英    文: Video clip shareing will not cost data,please feel free to use it.
     *  </p>
     *  <p>
     *      简体中文: 提示：“微视频”分享不占用流量，请放心使用！
     *  </p>
     * <p>
     * 繁體中文: 提示：“微視頻”分享不占用流量，請放心使用！
     *  </p>
     */
    public static final int ID_TIPS_SHARE_MICRO_VIDEO = 72;

    /**
     * The named constant for Message ID_SHARE_TO_MICRO_BLOG.
     * <p>
     *      英    文: Share To Microblog
     *  </p>
     *  <p>
     *      简体中文: 分享
     *  </p>
     * <p>
     * 繁體中文: 分享
     *  </p>
     */
    public static final int ID_SHARE_TO_MICRO_BLOG = 73;

    /**
     * The named constant for Message ID_PROMPT_PLEASEWAIT.
     * <p>
     *      英    文: Initializing program, please try again later.
     *  </p>
     *  <p>
     *      简体中文: 您好，播放器初始化中，请您稍后再试。
     *  </p>
     * <p>
     * 繁體中文: 您好，播放器初始化中，請您稍後再試。
     *  </p>
     */
    public static final int ID_PROMPT_PLEASEWAIT = 74;

    /**
     * The named constant for Message ID_LABEL_TITLE_SIGN.
     * <p>
     *      英    文: 请先登录~
     *  </p>
     *  <p>
     *      简体中文: 请先登录~
     *  </p>
     * <p>
     * 繁體中文: 請先登錄~
     *  </p>
     */
    public static final int ID_LABEL_TITLE_SIGN = 75;

    /**
     * The named constant for Message ID_NETWORK_MESSAGE.
     * <p>
     *      英    文: This application need WLAN or 3G services network, please click OK to set wireless network.
     *  </p>
     *  <p>
     *      简体中文: 本应用需要使用WLAN网络或者电信3G网络，请点击确定设置网络。
     *  </p>
     * <p>
     * 繁體中文: 本應用需要使用WLAN網絡或者開通3G服務，請點擊確定設置網絡。
     *  </p>
     */
    public static final int ID_NETWORK_MESSAGE = 76;

    /**
     * The named constant for Message ID_EXIT.
     * <p>
     *      英    文: Exit
     *  </p>
     *  <p>
     *      简体中文: 退出
     *  </p>
     * <p>
     * 繁體中文: 退出
     *  </p>
     */
    public static final int ID_EXIT = 77;

    /**
     * The named constant for Message ID_PROMPT_USER.
     * <p>
     *      英    文: This app requires network connection. WLAN connection is recommended. 3G network connection will be charged by network provider, please contact the provider(China Mobile, China Unicom, China Telecom) for detailed standard charge.
     *  </p>
     *  <p>
     *      简体中文: 本软件需在联网状态下使用，建议您使用WLAN网络免费收看，如使用3G网络，流量资费请咨询当地运营商（移动、联通、电信）。
     *  </p>
     * <p>
     * 繁體中文: 本軟件須在聯網狀態下使用，建議您使用WLAN網絡免費觀看，如使用3G網絡，流量資費請諮詢當地運營商（移動、聯通、電信）。
     *  </p>
     */
    public static final int ID_PROMPT_USER = 78;

    /**
     * The named constant for Message ID_DEFAULTMSG_VOD_SIGN.
     * <p>
     *      英    文: 我正在使用%s收看
     *  </p>
     *  <p>
     *      简体中文: 我正在使用%s收看
     *  </p>
     * <p>
     * 繁體中文: 我正在使用%s收看
     *  </p>
     */
    public static final int ID_DEFAULTMSG_VOD_SIGN = 79;

    /**
     * The named constant for Message ID_WEIBO_FACEBOOK.
     * <p>
     *      英    文: Facebook
     *  </p>
     *  <p>
     *      简体中文: Facebook
     *  </p>
     * <p>
     * 繁體中文: Facebook
     *  </p>
     */
    public static final int ID_WEIBO_FACEBOOK = 80;

    /**
     * The named constant for Message ID_LABEL_UPDATE.
     * <p>
     *      英    文: Update
     *  </p>
     *  <p>
     *      简体中文: 升级
     *  </p>
     * <p>
     * 繁體中文: 升级
     *  </p>
     */
    public static final int ID_LABEL_UPDATE = 81;

    /**
     * The named constant for Message ID_DOWNLOADING.
     * <p>
     *      英    文: Downloading
     *  </p>
     *  <p>
     *      简体中文: 下载中
     *  </p>
     * <p>
     * 繁體中文: 下载中
     *  </p>
     */
    public static final int ID_DOWNLOADING = 82;

    /**
     * The named constant for Message ID_DOWNLOAD_FAILED_PROMPT.
     * <p>
     *      英    文: download failed
     *  </p>
     *  <p>
     *      简体中文: 下载失败
     *  </p>
     * <p>
     * 繁體中文: 下载失败
     *  </p>
     */
    public static final int ID_DOWNLOAD_FAILED_PROMPT = 83;

    /**
     * The named constant for Message ID_DOWNLOAD_FAILED.
     * <p>
     *      英    文: Data download failed. Probably caused by, 1. Wrong network connection. 2. Not enough storage space
     *  </p>
     *  <p>
     *      简体中文: 下载数据失败，有可能是以下原因导致的：1.网络连接不正常。2.设备存储空间不足
     *  </p>
     * <p>
     * 繁體中文: 下载数据失败，有可能是以下原因导致的：1.网络连接不正常。2.设备存储空间不足
     *  </p>
     */
    public static final int ID_DOWNLOAD_FAILED = 84;

    /**
     * The named constant for Message ID_UPDATE_MESSAGE.
     * <p>
     *      英    文: Please set allowing unknown sources application to install.
     *  </p>
     *  <p>
     *      简体中文: 请允许安装非电子市场提供的应用程序。
     *  </p>
     * <p>
     * 繁體中文: 请允许安装非电子市场提供的应用程序。
     *  </p>
     */
    public static final int ID_UPDATE_MESSAGE = 85;

    /**
     * The named constant for Message ID_WEIBO_TWITTER.
     * <p>
     *      英    文: Twitter
     *  </p>
     *  <p>
     *      简体中文: Twitter
     *  </p>
     * <p>
     * 繁體中文: Twitter
     *  </p>
     */
    public static final int ID_WEIBO_TWITTER = 86;

    /**
     * The named constant for Message ID_PAGE_LOADING.
     * <p>
     *      英    文: loading...
     *  </p>
     *  <p>
     *      简体中文: 页面正在加载，请稍候...
     *  </p>
     * <p>
     * 繁體中文: 頁面正在加載，請稍候...
     *  </p>
     */
    public static final int ID_PAGE_LOADING = 87;

    /**
     * The named constant for Message ID_ERROR.
     * <p>
     *      英    文: Error
     *  </p>
     *  <p>
     *      简体中文: 错误
     *  </p>
     * <p>
     * 繁體中文: 錯誤
     *  </p>
     */
    public static final int ID_ERROR = 88;

    /**
     * The named constant for Message ID_NO_NETWORK.
     * <p>
     *      英    文: Can’t read data,please check the network connection.
     *  </p>
     *  <p>
     *      简体中文: 不能读取数据，请检查网络连接。
     *  </p>
     * <p>
     * 繁體中文: 不能讀取數據，請檢查網絡連接。
     *  </p>
     */
    public static final int ID_NO_NETWORK = 89;

    /**
     * The named constant for Message ID_ILLLEGAL_DCHANNELID.
     * <p>
     *      英    文: Failed to read data.
     *  </p>
     *  <p>
     *      简体中文: 获取数据失败。
     *  </p>
     * <p>
     * 繁體中文: 獲取數據失敗。
     *  </p>
     */
    public static final int ID_ILLLEGAL_DCHANNELID = 90;

    /**
     * The names of the default strings.
     */
    protected static final String [] englishStrings = {
        "Done",
        "Sign",
        "Share",
        "Stop",
        "Pause",
        "Play",
        "Fav",
        "AllChannel",
        "Back",
        "Loading data...",
        "Loading...",
        "Register",
        "Cancel",
        "OK",
        "Middle",
        "Prompt",
        "Don't prompt again",
        "Quit The Application?",
        "1.Sina Microblog user name and password will be sent to your phone as a message after registration message delivered,please check your messagebox.If not receive in one minute ,please try to login with  your cell phone number as the user name,and the password is your last six phone numbers.\n 2.Send text message to Sina microblog registration number:123987651023. SMS expense standard is 10 Fen RMB,and it's charged by the operator. \n 3.Phone number is only used for Sina microblog login,invisible for others.",
        "获取新浪短信注册地址失败，请重试!",
        "Retry",
        "Dear user,there is some problem with your network connection, please try again later if video cannot play normal!",
        "Ignore",
        "Network is not connected, application exit",
        "尊敬的用户，由于您未订购该内容，预览体验结束!",
        "尊敬的用户您好！您的无线局域网已中断，运营商会对您当前使用的网络连接收取流量费用，建议您使用无线局域网。",
        "No",
        "Yes",
        "Fail cancel favourite！",
        "Channel Name",
        "Verify Login Failed!",
        "Sina Microblog",
        "Unknown Error:",
        "This username has existed already!",
        "Incorrect username or password!",
        "Excessive login requests!",
        "Account information does not matched,password cannot be retrieved!",
        "Insufficient balance!",
        "Signature Error!",
        "Expired Channel!",
        "Expired CP!",
        "Playing radio...",
        "The Vidora TV is running...",
        "Tips:There is no data to submit!",
        "Write your comments…",
        "Initializing video resource, please wait!",
        "Data loaded ",
        "Click to play video...",
        "Please login!",
        "Not able to retrieve the link.",
        "Cancel favourite success！",
        "Add successfully!",
        "You have already added it to Favourites!",
        "My Favorite",
        "playing",
        "next",
        "Play address is not provided!",
        "%s：Succeed!",
        "%s：Succeed!",
        "%s：Succeed!",
        "%s：Failure, please try again.",
        "%s：Failure, please try again.",
        "%s：Failure, please try again.！",
        "%s：Please take a break！",
        "%s：Sorry! Authorization failure, please try again.",
        "Tencent Microblog",
        "RenRen",
        "Decoder download completed.",
        "Decoder download failed.",
        "Downloading decoder, please wait...",
        "Need the latest decoder,please click Ok to download!",
        "Share this video clip to my friends(Slide pictures for more choices)!",
        "Video clip shareing will not cost data,please feel free to use it.",
        "Share To Microblog",
        "Initializing program, please try again later.",
        "请先登录~",
        "This application need WLAN or 3G services network, please click OK to set wireless network.",
        "Exit",
        "This app requires network connection. WLAN connection is recommended. 3G network connection will be charged by network provider, please contact the provider(China Mobile, China Unicom, China Telecom) for detailed standard charge.",
        "我正在使用%s收看",
        "Facebook",
        "Update",
        "Downloading",
        "download failed",
        "Data download failed. Probably caused by, 1. Wrong network connection. 2. Not enough storage space",
        "Please set allowing unknown sources application to install.",
        "Twitter",
        "loading...",
        "Error",
        "Can’t read data,please check the network connection.",
        "Failed to read data.",
        };

    /**
     * The simplified Chinese strings.
     */
    protected static final String [] simplifiedChineseStrings = {
        "完成",
        "签到",
        "分享",
        "停止",
        "暂停",
        "播放",
        "收藏",
        "全部频道",
        "返回",
        "正在读取数据...",
        "正在缓冲...",
        "注册",
        "取消",
        "确定",
        "中立",
        "提示",
        "不再提示",
        "是否退出程序？",
        "１、新浪微博用户名和密码将在短信发送成功后以短信形式回复到您的手机，请注意查收，如果一分钟内未收到回复短信，请使用手机号码作为用户名，手机号码后六位作为密码尝试登录。２、发送短信至新浪微博注册号码：123987651023，标准短信资费为10分，由运营商收取。３、手机号仅用于新浪微博用户登录，其他用户不可见。",
        "获取新浪短信注册地址失败，请重试!",
        "重试",
        "尊敬的用户，您目前使用的网络出现异常，若影响到视频正常观看，请稍后再尝试播放！",
        "忽略",
        "没有网络连接，退出程序",
        "尊敬的用户，由于您未订购该内容，预览体验结束!",
        "尊敬的用户您好！您的无线局域网已中断，运营商会对您当前使用的网络连接收取流量费用，建议您使用无线局域网。",
        "否",
        "是",
        "添加收藏失败，您或许已经收藏了此频道！",
        "全部频道",
        "认证登录失败！",
        "新浪微博",
        "未知错误码:",
        "用户名已经存在!",
        "用户名或者密码错误!",
        "使用过多的设备登录本系统!",
        "你填写的账户资料不匹配，不能使用取回密码功能!",
        "余额不足!",
        "签名错误!",
        "购买的频道已经过期!",
        "购买的CP已经过期!",
        "正在播放广播...",
        "手机电视正在运行...",
        "温馨提示：分享内容不能为空！",
        "说点什么吧...",
        "视频初始化中，请稍后退出！",
        "已载入",
        "点击进入观看视频...",
        "您还没有登录，请登录后再进行此操作！",
        "获取不到播放地址",
        "取消收藏！",
        "收藏成功！",
        "添加收藏失败！",
        "我的收藏",
        "正在播放",
        "即将播放",
        "服务商没提供视频的播放地址!",
        "%s：分享成功！",
        "%s：签到成功！",
        "%s：推荐成功，感谢支持！",
        "%s：分享失败，请再试一次！",
        "%s：签到失败，请再试一次！",
        "%s：推荐失败，请再试一次！",
        "%s：发送失败！稍事休息，不要刷屏哦。",
        "%s：授权已失效，请重新授权。",
        "腾讯微博",
        "人人网",
        "解码器下载完成。",
        "解码器下载失败。",
        "正在下载解码器，请稍候...",
        "该版本需要最新解码器,点击确定开始下载!",
        "将本段“微视频”分享给我的好友！（滑动图片，选择更多）",
        "提示：“微视频”分享不占用流量，请放心使用！",
        "分享",
        "您好，播放器初始化中，请您稍后再试。",
        "请先登录~",
        "本应用需要使用WLAN网络或者电信3G网络，请点击确定设置网络。",
        "退出",
        "本软件需在联网状态下使用，建议您使用WLAN网络免费收看，如使用3G网络，流量资费请咨询当地运营商（移动、联通、电信）。",
        "我正在使用%s收看",
        "Facebook",
        "升级",
        "下载中",
        "下载失败",
        "下载数据失败，有可能是以下原因导致的：1.网络连接不正常。2.设备存储空间不足",
        "请允许安装非电子市场提供的应用程序。",
        "Twitter",
        "页面正在加载，请稍候...",
        "错误",
        "不能读取数据，请检查网络连接。",
        "获取数据失败。",
        };

    /**
     * The traditional Chinese strings.
     */
    protected static final String [] traditionalChineseStrings = {
        "完成",
        "簽到",
        "分享",
        "停止",
        "暫停",
        "播放",
        "收藏",
        "全部頻道",
        "返回",
        "正在讀取數據...",
        "正在緩衝...",
        "註冊",
        "取消",
        "確定",
        "中立",
        "提示",
        "不再提示",
        "是否退出程序？",
        "1 、新浪微博用戶名和密碼將在短信發送成功後以短信形式回復到您的手機，請注意查收，如果一分鐘內未收到回復短信，請使用手機號碼作為用戶名，手機號碼後六位元作為密碼嘗試登錄。２、發送短信至新浪微博註冊號碼：123987651023，標準短信資費為10分，由運營商收取。３、手機號僅用於新浪微博用戶登陸，其他用戶不可見。",
        "获取新浪短信注册地址失败，请重试!",
        "重試",
        "尊敬的用戶，您目前使用的網絡出現異常，若影響正常視頻觀看，請稍後再嘗試播放！",
        "忽略",
        "沒有網絡連接，退出程序",
        "尊敬的用户，由于您未订购该内容，预览体验结束!",
        "尊敬的用户您好！您的无线局域网已中断，运营商会对您当前使用的网络连接收取流量费用，建议您使用无线局域网。",
        "否",
        "是",
        "添加收藏失敗，您或許已經收藏了此頻道！",
        "全部頻道",
        "認證登錄失敗！",
        "新浪微博",
        "未知錯誤碼:",
        "用戶名已存在!",
        "用戶名或者密碼錯誤!",
        "使用過多的設備訪問此系統!",
        "你填寫的帳戶資料不匹配，不能用於取回密碼!",
        "餘額不足!",
        "簽名錯誤!",
        "購買的頻道已經過期!",
        "購買的CP已經到期!",
        "正在播放廣播...",
        "手機電視正在運行...",
        "溫馨提示：分享內容不能為空！",
        "說點什么吧...",
        "視頻初始化中，請稍後退出！",
        "已載入",
        "點擊進入觀看視頻...",
        "您還沒有登錄，請登錄後再進行此操作！",
        "獲取不到播放地址",
        "取消收藏！",
        "收藏成功！",
        "添加收藏失敗！",
        "我的收藏",
        "正在播放",
        "即將播放",
        "服務上沒有提供視頻的地址!",
        "%s：分享成功！",
        "%s：簽到成功！",
        "%s：推薦成功，感謝支持！",
        "%s：分享失敗，請再試一次！",
        "%s：簽到失敗，請再試一次！",
        "%s：推薦失敗，請再試一次！",
        "%s：發送失敗！稍事休息，不要刷屏哦。",
        "%s：授權已失效，請重新授權。",
        "騰訊微博",
        "人人",
        "解碼器下載完成。",
        "解碼器下載失敗。",
        "正在下載解碼器，請稍候...",
        "該版本需要最新解碼器,點解確定開始下載!",
        "將本段“微視頻”分享給我的好友！（滑動圖片，選擇更多）",
        "提示：“微視頻”分享不占用流量，請放心使用！",
        "分享",
        "您好，播放器初始化中，請您稍後再試。",
        "請先登錄~",
        "本應用需要使用WLAN網絡或者開通3G服務，請點擊確定設置網絡。",
        "退出",
        "本軟件須在聯網狀態下使用，建議您使用WLAN網絡免費觀看，如使用3G網絡，流量資費請諮詢當地運營商（移動、聯通、電信）。",
        "我正在使用%s收看",
        "Facebook",
        "升级",
        "下载中",
        "下载失败",
        "下载数据失败，有可能是以下原因导致的：1.网络连接不正常。2.设备存储空间不足",
        "请允许安装非电子市场提供的应用程序。",
        "Twitter",
        "頁面正在加載，請稍候...",
        "錯誤",
        "不能讀取數據，請檢查網絡連接。",
        "獲取數據失敗。",
        };
}
