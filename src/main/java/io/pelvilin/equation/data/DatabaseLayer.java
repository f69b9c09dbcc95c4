/*
 * Gives callers fluent builders, each of which assembles one SQL statement as a string and runs it
 * on the connection passed in. The builders are inner classes, so they reach that connection
 * through prepare and executeQuery, and nothing is sent until execute. Values from OperatorField
 * lists and from the Map form of update go into a per-builder parameter list that prepare binds in
 * order. Names and RawInsertableField values are pasted into the text. A SelectBuilder can also
 * serve as the row source of an InsertBuilder, which reuses its text and parameters.
 */
package io.pelvilin.equation.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Builds and runs SQL on one connection. Values are bound as parameters; table and column names,
 * raw expressions and raw conditions are written in.
 */
public class DatabaseLayer {
    /**
     * Shared by every builder made here. This class never closes it; its owner does.
     */
    private final Connection connection;

    public DatabaseLayer(Connection connection) {
        this.connection = connection;
    }

    /**
     * The names of the tables in the database; virtual tables are listed as tables too.
     */
    public List<String> getTableNames() throws SQLException {
        // A throwaway field with no table name, used only to render "type = ?". The string 'table'
        // is bound rather than written in.
        var typeField = FieldBuilder.newField("type", FieldType.SHORT_STRING).build();
        return selectRaw(List.of("name"))
                .from("sqlite_master")
                .where(List.of(new OperatorField(typeField, "table")))
                .executeForStrings();
    }

