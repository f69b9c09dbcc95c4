/*
 * Maps each field type to its SQLite storage class; BOOLEAN, INT and LONG all become INTEGER.
 */
package io.pelvilin.equation.data;

public enum FieldType {
    BOOLEAN("INTEGER"),
    INT("INTEGER"),
    LONG("INTEGER"),
    SHORT_STRING("TEXT"),
    BLOB("BLOB");

    private final String sqliteType;

    FieldType(String sqliteType) {
        this.sqliteType = sqliteType;
    }

    public String getSqliteType() {
        return sqliteType;
    }
}
