/* Stand-in of the belbelix SDK (not in this repository): how an ad request ended. */
package com.belbelix.sdk.mediation;

public enum ResponseStatus {
	SUCCESS, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
}
