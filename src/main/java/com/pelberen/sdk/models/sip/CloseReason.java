/*
 * Plain set of call close reasons with no codes; only their names and ordinals identify them.
 */
package com.pelberen.sdk.models.sip;

public enum CloseReason {
	Normal,
	Busy,
	Interrupted,
	Idle,
	Unavailable,
	Temporarily_Unavailable
}
