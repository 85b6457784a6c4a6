package vng.com.gtsdk.gtpaymentkit.model;

/**
 * Order issued by the billing server; its number goes with the purchase and its verification.
 */
public class OrderEntity {
    /**
     * Stays 0 until filled from the server's answer.
     */
    public long orderNumber;
}
