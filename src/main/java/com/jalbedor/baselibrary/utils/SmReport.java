package com.jalbedor.baselibrary.utils;

import com.blankj.utilcode.util.AppUtils;
import com.jalbedor.lib.utils.LibContants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Sends a named report (name + data) with the package and device id to the report backend.
 */
public class SmReport {

    public void snmiReport(String name, String data) {
        HashMap<String, String> params = new HashMap<>();
        // Null inputs become empty strings, so the form always carries every parameter.
        params.put("name", name == null ? "" : name);
        params.put("data", data == null ? "" : data);
        params.put("package", AppUtils.getAppPackageName());
        params.put("androidid", CommonUtils.getAndroidID());
        // The call runs asynchronously, and neither a failure nor the answer is passed back to the
        // caller.
        OkHttpUtils.post().url(LibContants.URL_REPORT_SM).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A lost report is not retried.
            }

            // The answer body is not read.
            @Override
            public void onResponse(String response, int id) {
            }
        });
    }
}
