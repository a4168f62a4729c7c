/*
 * Holds the VIP packages answer: a code and the package list. ByVipAdapter shows each Prices entry
 * with PriceNow as the selling price and Price struck through beside it.
 */
package com.jalbedor.login.ui.bean;

import java.util.List;

/**
 * The VIP packages on sale for a package name.
 */
public class VipPrices {
    private int Code;
    private List<Prices> Detail;

    public int getCode() {
        return Code;
    }

    public List<Prices> getDetail() {
        return Detail;
    }

    public static class Prices {
        /**
         * Package identifier; the adapters here show only the name, description and the two
         * prices.
         */
        private String GoodsId;
        private String GoodsName;
        private String GoodsDescription;
        /** Original price. */
        private double Price;
        /** Selling price. */
        private double PriceNow;

        public String getGoodsId() {
            return GoodsId;
        }

        public String getGoodsName() {
            return GoodsName;
        }

        public String getGoodsDescription() {
            return GoodsDescription;
        }

        public double getPrice() {
            return Price;
        }

        public double getPriceNow() {
            return PriceNow;
        }
    }
}
