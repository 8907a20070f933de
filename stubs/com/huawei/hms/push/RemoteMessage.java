/* Stand-in for the HMS push SDK (not served here): a data message, which the app only logs. */
package com.huawei.hms.push;

public class RemoteMessage {
}
