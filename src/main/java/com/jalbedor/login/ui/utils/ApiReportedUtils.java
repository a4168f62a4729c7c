package com.jalbedor.login.ui.utils;

import com.blankj.utilcode.util.AppUtils;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.jalbedor.login.ui.common.Conts;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Event reports of the login and VIP screens, posted to Conts.REPORT as a form:
 * event, pkgname, deviceId and the event's own fields. Failures are ignored.
 */
public class ApiReportedUtils {

    /** A named event, e.g. "vip_pay". */
    public static void report(String event) {
        // A fresh map each time, because send adds the common fields into the map it is given.
        send(event, new HashMap<String, String>());
    }

    /** The VIP centre was opened. */
    public static void SuccessMemberPayUrl() {
        send("member_pay_page", new HashMap<String, String>());
    }

    /** A coupon was taken or used: its trigger, value, valid end, the action and a description. */
    public static void SuccessDtcopuonUrl(String trigerMoney, String ticketValue, String validEnd, String action, String desc) {
        HashMap<String, String> params = new HashMap<>();
        // Nulls are sent as empty strings so every field is always present in the form.
        params.put("trigerMoney", trigerMoney == null ? "" : trigerMoney);
        params.put("ticketValue", ticketValue == null ? "" : ticketValue);
        params.put("validEnd", validEnd == null ? "" : validEnd);
        params.put("action", action == null ? "" : action);
        params.put("desc", desc == null ? "" : desc);
        send("dt_coupon", params);
    }

    /**
     * Adds event, pkgname and deviceId to the caller's map, replacing any same-named keys. The
     * post runs asynchronously and both callbacks are empty, so errors and replies are dropped.
     */
    private static void send(String event, HashMap<String, String> params) {
        params.put("event", event == null ? "" : event);
        params.put("pkgname", AppUtils.getAppPackageName());
        params.put("deviceId", CommonUtils.getAndroidID());
        OkHttpUtils.post().url(Conts.REPORT).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }
}
