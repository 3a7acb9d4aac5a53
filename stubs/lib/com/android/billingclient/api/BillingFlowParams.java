// Stand-in for a purchase flow request (see BillingClient.java).
package com.android.billingclient.api;

public class BillingFlowParams {
    private final String sku;
    private final String type;
    private final String accountId;

    private BillingFlowParams(String sku, String type, String accountId) {
        this.sku = sku;
        this.type = type;
        this.accountId = accountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getAccountId() {
        return accountId;
    }

    public static class Builder {
        private String sku;
        private String type;
        private String accountId;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, type, accountId);
        }
    }
}
