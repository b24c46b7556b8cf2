/*
 * Stand-in for the banner ad service's error code; the stand-in banner never fails.
 */
package com.appems.AppemsSSP;

public class AppemsErrorCode {
}
