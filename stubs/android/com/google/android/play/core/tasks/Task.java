/*
 * Stand-in for play-core 1.x's Task (com.google.android.play.core.tasks): a task that is already complete with a result;
 * a listener added to it is called at once.
 */
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    /**
     * Always true here, unlike play-core.
     */
    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }
}
