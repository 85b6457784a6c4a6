/*
 * Wraps a game's ExitCallBack so that the SDK's data monitor is notified of each exit event first,
 * and the same call is then forwarded to the game's callback. A monitor exception is logged and
 * does not stop the forward.
 */
package com.syverio.client.inner.callback;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGDataMonitor;

/**
 * 包装ExitCallBack，使得callback添加一些SDK处理逻辑
 */
public class ExitCallBackWrapper implements ExitCallBack {
    
    /**
     * The game-supplied callback is called outside any try block, so an exception it throws
     * reaches the caller.
     */
    private ExitCallBack gameCallback;
    
    /**
     * May be null; each method then skips the monitor step.
     */
    private XGDataMonitor dataMonitor;
    
    private static final String UNKOWN_EXCEPTION_MSG = "catch unexpected exception";
    
    public ExitCallBackWrapper(ExitCallBack callback, XGDataMonitor dataMonitor) {
        
        this.gameCallback = callback;
        this.dataMonitor = dataMonitor;
    }
    
    @Override
    public void doExit() {
        
        // The monitor is notified first, and catching here keeps a monitor failure from blocking
        // the game's exit handling.
        try {
            
            if (null != dataMonitor) {
                
                dataMonitor.doExit();
            }
        }
        catch (Exception e) {
            
            XGLog.e(UNKOWN_EXCEPTION_MSG, e);
        }
        
        XGLog.i("begin to call game doExit");
        gameCallback.doExit();
    }
    
    @Override
    public void onNoChannelExiter() {
        
        // Same order as doExit: the guarded monitor step runs first, then the unguarded game call.
        try {
            
            if (null != dataMonitor) {
                
                dataMonitor.onNoChannelExiter();
            }
        }
        catch (Exception e) {
            
            XGLog.e(UNKOWN_EXCEPTION_MSG, e);
        }
        
        XGLog.i("begin to call game noChannelExter");
        gameCallback.onNoChannelExiter();
    }
    
}
