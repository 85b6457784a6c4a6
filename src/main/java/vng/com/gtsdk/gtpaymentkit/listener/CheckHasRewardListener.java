package vng.com.gtsdk.gtpaymentkit.listener;

/**
 * Whether an owned pre-registration reward purchase was found.
 */
public interface CheckHasRewardListener {
    /**
     * false is a success with no reward found. onError is for a check that failed.
     */
    void onSuccess(boolean hasReward);

    void onError(String message);
}
