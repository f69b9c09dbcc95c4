/*
 * Describes the draft table: an implicit rowid plus an entity_key BLOB, with create, alter and key
 * lookup from BaseData.
 */
package io.pelvilin.equation.data;

import java.sql.Connection;
import java.util.List;

public class DraftData extends BaseData<DraftKey> {
    private static final String TABLE_NAME = "draft";

    public static class Fields {
        public static final Field ROWID = FieldBuilder.newField("rowid", FieldType.LONG).withTableName(TABLE_NAME).build();
        public static final Field ENTITY_KEY = FieldBuilder.newField("entity_key", FieldType.BLOB).withTableName(TABLE_NAME).build();
    }

    public DraftData(Connection connection) {
        super(connection, TABLE_NAME, List.of(Fields.ROWID, Fields.ENTITY_KEY));
    }
}
