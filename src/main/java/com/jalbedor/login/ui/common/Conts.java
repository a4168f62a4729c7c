/*
 * Collects the backend endpoint addresses and a few switches that can be changed. Each endpoint is
 * built once, when the class loads, by joining LibContants.BASE_URL_CS, the "api/" segment and a
 * controller/action path, so a later change to the base URL does not reach these constants. The
 * switches and agreement URLs are plain public statics that any code may overwrite at run time.
 */
package com.jalbedor.login.ui.common;

import com.jalbedor.lib.utils.LibContants;

/**
 * Backend URLs of the login, VIP and coupon screens, and the switches a host app may set.
 */
public class Conts {

    /** Test mode: WeChat orders are sent for 0.01. */
    public static boolean isTest = false;
    /** Pay through the H5 page instead of the WeChat / Alipay app. */
    public static boolean isH5WxPay = false;
    public static boolean isH5AliPay = false;

    /** Agreement pages, filled from GETCHANNALBYPKG. */
    public static String USER_AGREEMENT = "";
    /**
     * Empty until filled, so a page opened before then has no address to load.
     */
    public static String PRIVACY_AGREEMENT = "";

    /**
     * No slash is added between the base URL and "api/", so the base must end with one for the
     * paths to form.
     */
    private static final String API = LibContants.BASE_URL_CS + "api/";

    /**
     * Endpoints are grouped by the backend's controller segment: User, App, Vip, Ticket, Pay and
     * Report.
     */
    public static final String USERDEVICEREGIST = API + "User/DeviceRegist";
    public static final String PHONE_GETVCODE = API + "User/GetVcode";
    public static final String PHONE_LOGIN = API + "User/PhoneLogin";
    public static final String MOBLIEONECLICKLOGIN = API + "User/MobileOneClickLogin";
    public static final String WX_LOGIN = API + "User/WxLogin";
    public static final String REGISTER = API + "User/Register";
    public static final String GETUSERINFO = API + "User/GetUserInfo";
    public static final String UPDATEUSER = API + "User/UpdateUser";

    public static final String GETCHANNALBYPKG = API + "App/GetChannelByPkg";
    public static final String GETCHANNALBYPARAM = API + "App/GetChannelByParam";

    public static final String GETPRICES = API + "Vip/GetPrices";
    public static final String GETVIPDETAIBYLEVEID = API + "Vip/GetVipDetailByLevelId";
    public static final String GETVIPPERMAENTDETAILBYPKGNAME = API + "Vip/GetVipPermanentDetailByPkgName";

    public static final String GETTICKETLISTBYPKGNAME = API + "Ticket/GetTicketListByPkgName";
    public static final String GETTICKETLISTBYTOKENUSER = API + "Ticket/GetTicketListByTokenUser";
    public static final String INITUSERTICKET = API + "Ticket/InitUserTicket";
    public static final String INSERTUSERTICKET = API + "Ticket/InsertUserTicket";
    public static final String EXCHANGE = API + "Ticket/Exchange";

    /**
     * Order endpoints for WeChat, the Alipay app and the Alipay H5 page, followed by the trade
     * query.
     */
    public static final String WXVIPPAY = API + "Pay/WxVipPay";
    public static final String ALIVIPPAY = API + "Pay/AliVipPay";
    public static final String ALIWAPVIPPAY = API + "Pay/AliWapVipPay";
    public static final String QUERYTRAN = API + "Pay/QueryTran";

    public static final String REPORT = API + "Report/Event";
}
