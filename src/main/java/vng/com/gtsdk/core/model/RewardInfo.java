package vng.com.gtsdk.core.model;

/**
 * User, server and role a pre-registration reward is delivered to. PaymentInfo holds these fields,
 * all defaulting to "".
 */
public class RewardInfo extends PaymentInfo {
}
