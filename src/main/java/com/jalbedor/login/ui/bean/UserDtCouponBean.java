package com.jalbedor.login.ui.bean;

import java.util.List;

/**
 * The tickets a user holds: each with its ticket, the money it takes off and whether it was used.
 */
public class UserDtCouponBean {
    private List<DtCoupon> Detail;

    public List<DtCoupon> getDetail() {
        return Detail;
    }

    public static class DtCoupon {
        /**
         * False when the answer leaves it out.
         */
        private boolean IsUsed;
        private double Money;
        /**
         * The ticket's own fields. Its GoodsMoneyNow stays 0 until a screen sets it.
         */
        private DtCouponBean.DtCoupon TicketInfos;

        public boolean isUsed() {
            return IsUsed;
        }

        public double getMoney() {
            return Money;
        }

        public DtCouponBean.DtCoupon getTicketInfos() {
            return TicketInfos;
        }
    }
}
