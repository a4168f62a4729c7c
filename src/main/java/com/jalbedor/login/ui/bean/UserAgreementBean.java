package com.jalbedor.login.ui.bean;

/**
 * App configuration of a package: agreement page URLs and the login slogan.
 */
public class UserAgreementBean {
    /**
     * The field and its type are both named Detail. Inside this class the type name means the
     * nested class.
     */
    private Detail Detail;

    public Detail getDetail() {
        return Detail;
    }

    public static class Detail {
        /**
         * Any of these strings stays null when the answer leaves it out.
         */
        private String PrivacyPolicyUrl;
        private String UserAgreementUrl;
        /** VIP service terms URL. */
        private String ServiceTerms;
        /** Login slogan. */
        private String Loginparam;

        public String getPrivacyPolicyUrl() {
            return PrivacyPolicyUrl;
        }

        public String getUserAgreementUrl() {
            return UserAgreementUrl;
        }

        public String getServiceTerms() {
            return ServiceTerms;
        }

        public String getLoginparam() {
            return Loginparam;
        }
    }
}
