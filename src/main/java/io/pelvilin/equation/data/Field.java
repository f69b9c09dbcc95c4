package io.pelvilin.equation.data;

public class Field {
    private final String columnName;
    private final FieldType type;
    private final Object defaultValue;
    /**
     * null when the builder never set a table name.
     */
    private final String tableName;

    Field(String columnName, FieldType type, Object defaultValue, String tableName) {
        this.columnName = columnName;
        this.type = type;
        this.defaultValue = defaultValue;
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The rowid field is SQLite's implicit row id, so it is never written into CREATE TABLE.
     */
    public boolean includeInCreateTable() {
        return !"rowid".equals(columnName);
    }

    /**
     * The column definition for CREATE TABLE and ADD COLUMN. SQLite takes no parameter for a
     * DEFAULT, so the value is written in, a boolean as 1 or 0.
     */
    public String getColumnDefinition() {
        var definition = "%s %s".formatted(columnName, type.getSqliteType());
        if (defaultValue == null) {
            return definition;
        }
        // For example, blocked as BOOLEAN with default false gives "blocked INTEGER DEFAULT 0".
        // Other values use toString and are written unquoted.
        var value = defaultValue instanceof Boolean bool ? (bool ? "1" : "0") : defaultValue.toString();
        return "%s DEFAULT %s".formatted(definition, value);
    }
}
