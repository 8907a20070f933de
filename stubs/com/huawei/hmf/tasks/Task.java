/* Stand-in for the HMS SDK's task (not served here): an already finished task.
 * addOnCompleteListener calls the listener with it; isSuccessful tells whether it succeeded. */
package com.huawei.hmf.tasks;

public final class Task {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public Task addOnCompleteListener(OnCompleteListener listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
