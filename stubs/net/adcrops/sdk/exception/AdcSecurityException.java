/* Stand-in for the adcrops SDK's AdcSecurityException (the real SDK is not available): a plain checked
 * exception, declared by AdcController.initialize() but never thrown by the stand-in. */
package net.adcrops.sdk.exception;

public class AdcSecurityException extends Exception {
}
