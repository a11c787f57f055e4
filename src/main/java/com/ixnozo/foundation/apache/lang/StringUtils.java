package com.ixnozo.foundation.apache.lang;

/**
 * The app's name for Apache Commons Lang's StringUtils; every method is inherited.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
