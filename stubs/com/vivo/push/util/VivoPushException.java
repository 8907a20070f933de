/* Stand-in for vivo's push SDK (not served here): its failure. */
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
