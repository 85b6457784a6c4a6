/* Stand-in for play-core 1.x's OnCompleteListener (com.google.android.play.core.tasks): told when a task completes. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
