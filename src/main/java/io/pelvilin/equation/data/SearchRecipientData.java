package io.pelvilin.equation.data;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The full-text search table over recipient. It keeps no content of its own: its 'rebuild' reads
 * the type column from recipient.
 */
public class SearchRecipientData {
    private static final String TABLE_NAME = "search_recipient_fts";

    private final DatabaseLayer databaseLayer;

    public SearchRecipientData(Connection connection) {
        this.databaseLayer = new DatabaseLayer(connection);
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public void createTable() throws SQLException {
        // There is no IF NOT EXISTS, so this fails on an existing table. It yields: CREATE VIRTUAL
        // TABLE search_recipient_fts USING fts5(type, content='recipient', content_rowid='rowid').
        databaseLayer.executeQuery("CREATE VIRTUAL TABLE %s USING fts5(%s, content='%s', content_rowid='%s')".formatted(
                TABLE_NAME,
                RecipientData.Fields.TYPE.getColumnName(),
                RecipientData.Fields.TYPE.getTableName(),
                RecipientData.Fields.ROWID.getColumnName()
        ));
    }
}
