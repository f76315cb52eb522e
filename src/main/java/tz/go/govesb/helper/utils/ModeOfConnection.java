/*
 * Two connection modes, PUSH and PULL, with no behaviour of their own.
 */
package tz.go.govesb.helper.utils;

public enum ModeOfConnection {
	PUSH,
	PULL
}