    /**
     * Runs one statement that returns no rows. JDBC's executeQuery would refuse DDL, so this uses
     * execute.
     */
    public void executeQuery(String sql) throws SQLException {
        // try-with-resources closes the Statement even when execute throws.
        try (var statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    public UpdateBuilder update(String tableName) {
        return new UpdateBuilder(tableName);
    }

    public SelectBuilder select(List<Field> fields) {
        // Only the column names are taken, with no table prefix, so the names must be unambiguous
        // in the FROM clause.
        return selectRaw(fields.stream().map(Field::getColumnName).collect(Collectors.toList()));
    }

    public SelectBuilder selectRaw(List<String> columns) {
        return new SelectBuilder(columns);
    }

    public InsertBuilder insert(String tableName) {
        return new InsertBuilder(tableName);
    }

    public CreateTableBuilder createTable(String tableName) {
        return new CreateTableBuilder(tableName);
    }

    public AlterTableBuilder alterTable(String tableName) {
        return new AlterTableBuilder(tableName);
    }

    public DropTableBuilder dropTable(String tableName) {
        return new DropTableBuilder(tableName);
    }

    public CreateIndexBuilder createIndex(String tableName) {
        return new CreateIndexBuilder(tableName);
    }

    /**
     * JDBC numbers parameters from 1, hence i + 1. The list order must match the order of the ?
     * marks in the SQL, and the caller closes the returned statement.
     */
    private PreparedStatement prepare(String sql, List<Object> parameters) throws SQLException {
        var statement = connection.prepareStatement(sql);
        for (var i = 0; i < parameters.size(); i++) {
            statement.setObject(i + 1, parameters.get(i));
        }
        return statement;
    }

    /**
     * Each field becomes "column = ?", joined by AND; the values are appended to the parameters.
     */
    private static String conditions(List<OperatorField> fields, List<Object> parameters) {
        // Values are appended in the same order as their ? marks. Example: [type = "GROUP",
        // blocked = false] gives "type = ? AND blocked = ?" and appends "GROUP", then false.
        fields.forEach(field -> parameters.add(field.value()));
        return fields.stream()
                .map(field -> field.field().getColumnName() + " = ?")
                .collect(Collectors.joining(" AND "));
    }

    /**
     * value is raw SQL text, such as "last_read + 1", not a bound value.
     */
    public record RawInsertableField(Field field, String value) {
    }

    /**
     * value is bound with setObject, so its Java type decides how it is sent.
     */
    public record OperatorField(Field field, Object value) {
    }

    public class UpdateBuilder {
        private final String tableName;
        private final List<String> assignments = new ArrayList<>();
        /**
         * Holds values from both values(Map) and where(List), in call order. SET comes before
         * WHERE in the SQL, so values must be called before where for the ? marks to line up.
         * Example: values({blocked: true}) then where([type = "GROUP"]) on recipient gives "UPDATE
         * recipient SET blocked = ? WHERE type = ?" bound with [true, "GROUP"].
         */
        private final List<Object> parameters = new ArrayList<>();
        private String condition;

        private UpdateBuilder(String tableName) {
            this.tableName = tableName;
        }

        /**
         * Sets each column to its raw SQL expression.
         */
        public UpdateBuilder values(List<RawInsertableField> fields) {
            // Adds nothing to parameters, so raw assignments add no ? marks and can be mixed with
            // the Map form.
            fields.forEach(field -> assignments.add("%s = %s".formatted(field.field().getColumnName(), field.value())));
            return this;
        }

        public UpdateBuilder values(Map<Field, ?> values) {
            values.forEach((field, value) -> {
                // The assignment and its value are added together, so each ? matches its value
                // whatever order the map iterates in.
                assignments.add(field.getColumnName() + " = ?");
                parameters.add(value);
            });
            return this;
        }

        /**
         * The raw condition is written into the SQL as given and adds no parameters.
         */
        public UpdateBuilder where(String condition) {
            this.condition = condition;
            return this;
        }

        public UpdateBuilder where(List<OperatorField> fields) {
            this.condition = conditions(fields, parameters);
            return this;
        }

        public void execute() throws SQLException {
            // A condition must be set before this, since WHERE is always written. Assignments are
            // joined with ", " in the order they were added.
            var sql = "UPDATE %s SET %s WHERE %s".formatted(tableName, String.join(", ", assignments), condition);
            try (var statement = prepare(sql, parameters)) {
                statement.executeUpdate();
            }
        }
    }

    public class SelectBuilder {
        private final List<String> columns;
        /**
         * Filled only by where; InsertBuilder also reads it when this builder is its row source.
         */
        private final List<Object> parameters = new ArrayList<>();
        /**
         * from must be called before execute, since this name is written into the FROM clause.
         */
        private String tableName;
        private String condition;

        private SelectBuilder(List<String> columns) {
            this.columns = columns;
        }

        public SelectBuilder from(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public SelectBuilder where(List<OperatorField> fields) {
            this.condition = conditions(fields, parameters);
            return this;
        }

        private String toSql() {
            var sql = "SELECT %s FROM %s".formatted(String.join(", ", columns), tableName);
            // Without a call to where, the condition is null and the WHERE clause is left out, so
            // every row is selected.
            return condition == null ? sql : "%s WHERE %s".formatted(sql, condition);
        }

        /**
         * Closing the returned result also closes its statement.
         */
        public ResultSet execute() throws SQLException {
            var statement = prepare(toSql(), parameters);
            // The statement itself is never handed back, so closeOnCompletion ties its life to the
            // result set.
            statement.closeOnCompletion();
            return statement.executeQuery();
        }

        /**
         * Reads column 1 of each row as a string, so only the first selected column counts. An
         * empty result gives an empty list.
         */
        List<String> executeForStrings() throws SQLException {
            try (var result = execute()) {
                var values = new ArrayList<String>();
                while (result.next()) {
                    values.add(result.getString(1));
                }
                return values;
            }
        }
    }

    public class InsertBuilder {
        private final String tableName;
        private SelectBuilder select;
        private List<Field> columns;

        private InsertBuilder(String tableName) {
            this.tableName = tableName;
        }

        public InsertBuilder select(SelectBuilder select) {
            this.select = select;
            return this;
        }

        public InsertBuilder columns(List<Field> columns) {
            this.columns = columns;
            return this;
        }

        public void execute() throws SQLException {
            // Builds "INSERT INTO t (a, b) SELECT x, y FROM s WHERE ...". select and columns must
            // both be set, and the select must return as many columns as are listed, in the same
            // order.
            var sql = "INSERT INTO %s (%s) %s".formatted(
                    tableName,
                    columns.stream().map(Field::getColumnName).collect(Collectors.joining(", ")),
                    select.toSql()
            );
            // Binds the select's own parameters, since the INSERT part adds no ? marks of its own.
            try (var statement = prepare(sql, select.parameters)) {
                statement.executeUpdate();
            }
        }
    }

    public class CreateTableBuilder {
        private final String tableName;
        private List<Field> fields;

        private CreateTableBuilder(String tableName) {
            this.tableName = tableName;
        }

        public CreateTableBuilder fields(List<Field> fields) {
            this.fields = fields;
            return this;
        }

        public void execute() throws SQLException {
            // IF NOT EXISTS turns a repeat run into a no-op. An existing table keeps its old
            // columns, so later additions must go through addColumn.
            executeQuery("CREATE TABLE IF NOT EXISTS %s (%s)".formatted(
                    tableName,
                    fields.stream().map(Field::getColumnDefinition).collect(Collectors.joining(", "))
            ));
        }
    }

    public class AlterTableBuilder {
        private final String tableName;
        private String newName;

        private AlterTableBuilder(String tableName) {
            this.tableName = tableName;
        }

        public AlterTableBuilder renameTo(String newName) {
            this.newName = newName;
            return this;
        }

        public void execute() throws SQLException {
            // renameTo must be called first.
            executeQuery("ALTER TABLE %s RENAME TO %s".formatted(tableName, newName));
        }
    }

    public class DropTableBuilder {
        private final String tableName;

        private DropTableBuilder(String tableName) {
            this.tableName = tableName;
        }

        public void execute() throws SQLException {
            // There is no IF EXISTS, so dropping a table that is not there throws SQLException.
            executeQuery("DROP TABLE %s".formatted(tableName));
        }
    }

    public class CreateIndexBuilder {
        private final String tableName;
        private final List<Field> fields = new ArrayList<>();
        /**
         * Defaults to false, which gives a plain index.
         */
        private boolean unique;
        private String name;

        private CreateIndexBuilder(String tableName) {
            this.tableName = tableName;
        }

        public CreateIndexBuilder withUnique(boolean unique) {
            this.unique = unique;
            return this;
        }

        public CreateIndexBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public CreateIndexBuilder addColumn(Field field) {
            fields.add(field);
            return this;
        }

        public void execute() throws SQLException {
            // Example: withUnique(true), withName("idx") and addColumn(entity_key) on channel give
            // "CREATE UNIQUE INDEX idx ON channel (entity_key)". Columns follow addColumn call
            // order. With no IF NOT EXISTS, a second run with the same name throws.
            executeQuery("CREATE %sINDEX %s ON %s (%s)".formatted(
                    unique ? "UNIQUE " : "",
                    name,
                    tableName,
                    fields.stream().map(Field::getColumnName).collect(Collectors.joining(", "))
            ));
        }
    }
}
