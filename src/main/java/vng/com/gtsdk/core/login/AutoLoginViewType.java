package vng.com.gtsdk.core.login;

/**
 * The last saved user's session is refreshed; the form shows when there is none.
 */
public class AutoLoginViewType implements ILoginViewType {
}
