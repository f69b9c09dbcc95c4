/*
 * Describes the users table, whose rows hold identity numbers, profile data and names, and finds a
 * user by its recipient_id value. Every column is declared without a default, so createTable
 * writes each one as its name plus storage class, and addColumn leaves existing rows NULL.
 * findByRecipientId binds the id as a parameter and turns the entity_key BLOB of the first
 * matching row into a UserRecord.
 */
package io.pelvilin.equation.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class UserData extends BaseData<UserKey> {
    private static final String TABLE_NAME = "users";

    public static class Fields {
        public static final Field ROWID = FieldBuilder.newField("rowid", FieldType.LONG).withTableName(TABLE_NAME).build();
        public static final Field ENTITY_KEY = FieldBuilder.newField("entity_key", FieldType.BLOB).withTableName(TABLE_NAME).build();
        /**
         * A plain LONG column. createTable writes no REFERENCES clause, so no constraint keeps it
         * in step with recipient.rowid.
         */
        public static final Field RECIPIENT_ID = FieldBuilder.newField("recipient_id", FieldType.LONG).withTableName(TABLE_NAME).build();
        public static final Field E164 = FieldBuilder.newField("e164", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field ACI = FieldBuilder.newField("aci", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field PNI = FieldBuilder.newField("pni", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field PROFILE_KEY = FieldBuilder.newField("profile_key", FieldType.BLOB).withTableName(TABLE_NAME).build();
        public static final Field EXPIRING_PROFILE_KEY_CREDENTIAL = FieldBuilder.newField("expiring_profile_key_credential", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        /**
         * INT maps to INTEGER; the column stores whatever number the caller writes, with no range
         * check here.
         */
        public static final Field SEALED_SENDER_MODE = FieldBuilder.newField("sealed_sender_mode", FieldType.INT).withTableName(TABLE_NAME).build();
        public static final Field ABOUT = FieldBuilder.newField("about", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field ABOUT_EMOJI = FieldBuilder.newField("about_emoji", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        /**
         * Also INT, stored as INTEGER with no range check or default.
         */
        public static final Field REGISTERED = FieldBuilder.newField("registered", FieldType.INT).withTableName(TABLE_NAME).build();
        public static final Field UNREGISTERED_TIMESTAMP = FieldBuilder.newField("unregistered_timestamp", FieldType.LONG).withTableName(TABLE_NAME).build();
        public static final Field PROFILE_AVATAR_URL = FieldBuilder.newField("profile_avatar_url", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field PROFILE_AVATAR_FILE = FieldBuilder.newField("profile_avatar_file", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field PROFILE_GIVEN_NAME = FieldBuilder.newField("profile_given_name", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field PROFILE_FAMILY_NAME = FieldBuilder.newField("profile_family_name", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field SYSTEM_GIVEN_NAME = FieldBuilder.newField("system_given_name", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field SYSTEM_FAMILY_NAME = FieldBuilder.newField("system_family_name", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        public static final Field USERNAME = FieldBuilder.newField("username", FieldType.SHORT_STRING).withTableName(TABLE_NAME).build();
        /**
         * Unlike recipient's column of the same name, this one has no default. Its definition is
         * "phone_number_sharing INTEGER", and unset values stay NULL rather than 0.
         */
        public static final Field PHONE_NUMBER_SHARING = FieldBuilder.newField("phone_number_sharing", FieldType.BOOLEAN).withTableName(TABLE_NAME).build();
        /**
         * Same as the line above: INTEGER with no DEFAULT clause.
         */
        public static final Field PHONE_NUMBER_DISCOVERABLE = FieldBuilder.newField("phone_number_discoverable", FieldType.BOOLEAN).withTableName(TABLE_NAME).build();
    }

    public UserData(Connection connection) {
        // List order sets the column order in CREATE TABLE. rowid is filtered out there, leaving
        // 21 columns.
        super(connection, TABLE_NAME, List.of(
                Fields.ROWID,
                Fields.ENTITY_KEY,
                Fields.RECIPIENT_ID,
                Fields.E164,
                Fields.ACI,
                Fields.PNI,
                Fields.PROFILE_KEY,
                Fields.EXPIRING_PROFILE_KEY_CREDENTIAL,
                Fields.SEALED_SENDER_MODE,
                Fields.ABOUT,
                Fields.ABOUT_EMOJI,
                Fields.REGISTERED,
                Fields.UNREGISTERED_TIMESTAMP,
                Fields.PROFILE_AVATAR_URL,
                Fields.PROFILE_AVATAR_FILE,
                Fields.PROFILE_GIVEN_NAME,
                Fields.PROFILE_FAMILY_NAME,
                Fields.SYSTEM_GIVEN_NAME,
                Fields.SYSTEM_FAMILY_NAME,
                Fields.USERNAME,
                Fields.PHONE_NUMBER_SHARING,
                Fields.PHONE_NUMBER_DISCOVERABLE
        ));
    }

    /**
     * The user made from that recipient, or null where there is none.
     */
    public UserRecord findByRecipientId(long recipientId) throws SQLException {
        // The long is boxed and bound through setObject, so "recipient_id = ?" compares numbers.
        // Only entity_key is selected.
        try (var result = databaseLayer.select(List.of(Fields.ENTITY_KEY))
                .from(TABLE_NAME)
                .where(List.of(new DatabaseLayer.OperatorField(Fields.RECIPIENT_ID, recipientId)))
                .execute()) {
            // Only the first row is read, so if several users share a recipient_id, SQLite's row
            // order decides which one comes back. Closing the result also closes its statement.
            return result.next() ? new UserRecord(new UserKey(result.getBytes(1))) : null;
        }
    }
}
