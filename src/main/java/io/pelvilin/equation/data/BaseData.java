/*
 * Base for the per-table classes. It holds the table name and its declared fields, and turns
 * schema steps into SQL through a DatabaseLayer built on the caller's connection. createTable uses
 * the declared fields minus rowid, addColumn first checks the live column list, and getIdByKey
 * finds a row by its entity_key bytes. The type parameter K limits getIdByKey to the key class
 * that matches the table.
 */
package io.pelvilin.equation.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * One table: its name, its current fields and the schema steps on it.
 */
public abstract class BaseData<K extends EntityKey> {
    /**
     * Protected so that subclasses can run their own queries on the same connection.
     */
    protected final DatabaseLayer databaseLayer;
    private final String tableName;
    /**
     * Includes the rowid field; createTable filters it out.
     */
    private final List<Field> fields;

    protected BaseData(Connection connection, String tableName, List<Field> fields) {
        this.databaseLayer = new DatabaseLayer(connection);
        this.tableName = tableName;
        this.fields = fields;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<String> getColumnNames() throws SQLException {
        return databaseLayer.selectRaw(List.of("name"))
                .from("pragma_table_info('%s')".formatted(tableName))
                .executeForStrings();
    }

    public void createTable() throws SQLException {
        databaseLayer.createTable(tableName)
                .fields(fields.stream().filter(Field::includeInCreateTable).collect(Collectors.toList()))
                .execute();
    }

    /**
     * A column that already exists is skipped, so this can run on every start.
     */
    public void addColumn(Field field) throws SQLException {
        if (!getColumnNames().contains(field.getColumnName())) {
            databaseLayer.executeQuery("ALTER TABLE %s ADD COLUMN %s".formatted(tableName, field.getColumnDefinition()));
        }
    }

    /**
     * Unlike addColumn, this does no existence check, so dropping a column that is not there
     * throws SQLException.
     */
    public void dropColumn(String columnName) throws SQLException {
        databaseLayer.executeQuery("ALTER TABLE %s DROP COLUMN %s".formatted(tableName, columnName));
    }

    public void dropTable() throws SQLException {
        databaseLayer.dropTable(tableName).execute();
    }

    /**
     * The rowid of the row with that entity key, or null where there is none.
     */
    public Long getIdByKey(K key) throws SQLException {
        // Built without a table name, so it renders as a bare "entity_key = ?", and the key's
        // bytes are bound as its value.
        var entityKeyField = FieldBuilder.newField("entity_key", FieldType.BLOB).build();
        try (var result = databaseLayer.selectRaw(List.of("rowid"))
                .from(tableName)
                .where(List.of(new DatabaseLayer.OperatorField(entityKeyField, key.getKey())))
                .execute()) {
            // getLong(1) reads rowid. If several rows share the key, only the first row returned
            // is used.
            return result.next() ? result.getLong(1) : null;
        }
    }
}
