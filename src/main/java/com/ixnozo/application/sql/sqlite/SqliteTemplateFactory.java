/*
 * Declares one method that supplies a SqliteTemplate to callers.
 */
package com.ixnozo.application.sql.sqlite;

public interface SqliteTemplateFactory {

    SqliteTemplate getSqliteTemplate();
}
