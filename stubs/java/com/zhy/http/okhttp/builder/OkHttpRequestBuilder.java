// Stand-in for the com.zhy okhttputils HTTP helper library: the shared part of its request builders.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    // Values kept as given; a null value is sent as an empty string.
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** Adds every entry; callers also pass raw maps, so values are turned into text here. */
    @SuppressWarnings("unchecked")
    public T params(Map params) {
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                addParams(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addParams(String key, String val) {
        params.put(key, val == null ? "" : val);
        return (T) this;
    }

    public abstract RequestCall build();
}
