/*
 * Describes the recipient table and lists the recipients of one type. Its three BOOLEAN columns
 * carry a false default, so rows inserted without them read as 0, as do existing rows when such a
 * column is added through addColumn. getByType selects entity_key with the type bound as a
 * parameter and wraps each BLOB in a RecipientKey.
 */
package io.pelvilin.equation.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecipientData extends BaseData<RecipientKey> {
    private static final String TABLE_NAME = "recipient";

    public static class Fields {
        public static final Field ROWID = FieldBuilder.newField("rowid", FieldType.LONG).withTableName(TABLE_NAME).build();
        public static final Field ENTITY_KEY = FieldBuilder.newField("entity_key", FieldType.BLOB).withTableName(TABLE_NAME).build();
        public static final Field TYPE = FieldBuilder.newField("type", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        /**
         * Its column definition comes out as "blocked INTEGER DEFAULT 0".
         */
        public static final Field BLOCKED = FieldBuilder.newField("blocked", FieldType.BOOLEAN).withDefaultValue(false).withTableName(TABLE_NAME).build();
        public static final Field PHONE_NUMBER_SHARING = FieldBuilder.newField("phone_number_sharing", FieldType.BOOLEAN).withDefaultValue(false).withTableName(TABLE_NAME).build();
        public static final Field PHONE_NUMBER_DISCOVERABLE = FieldBuilder.newField("phone_number_discoverable", FieldType.BOOLEAN).withDefaultValue(false).withTableName(TABLE_NAME).build();
    }

    public RecipientData(Connection connection) {
        super(connection, TABLE_NAME, List.of(
                Fields.ROWID,
                Fields.ENTITY_KEY,
                Fields.TYPE,
                Fields.BLOCKED,
                Fields.PHONE_NUMBER_SHARING,
                Fields.PHONE_NUMBER_DISCOVERABLE
        ));
    }

    /**
     * Matches the type column against the enum's name, so a row is found only if it stores
     * "CONTACT" or another name exactly. Returns an empty list when nothing matches.
     */
    public List<RecipientRecord> getByType(RecipientRecord.Type type) throws SQLException {
        try (var result = databaseLayer.select(List.of(Fields.ENTITY_KEY))
                .from(TABLE_NAME)
                .where(List.of(new DatabaseLayer.OperatorField(Fields.TYPE, type.name())))
                .execute()) {
            var recipients = new ArrayList<RecipientRecord>();
            while (result.next()) {
                // getBytes(1) reads entity_key, the only selected column; a NULL key gives a
                // RecipientKey holding null.
                recipients.add(new RecipientRecord(new RecipientKey(result.getBytes(1))));
            }
            return recipients;
        }
    }
}
