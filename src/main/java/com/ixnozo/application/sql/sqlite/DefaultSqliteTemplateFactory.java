/*
 * Builds a single SqliteTemplate over the given helper and returns that same instance from every
 * getSqliteTemplate call.
 */
package com.ixnozo.application.sql.sqlite;

public class DefaultSqliteTemplateFactory implements SqliteTemplateFactory {

	private final SqliteTemplate sqliteTemplate;

	public DefaultSqliteTemplateFactory(XkbSqliteOpenerHelper helper) {
		this.sqliteTemplate = new SqliteTemplate(helper);
	}

	@Override
	public SqliteTemplate getSqliteTemplate() {
		return sqliteTemplate;
	}
}
