/*
 * Named request outcomes; API itself checks the reply's status text as a plain string.
 */
package com.bridezo.api;

public enum Status {
	SUCCESS,
	NO_RESULTS,
	GENERIC_EXCEPTION,
	UNREACHABLE,
	UNKNOWN_ERROR,
	SYSTEM_REJECTED,
}
