/* Stand-in for vivo's push SDK (not served here): the answer of a query. */
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String result);

    void onFail(Integer reason);
}
