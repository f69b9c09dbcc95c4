/*
 * Checks that opening an old-schema SQLite database through SqliteStorageBean leaves it in the
 * expected upgraded shape. Before each test, a fresh file is filled from the example SQL script
 * and then opened by the bean, and the single resulting connection is shared by the test and its
 * helpers. The tests read values, column lists and hex dumps back as lists of strings and compare
 * them with literals. They check the upgraded data and schema, that reopening changes no data, and
 * how a group with a bad master key is handled.
 */
package io.pelvilin.equation.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.signal.libsignal.zkgroup.groups.GroupMasterKey;
import org.signal.libsignal.zkgroup.groups.GroupSecretParams;

/**
 * Starts the back end on a database made from examples/old-database.sql and reads the patched
 * tables back with SQL.
 */
class PatchTablesBeanTest {
    /**
     * Tables covered by the entity_key uniqueness loop and by the dump comparison.
     */
    private static final List<String> TABLES = List.of("channel", "message", "quote", "reaction",
            "attachment", "recipient", "groups", "group_membership", "users");

    /**
     * JUnit gives each test its own directory, so every test patches a new copy of the old
     * database.
     */
    @TempDir
    Path directory;

    private String databaseFile;
    private Connection connection;

    @BeforeEach
    void startOnOldDatabase() throws Exception {
        databaseFile = directory.resolve("old.db").toString();
        try (var oldDatabase = DriverManager.getConnection("jdbc:sqlite:" + databaseFile);
             var statement = oldDatabase.createStatement()) {
            statement.executeUpdate(Files.readString(Path.of("examples/old-database.sql")));
        }
        // The assertions expect the schema to be upgraded once the bean has opened the file.
        connection = new SqliteStorageBean(databaseFile).getConnection();
    }

    @AfterEach
    void close() throws SQLException {
        connection.close();
    }

    @Test
    void patchUpgradesTheEarlierSchema() throws Exception {
        assertEquals(List.of("0,5,BOLD;6,3,bob", "0,6,ITALIC", "3,5,carol", "null"),
                column("SELECT body_ranges FROM message ORDER BY rowid"));
        assertEquals(List.of("channel_id", "body", "body_ranges", "entity_key"), columnNames("message"));
        for (var table : TABLES) {
            if (!table.equals("group_membership")) {
                // Yields 1 only when every row has a distinct, non-null key, because
                // count(DISTINCT) skips NULLs while count(*) does not; group_membership is skipped
                // because it has no entity_key column.
                assertEquals(List.of("1"), column("SELECT count(DISTINCT entity_key) = count(*) FROM " + table), table);
            }
        }

        assertEquals(List.of("ACCOUNT|aci-alice|A1A2A3A4|1|alice.01|Able", "CONTACT|aci-bob|B1B2B3B4|2|bob.02|Baker"),
                column("SELECT r.type || '|' || u.aci || '|' || hex(u.profile_key) || '|' || u.sealed_sender_mode"
                        + " || '|' || u.username || '|' || u.system_family_name"
                        + " FROM users u JOIN recipient r ON r.rowid = u.recipient_id ORDER BY u.rowid"));
        assertEquals(List.of("entity_key", "type", "blocked", "phone_number_sharing", "phone_number_discoverable"),
                columnNames("recipient"));
        // Only recipient row 2, the CONTACT row, should match the full-text search for 'contact'.
        assertEquals(List.of("2"), column("SELECT rowid FROM search_recipient_fts WHERE search_recipient_fts MATCH 'contact'"));

        try (var result = connection.createStatement().executeQuery(
                "SELECT master_key, group_identifier FROM groups WHERE rowid = 1")) {
            result.next();
            // The stored identifier must equal the one libsignal derives from the stored master
            // key.
            var groupSecretParams = GroupSecretParams.deriveFromMasterKey(new GroupMasterKey(result.getBytes(1)));
            assertArrayEquals(groupSecretParams.getPublicParams().getGroupIdentifier().serialize(), result.getBytes(2));
        }
        assertEquals(List.of("1|1", "1|2"), column("SELECT m.group_id || '|' || u.recipient_id"
                + " FROM group_membership m JOIN users u ON u.rowid = m.user_id WHERE m.group_id = 1 ORDER BY m.rowid"));
        assertEquals(List.of("group_id", "user_id"), columnNames("group_membership"));
    }

    @Test
    void secondStartChangesNoData() throws Exception {
        var before = dump();
        connection.close();
        // Opening the file a second time runs the bean again, and the dump must come out
        // unchanged.
        connection = new SqliteStorageBean(databaseFile).getConnection();
        assertEquals(before, dump());
    }

    @Test
    void groupWithInvalidMasterKeyIsSkipped() throws Exception {
        // A group whose master key cannot be used keeps a NULL identifier, and SQLite reports true
        // as "1".
        assertEquals(List.of("1"), column("SELECT group_identifier IS NULL FROM groups WHERE master_key = x'0bad'"));
        // That group's memberships stay keyed by its text id and still point at recipient 2.
        assertEquals(List.of("2"), column("SELECT u.recipient_id FROM group_membership m JOIN users u ON u.rowid = m.user_id"
                + " WHERE m.group_id = '__signal_group__v2__!0bad'"));
    }

    private List<String> column(String sql) throws SQLException {
        try (var result = connection.createStatement().executeQuery(sql)) {
            var values = new ArrayList<String>();
            while (result.next()) {
                // String.valueOf turns SQL NULL into "null", which is how a NULL body_ranges
                // appears in the expected lists.
                values.add(String.valueOf(result.getString(1)));
            }
            return values;
        }
    }

    private List<String> columnNames(String table) throws SQLException {
        return column("SELECT name FROM pragma_table_info('%s')".formatted(table));
    }

    private List<String> dump() throws SQLException {
        var rows = new ArrayList<String>();
        for (var table : TABLES) {
            // Ordering by rowid keeps two dumps comparable line by line.
            try (var result = connection.createStatement().executeQuery("SELECT * FROM %s ORDER BY rowid".formatted(table))) {
                while (result.next()) {
                    var row = new StringBuilder(table);
                    for (var i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                        var value = result.getObject(i);
                        // Blobs are turned into hex because byte arrays compare by identity, so
                        // two dumps holding blobs would never be equal.
                        row.append('|').append(value instanceof byte[] bytes ? HexFormat.of().formatHex(bytes) : value);
                    }
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }
}
