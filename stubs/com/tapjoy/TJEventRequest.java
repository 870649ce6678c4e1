/* Stand-in for the Tapjoy SDK's TJEventRequest (the real SDK is not available): an empty class; the
 * stand-in never requests an action. */
package com.tapjoy;

public class TJEventRequest {
}
