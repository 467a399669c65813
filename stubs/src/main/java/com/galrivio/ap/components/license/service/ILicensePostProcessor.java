// Stand-in for the licence component's ILicensePostProcessor: the callback the licence service
// runs after a licence has been loaded. The licence stand-in always refuses, so it never calls
// back, and the interface declares no method.
package com.galrivio.ap.components.license.service;

/**
 * Spreads a freshly loaded licence to the parts of the program that depend on it.
 */
public interface ILicensePostProcessor {
}
