package vng.com.gtsdk.core.login;

/**
 * How the login screen was opened, so it can be reopened the same way after a language change.
 */
public interface ILoginViewType {
}
