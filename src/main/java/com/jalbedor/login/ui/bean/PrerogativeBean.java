package com.jalbedor.login.ui.bean;

import java.util.List;

/**
 * VIP privileges of a package (or the lifetime ones).
 */
public class PrerogativeBean {
    private List<Prerogative> Detail;

    public List<Prerogative> getDetail() {
        return Detail;
    }

    public static class Prerogative {
        /**
         * The row text PrerogativeVipAdapter shows.
         */
        private String DetailName;

        public String getDetailName() {
            return DetailName;
        }
    }
}
