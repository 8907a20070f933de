/* Stand-in for the EMAS push SDK (not served here): a pass-through message, which the app only
 * logs. */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
}
