package vng.com.gtsdk.gtiapkit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "vng.com.gtsdk.gtiapkit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtbillingclient";
  public static final String URL_VERIFY = "https://billing.example/fe/api/billingiap/verifyPurchase";
  public static final String URL_CREATE_ORDER = "https://billing.example/fe/api/billingiap/createOrder";
  public static final String GET_STATUS = "https://billing.example/fe/api/order/getStatus";
  public static final String GET_WEB_INFO_URL = "https://pay.example/lp/shopfront/getWebInfo";
  public static final boolean TEST_PAYMENT = false;
}
