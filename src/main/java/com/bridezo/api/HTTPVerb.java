/*
 * The HTTP methods a RESTClient request can use; API uses GET and POST.
 */
package com.bridezo.api;

public enum HTTPVerb {
	GET,
	POST,
	PUT,
	DELETE
}
