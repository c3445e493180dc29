/*
 * Collects the server endpoint addresses the app requests, as string constants. Most are a path
 * appended to FIRST_ADDRESS. The department group mostly uses FIRST_ADDRESS_ZW, and the realtime
 * bus group uses BUS_BASE, so editing a base moves every endpoint built on it. These static final
 * strings are constant expressions, so javac copies their values into the classes that read them,
 * and those classes must be recompiled after a change. Some values end in a slash or an open query
 * parameter, so callers complete them by appending an id.
 */
package com.zaltevel.PocketQin.utils.cst;

/**
 * Holds only static fields; nothing here depends on an instance.
 */
public final class CST_url {

    /** 首页加载次要连接 **/
    public final static String FIRST_ADDRESS = "http://app-server.example/";
    /**
     * Only department_show and the department endpoints after it are built on this base.
     * department_Lists stays on FIRST_ADDRESS.
     */
    public final static String FIRST_ADDRESS_ZW = "http://gov-server.example/";

    /**
     * 检查版本
     **/
    public final static String CHECK_VERSION_APK = FIRST_ADDRESS
            + "about/release";

    // 载入新闻list
    public final static String NEWS_GET = FIRST_ADDRESS + "news/index";
    /** 评论**/
    public final static String NEWS_COMMENT = FIRST_ADDRESS + "news/comment";

    /** 评论回帖列表**/
    public final static String NEWS_COMMENT_PAGE = FIRST_ADDRESS + "news/thread";

    /** 新闻**/
    public final static String NEWS_URL = FIRST_ADDRESS + "news/content";

    /** 新闻板块**/
    public final static String NEWS_COLUM = FIRST_ADDRESS + "news/column";

    /** 话题**/
    public final static String TOPIC_URL = FIRST_ADDRESS + "topic/content";

    /**
     * 用户登录
     **/
    public final static String LOGIN = FIRST_ADDRESS + "bobing/Login.php";

    /** 查看消息 */
    public final static String USER_MESSAGE = FIRST_ADDRESS + "bobing/message.php";

    /**
     * 登陆(额外账号)
     **/
    public final static String LOGIN_EXTRA_ONE = FIRST_ADDRESS
            + "prot/ThirdLogin.php";
    /**
     * 注册用户
     **/
    public final static String REGISTER_USER = FIRST_ADDRESS
            + "prot/register.php";

    /**
     * 修改用户信息
     **/
    public final static String UPDATE_USER_INFO = FIRST_ADDRESS
            + "prot/UpdateUserInfo.php";

    /**
     * 修改密码
     **/
    public final static String UPDATE_PASSWORD = FIRST_ADDRESS
            + "prot/UpdatePassword.php";
    /**
     * 修改头像
     **/
    public final static String USER_UPLOAD_HEAD = FIRST_ADDRESS
            + "prot/systemImage.php?sid=";
    /**
     * 个人信息
     **/
    public final static String USER_INFO = FIRST_ADDRESS
            + "prot/personalInfo.php";
    /**
     * 地址段(列表)
     **/
    public final static String USER_ADDRESS_LIST = FIRST_ADDRESS
            + "prot/dizhiList.php";
    /**
     * 添加地址
     **/
    public final static String USER_ADDRESS_ADD = FIRST_ADDRESS
            + "prot/dizhiAdd.php";
    /**
     * 修改地址
     **/
    public final static String USER_ADDRESS_ALERT = FIRST_ADDRESS
            + "prot/dizhiUpdate.php";
    /**
     * 删除地址
     **/
    public final static String USER_ADDRESS_DELETE = FIRST_ADDRESS
            + "prot/dizhiDelete.php";
    /**
     * 查看地址详细
     **/
    public final static String USER_ADDRESS_DETAIL = FIRST_ADDRESS
            + "prot/dizhiShow.php";

    /**
     * 绑定（绑定或解绑定）
     **/
    public final static String USER_BINDACCOUNT_BIND = FIRST_ADDRESS
            + "bobing/partakeUpdate.php";
    /**
     * 解绑
     **/
    public final static String USER_BINDACCOUNT_UNBIND = FIRST_ADDRESS
            + "bobing/partakeUpdate.php";
    /**
     * 查看现状
     **/
    public final static String USER_BINDACCOUNT_LOOK = FIRST_ADDRESS
            + "bobing/partake.php";
    /**
     * 查询自己的SID信息
     **/
    public final static String USER_GETACCOUNT_EXTRA = null;
    /**
     * 验证登陆码有效性
     **/
    public final static String CHECK_SID_VALIDATE = null;
    /**
     * 更新接口
     **/
    public final static String UPDATE_INFO_APK = null;
    /**
     * 投诉建议
     **/
    public final static String REPORT_SUGGESTION = FIRST_ADDRESS
            + "suggest/post";
    /**
     * 商家列表
     **/
    public final static String PRODUCT_LIST = FIRST_ADDRESS
            + "prot/allshops.php";
    /**
     * Built on FIRST_ADDRESS under the same prot path as the account and address endpoints above.
     */
    public final static String USERCENTER = FIRST_ADDRESS
            + "prot/newpersonal.php";
    /**
     * 黄页 获取
     **/
    public final static String Yellow_MAIN = FIRST_ADDRESS + "service/cat";
    /**
     * Sits beside Yellow_MAIN in the service path. The cat endpoint and the index endpoint are
     * requested separately.
     */
    public final static String Yellow_INFO = FIRST_ADDRESS + "service/index";
    /**
     * 黄页 搜索
     **/
    public final static String Yellow_SEARCH = FIRST_ADDRESS + "service/search";
    /**
     * 生活信息 获取
     **/
    public final static String LIFE_MAIN = FIRST_ADDRESS + "shop/cat";
    /**
     * LIFE_SECOND and LIFE_INFO resolve to the same string, so both reach one endpoint.
     * USER_BINDACCOUNT_BIND and USER_BINDACCOUNT_UNBIND are likewise equal, as are LDDT_MAIN and
     * Yellow_MAIN.
     */
    public final static String LIFE_SECOND = FIRST_ADDRESS + "shop/index";
    public final static String LIFE_INFO = FIRST_ADDRESS + "shop/index";

