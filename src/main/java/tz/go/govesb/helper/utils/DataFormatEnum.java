package tz.go.govesb.helper.utils;

/**
 * The constants are lower case because the helper writes "application/" + format as the
 * Content-Type.
 */
public enum DataFormatEnum {
	json,
	xml
}
