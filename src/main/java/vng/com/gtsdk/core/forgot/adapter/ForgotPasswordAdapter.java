/*
 * Contract that the reset screen calls with the validated email, and subclasses decide which
 * request submit sends.
 */
package vng.com.gtsdk.core.forgot.adapter;

public abstract class ForgotPasswordAdapter {
    public abstract void submit(final String username);
}
