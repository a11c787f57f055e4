/*
 * Holds the content-provider authority prefix and the content URI scheme shared by the
 * table-description classes.
 */
package com.ixnozo.application.sql.sqlite.schma;

public class Base {
	protected static final String AUTHORTITY_ROOT = "com.shtianxin.police2.providers.";
	protected static final String URI_HEADER = "content://";
}
