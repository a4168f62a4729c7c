/*
 * Holds the coupon list of a ticket answer, each entry a DtCoupon with its name, trigger amount,
 * value, end time and level id. DtCoupon also carries GoodsMoneyNow, which the coupon adapters
 * compare with TrigerMoney to decide whether a coupon is usable. The coupon in DtInitCouponBean
 * extends the same class.
 */
package com.jalbedor.login.ui.bean;

import java.util.List;

/**
 * The package's tickets (coupons); DtCoupon is also the row the coupon screens show.
 */
public class DtCouponBean {
    private List<DtCoupon> Detail;

    public List<DtCoupon> getDetail() {
        return Detail;
    }

    public static class DtCoupon {
        private String TicketId;
        private String TicketName;
        /**
         * Spend needed before the coupon applies; DtCouponAdapter treats a price equal to it as
         * enough.
         */
        private double TrigerMoney;
        /**
         * Amount taken off; the coupon rows show it with at most two decimals.
         */
        private double TicketValue;
        /** "yyyyMMdd HH:mm:ss" */
        private String ValidEnd;
        private String VIPLevelId;
        /** Price of the goods the coupon is shown for (set by the screen, not sent). */
        private double GoodsMoneyNow;

        public String getTicketId() {
            return TicketId;
        }

        public void setTicketId(String ticketId) {
            TicketId = ticketId;
        }

        public String getTicketName() {
            return TicketName;
        }

        public void setTicketName(String ticketName) {
            TicketName = ticketName;
        }

        public double getTrigerMoney() {
            return TrigerMoney;
        }

        public void setTrigerMoney(double trigerMoney) {
            TrigerMoney = trigerMoney;
        }

        public double getTicketValue() {
            return TicketValue;
        }

        public void setTicketValue(double ticketValue) {
            TicketValue = ticketValue;
        }

        public String getValidEnd() {
            return ValidEnd;
        }

        public void setValidEnd(String validEnd) {
            ValidEnd = validEnd;
        }

        public String getVIPLevelId() {
            return VIPLevelId;
        }

        public void setVIPLevelId(String VIPLevelId) {
            this.VIPLevelId = VIPLevelId;
        }

        public double getGoodsMoneyNow() {
            return GoodsMoneyNow;
        }

        /**
         * Left unset, the price stays 0, so any coupon with a trigger above 0 counts as not
         * usable.
         */
        public void setGoodsMoneyNow(double goodsMoneyNow) {
            GoodsMoneyNow = goodsMoneyNow;
        }
    }
}