    /** 搜索按钮of黄页业务界面 */
    public final static String SEARCH_YP = FIRST_ADDRESS + "shop/search";
    /**
     * 新闻评论 举报
     **/
    public final static String REPORT_NEWS = FIRST_ADDRESS + "complaints/post";

    /** 公交地铁 */
    public final static String BUS_SEARCH = FIRST_ADDRESS + "service/bus";
    /**
     * BUS_INFO and ROUTE_INFO are built on FIRST_ADDRESS, unlike the realtime bus endpoints
     * further down, which use BUS_BASE.
     */
    public final static String BUS_INFO = FIRST_ADDRESS + "service/content";
    public final static String ROUTE_INFO = FIRST_ADDRESS + "bus/index";

    /** 生活信息 */
    public final static String SHOP_PAGE = FIRST_ADDRESS + "shop/content/id/";

    /** 政务信息*/
    public final static String LDDT_MAIN = FIRST_ADDRESS + "service/cat";

    /**
     * 公交地铁换乘基础路径
     **/
    public final static String BUS_BASE = "http://192.168.1.106:8080/webproject/";

    /**
     * Written as a full literal rather than concatenated, so changing FIRST_ADDRESS leaves this
     * value as it is. The trailing slash lets an id be appended directly.
     */
    public final static String BUSINESS_PAGE = "http://app-server.example/service/business/";


    /**
     * 领导点赞
     **/
    public final static String Ld_List = FIRST_ADDRESS + "leader/lists";
    /**
     * The leader endpoints all share FIRST_ADDRESS and the leader path, and differ only in their
     * last segment.
     */
    public final static String Ld_newList = FIRST_ADDRESS + "leader/news";
    public final static String Ld_newdetail = FIRST_ADDRESS + "leader/news_show";
    public final static String Ld_message = FIRST_ADDRESS + "leader/message";
    public final static String Ld_message_show = FIRST_ADDRESS + "leader/message_show";
    public final static String Ld_message_add = FIRST_ADDRESS + "leader/message_add";

    /**
     * 职能部门点赞
     **/
    public final static String department_Lists = FIRST_ADDRESS + "department/lists";
    /**
     * From here on the department endpoints switch to FIRST_ADDRESS_ZW, so they follow that base
     * rather than FIRST_ADDRESS.
     */
    public final static String department_show = FIRST_ADDRESS_ZW + "department/show";
    public final static String department_news = FIRST_ADDRESS_ZW + "department/news";
    public final static String department_message = FIRST_ADDRESS_ZW + "department/message";
    public final static String department_message_show = FIRST_ADDRESS_ZW + "department/message_show";
    public final static String department_add = FIRST_ADDRESS_ZW + "department/message_add";
    /**
     * department_good and department_isgood differ only in their final segment, and both use
     * FIRST_ADDRESS_ZW.
     */
    public final static String department_good = FIRST_ADDRESS_ZW + "department/good";
    public final static String department_isgood = FIRST_ADDRESS_ZW + "department/isgood";

    /**
     * REALTIME 公交实时信息查询
     **/
    public final static String BUS_REALTIME_INFO = BUS_BASE
            + "bus/busAction_getBusInfo.do"; /** 公交信息 **/

    /**
     * Like the other realtime bus endpoints, this one is BUS_BASE plus a bus action path ending in
     * .do.
     */
    public final static String BUS_ROUTE_SEARCH = BUS_BASE
            + "bus/busAction_getRoutesByFuzzyQuery.do"; /** 公交模糊查询 **/

    /** 公交线路查询 **/
    public final static String BUS_ROUTE = BUS_BASE + "bus/busAction_getAllRoutes.do";

    /**
     * Built on BUS_BASE like its neighbours, with no label of its own.
     */
    public final static String BUS_ROUTE_STOP = BUS_BASE
            + "bus/busAction_getAllStopsByRouteAndDirection.do";

    /**
     * The stop and road endpoints share BUS_BASE and differ only in the action name after
     * "busAction_".
     */
    public final static String BUS_STOP_INFO = BUS_BASE
            + "bus/busAction_getAllBusOfTheStop.do"; /** 公交站点信息 **/
    /**
     * Built on BUS_BASE; the action name after "busAction_" is what separates it from the stop
     * endpoint above.
     */
    public final static String BUS_ROUTE_INFO = BUS_BASE
            + "bus/busAction_getAllBusOfTheRoad.do";/** 公交线路信息 **/

    /**
     * 获取投诉建议列表信息
     **/
    public final static String COUNCIL_LIST = FIRST_ADDRESS
            + "complaint/index";

    /**
     * 获取投诉建议详细内容
     **/
    public final static String COUNCIL_CONTENT = FIRST_ADDRESS
            + "complaint/content/id/";

    /**
     * 提交投诉建议;
     **/
    public final static String COUNCIL = FIRST_ADDRESS + "complaint/post";
    /**
     * 二维码获取内容
     **/
    public final static String OneDFormats = "http://barcode-server.example/barcode/content/id/";


}
