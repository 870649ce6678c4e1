/* Stand-in for the Tapjoy SDK's TJError (the real SDK is not available): only carries a message; the
 * stand-in never reports an error. */
package com.tapjoy;

public class TJError {
    public String message;
}
