package vng.com.gtsdk.core.login;

/**
 * The login form with one button per channel.
 */
public class ShowFormLoginViewType implements ILoginViewType {
}
