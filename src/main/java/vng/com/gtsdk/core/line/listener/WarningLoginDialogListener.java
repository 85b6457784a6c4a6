package vng.com.gtsdk.core.line.listener;

/**
 * Implemented by the login screen and handed to login adapters (LoginAdapter.setWarningLoginDialogListener).
 * No adapter in this project calls back through it.
 */
public interface WarningLoginDialogListener {
}
