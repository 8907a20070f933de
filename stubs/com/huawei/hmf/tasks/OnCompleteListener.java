/* Stand-in for the HMS SDK's task listener (not served here). */
package com.huawei.hmf.tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}
