// Stand-in for the Umeng carrier one-click sign-in SDK: the look of the sign-in page, kept as given.
package com.umeng.umverify.view;

import android.widget.ImageView;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMAuthUIConfig {

    // Setter name (without "set") -> the value given; two-argument setters keep a list.
    private final Map<String, Object> values;

    private UMAuthUIConfig(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    @Override
    public String toString() {
        return "UMAuthUIConfig" + values;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder put(String key, Object... v) {
            values.put(key, v.length == 1 ? v[0] : Arrays.asList(v));
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) { return put("AppPrivacyOne", name, url); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("AppPrivacyTwo", name, url); }
        public Builder setAppPrivacyColor(int base, int color) { return put("AppPrivacyColor", base, color); }
        public Builder setNumberSize(int size) { return put("NumberSize", size); }
        public Builder setPrivacyState(boolean checked) { return put("PrivacyState", checked); }
        public Builder setCheckboxHidden(boolean hidden) { return put("CheckboxHidden", hidden); }
        public Builder setNavColor(int color) { return put("NavColor", color); }
        public Builder setWebNavColor(int color) { return put("WebNavColor", color); }
        public Builder setStatusBarColor(int color) { return put("StatusBarColor", color); }
        public Builder setLightColor(boolean light) { return put("LightColor", light); }
        public Builder setAuthPageActIn(String in, String out) { return put("AuthPageActIn", in, out); }
        public Builder setAuthPageActOut(String in, String out) { return put("AuthPageActOut", in, out); }
        public Builder setVendorPrivacyPrefix(String prefix) { return put("VendorPrivacyPrefix", prefix); }
        public Builder setVendorPrivacySuffix(String suffix) { return put("VendorPrivacySuffix", suffix); }
        public Builder setLogoImgPath(String path) { return put("LogoImgPath", path); }
        public Builder setLogoOffsetY(int y) { return put("LogoOffsetY", y); }
        public Builder setSloganText(String text) { return put("SloganText", text); }
        public Builder setLogBtnBackgroundPath(String path) { return put("LogBtnBackgroundPath", path); }
        public Builder setSloganTextSize(int size) { return put("SloganTextSize", size); }
        public Builder setSloganTextColor(int color) { return put("SloganTextColor", color); }
        public Builder setSloganOffsetY(int y) { return put("SloganOffsetY", y); }
        public Builder setLogBtnOffsetY(int y) { return put("LogBtnOffsetY", y); }
        public Builder setNumFieldOffsetY(int y) { return put("NumFieldOffsetY", y); }
        public Builder setLogoWidth(int w) { return put("LogoWidth", w); }
        public Builder setLogoHeight(int h) { return put("LogoHeight", h); }
        public Builder setLogBtnWidth(int w) { return put("LogBtnWidth", w); }
        public Builder setLogBtnHeight(int h) { return put("LogBtnHeight", h); }
        public Builder setLogBtnText(String text) { return put("LogBtnText", text); }
        public Builder setSwitchAccHidden(boolean hidden) { return put("SwitchAccHidden", hidden); }
        public Builder setLogoScaleType(ImageView.ScaleType type) { return put("LogoScaleType", type); }
        public Builder setScreenOrientation(int orientation) { return put("ScreenOrientation", orientation); }
        public Builder setNavReturnImgPath(String path) { return put("NavReturnImgPath", path); }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig(values);
        }
    }
}
