/*
 * Declares a public configuration class with no fields or methods.
 */
package ics.termsdk;

public class TermSDKPubConfig {
}
