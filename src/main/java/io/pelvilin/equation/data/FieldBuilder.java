/*
 * Collects a column name, type, optional default and optional table name, then build copies them
 * into a Field. An unset default or table name stays null, and a null default leaves the DEFAULT
 * clause out of the column definition.
 */
package io.pelvilin.equation.data;

public class FieldBuilder {
    private final String columnName;
    private final FieldType type;
    private Object defaultValue;
    private String tableName;

    private FieldBuilder(String columnName, FieldType type) {
        this.columnName = columnName;
        this.type = type;
    }

    public static FieldBuilder newField(String columnName, FieldType type) {
        return new FieldBuilder(columnName, type);
    }

    /**
     * Can be called at any point before build; a later call replaces an earlier value.
     */
    public FieldBuilder withDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder withTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public Field build() {
        return new Field(columnName, type, defaultValue, tableName);
    }
}
