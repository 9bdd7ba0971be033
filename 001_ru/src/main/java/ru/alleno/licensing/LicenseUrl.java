/*
 * Holds a single package-private constant with a base HTTP URL.
 */
package ru.alleno.licensing;

class LicenseUrl {

    static final String APLicensingUrl = "http://cp.licensing.example";    
}
