/* Stand-in for the HMS SDK's task (not served here): an already finished task. a(listener) calls
 * the listener with it; d() tells whether it succeeded. */
package com.huawei.hmf.tasks;

public final class Task {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public Task a(Listener listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean d() {
        return successful;
    }

    public interface Listener {
        void onComplete(Task task);
    }
}
