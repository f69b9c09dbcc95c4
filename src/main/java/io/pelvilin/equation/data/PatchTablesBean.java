/*
 * Upgrades an existing SQLite database in place so that its tables match the current schema
 * definitions. patchTables runs a fixed sequence of steps, and most of them first look up existing
 * table or column names and skip work that is already done. All steps share the connection held by
 * storageBean: the data objects issue schema changes, and a DatabaseLayer on that same connection
 * runs the raw copies and updates. The order of the steps matters. Entity keys must exist before
 * groups and recipients are rebuilt. The phone columns must exist before they are copied into
 * users, and users must exist before membership rows are pointed at them.
 */
package io.pelvilin.equation.data;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.signal.libsignal.zkgroup.InvalidInputException;
import org.signal.libsignal.zkgroup.groups.GroupMasterKey;
import org.signal.libsignal.zkgroup.groups.GroupSecretParams;

public class PatchTablesBean {
    private final static Logger LOG = Logger.getLogger(PatchTablesBean.class.getName());

    /**
     * Supplies both the per-table data objects and the connection that the raw DatabaseLayer
     * statements run against.
     */
    private final SqliteStorageBean storageBean;
    private final DatabaseLayer databaseLayer;

    public PatchTablesBean(SqliteStorageBean storageBean) {
        this.storageBean = storageBean;
        // Built on the same connection as storageBean, so raw statements and data-object calls act
        // on one database.
        this.databaseLayer = new DatabaseLayer(storageBean.getConnection());
    }

    /**
     * Steps run in dependency order. recipientData_phonePrivacy adds columns that
     * userData_createTable later copies. Each entity-key step runs before the table rebuilds that
     * look rows up by key. userData_createTable fills users before membershipData_useUserIds
     * resolves recipients to users.
     */
    public void patchTables() throws SQLException {
        channelData_lastRead();
        searchRecipientData_createAndPopulate();

        messageData_mergeMentionIntoBodyRange();

        stickers_createTables();

        recipientData_phonePrivacy();
        draftData_createTable();
        channelData_entityKey();
        stickerPackData_entityKey();
        stickerData_entityKey();
        quoteData_entityKey();
        reactionData_entityKey();
        attachmentData_entityKey();
        draftData_entityKey();
        messageData_entityKey();
        recipientData_entityKey();
        groupData_entityKey();
        userData_createTable();
        membershipData_useUserIds();
    }

    /**
     * Adds the column with no existence check, so a repeat run relies on how addColumn treats a
     * column that is already present.
     */
    private void channelData_lastRead() throws SQLException {
        storageBean.getChannelData().addColumn(ChannelData.Fields.LAST_READ);
    }

    /**
     * Only a missing table is created and indexed, so a repeat run leaves an existing search index
     * alone.
     */
    private void searchRecipientData_createAndPopulate() throws SQLException {
        var tableNames = databaseLayer.getTableNames();
        if (!tableNames.contains(storageBean.getSearchRecipientData().getTableName())) {
            storageBean.getSearchRecipientData().createTable();
            // In SQLite full-text tables, inserting the literal 'rebuild' into the column named
            // after the table is the command that rebuilds the whole index from its content.
            databaseLayer.executeQuery("INSERT INTO %s(%s) VALUES ('rebuild')".formatted("search_recipient_fts", "search_recipient_fts"));
        }
    }

    /**
     * Moves data from the old mentions column into body ranges. The step runs only while that
     * column still exists, which makes it a one-time migration.
     */
    private void messageData_mergeMentionIntoBodyRange() throws SQLException {
        var columnNames = storageBean.getMessageData().getColumnNames();
        if (columnNames.contains("mentions")) {
            // For rows where both columns have values, the mentions are appended after a ';'
            // separator. For example, body ranges "A" and mentions "B" become "A;B".
            databaseLayer.update("message")
                    .values(List.of(
                            new DatabaseLayer.RawInsertableField(
                                    MessageData.Fields.BODY_RANGES,
                                    "%s || ';' || %s".formatted(
                                        MessageData.Fields.BODY_RANGES.getColumnName(),
                                        "mentions"
                                    )
                            )
                    ))
                    .where("mentions IS NOT NULL AND %s IS NOT NULL".formatted(MessageData.Fields.BODY_RANGES.getColumnName()))
                    .execute();
            // A separate update handles rows whose body ranges are NULL, because in SQL NULL ||
            // ';' || x evaluates to NULL and the first update would lose the mentions. Rows with
            // NULL mentions are untouched by both updates.
            databaseLayer.update("message")
                    .values(List.of(
                            new DatabaseLayer.RawInsertableField(
                                    MessageData.Fields.BODY_RANGES,
                                    "mentions"
                            )
                    ))
                    .where("mentions IS NOT NULL AND %s IS NULL".formatted(MessageData.Fields.BODY_RANGES.getColumnName()))
                    .execute();

            // Dropped only after both updates have copied its values, otherwise mentions would be
            // lost.
            storageBean.getMessageData().dropColumn("mentions");
        }
    }

    /**
     * One snapshot of table names, taken before either create, decides each table independently,
     * so a database holding only one of the two gets the other.
     */
    private void stickers_createTables() throws SQLException {
        var tableNames = databaseLayer.getTableNames();
        if (!tableNames.contains(storageBean.getStickerPackData().getTableName())) {
            storageBean.getStickerPackData().createTable();
        }
        if (!tableNames.contains(storageBean.getStickerData().getTableName())) {
            storageBean.getStickerData().createTable();
        }
    }

    /**
     * Both columns default to false for existing rows. They must exist before userData_createTable
     * selects them from recipient.
     */
    private void recipientData_phonePrivacy() throws SQLException {
        storageBean.getRecipientData().addColumn(FieldBuilder.newField("phone_number_sharing", FieldType.BOOLEAN).withDefaultValue(false).build());
        storageBean.getRecipientData().addColumn(FieldBuilder.newField("phone_number_discoverable", FieldType.BOOLEAN).withDefaultValue(false).build());
    }

    private void draftData_createTable() throws SQLException {
        var tableNames = databaseLayer.getTableNames();
        if (!tableNames.contains(storageBean.getDraftData().getTableName())) {
            storageBean.getDraftData().createTable();
        }
    }

    /**
     * Each entity-key step passes its table's row id field, its key column and the constructor of
     * a fresh key to addEntityKeyColumn, which does nothing once the column exists.
     */
    private void channelData_entityKey() throws SQLException {
        addEntityKeyColumn(
                storageBean.getChannelData(),
                ChannelData.Fields.ROWID,
                ChannelData.Fields.ENTITY_KEY,
                ChannelKey::new
        );
    }

    private void stickerPackData_entityKey() throws SQLException {
        addEntityKeyColumn(
                storageBean.getStickerPackData(),
                StickerPackData.Fields.ROWID,
                StickerPackData.Fields.ENTITY_KEY,
                StickerPackKey::new
        );
    }

    private void stickerData_entityKey() throws SQLException {
        addEntityKeyColumn(
                storageBean.getStickerData(),
                StickerData.Fields.ROWID,
                StickerData.Fields.ENTITY_KEY,
                StickerKey::new
        );
    }

    private void quoteData_entityKey() throws SQLException {
        addEntityKeyColumn(
                storageBean.getQuoteData(),
                QuoteData.Fields.ROWID,
                QuoteData.Fields.ENTITY_KEY,
                QuoteKey::new
        );
    }

    private void reactionData_entityKey() throws SQLException {
        addEntityKeyColumn(
                storageBean.getReactionData(),
                ReactionData.Fields.ROWID,
                ReactionData.Fields.ENTITY_KEY,
                ReactionKey::new
        );
    }

    private void attachmentData_entityKey() throws SQLException {
        addEntityKeyColumn(
                storageBean.getAttachmentData(),
                AttachmentData.Fields.ROWID,
                AttachmentData.Fields.ENTITY_KEY,
                AttachmentKey::new
        );
    }

    private void draftData_entityKey() throws SQLException {
        addEntityKeyColumn(
                storageBean.getDraftData(),
                DraftData.Fields.ROWID,
                DraftData.Fields.ENTITY_KEY,
                DraftKey::new
        );
    }

    private void messageData_entityKey() throws SQLException {
        addEntityKeyColumn(
                storageBean.getMessageData(),
                MessageData.Fields.ROWID,
                MessageData.Fields.ENTITY_KEY,
                MessageKey::new
        );
    }

    /**
     * BLOCKED is added with no existence check before the key column, in the same step.
     */
    private void recipientData_entityKey() throws SQLException {
        storageBean.getRecipientData().addColumn(RecipientData.Fields.BLOCKED);
        addEntityKeyColumn(
                storageBean.getRecipientData(),
                RecipientData.Fields.ROWID,
                RecipientData.Fields.ENTITY_KEY,
                RecipientKey::new
        );
    }

    private void groupData_entityKey() throws SQLException {
        // Captured before any change, so it reflects the schema as it was before this step and
        // decides whether the old group_id layout needs rebuilding.
        var columnNames = storageBean.getGroupData().getColumnNames();
        // Keys are assigned before the rebuild, so the copy carries them over and the loop below
        // can find each row by entity key.
        addEntityKeyColumn(
                storageBean.getGroupData(),
                GroupData.Fields.ROWID,
                GroupData.Fields.ENTITY_KEY,
                GroupKey::new
        );
        if (columnNames.contains("group_id")) {
            // Rebuild the groups table with the current schema, leaving the group identifier empty
            var fields = storageBean.getGroupData().getFields().stream()
                    .filter(Field::includeInCreateTable)
                    .collect(Collectors.toList());
            databaseLayer.createTable("groups_tmp")
                    .fields(fields)
                    .execute();
            // The SELECT list follows the field list position by position, with NULL in place of
            // GROUP_IDENTIFIER, so the old group_id column is left behind. Every other current
            // field must already exist as a column in the old groups table.
            databaseLayer.executeQuery("INSERT INTO %s SELECT %s FROM %s".formatted(
                    "groups_tmp",
                    fields.stream().map(field -> field == GroupData.Fields.GROUP_IDENTIFIER ? "NULL" : field.getColumnName()).collect(Collectors.joining(", ")),
                    "groups"
            ));
            // The old table is dropped before the rename, since "groups" must be free for
            // groups_tmp to take its name.
            storageBean.getGroupData().dropTable();
            databaseLayer.alterTable("groups_tmp")
                    .renameTo("groups")
                    .execute();
            // Describes the existing group_membership group_id column as LONG, so that it can be
            // given the group's numeric row id.
            var groupIdField = FieldBuilder.newField("group_id", FieldType.LONG).build();

            // Reads every group's entity key and master key, then derives the identifier that the
            // rebuild left NULL.
            try (var result = databaseLayer.select(List.of(GroupData.Fields.ENTITY_KEY, GroupData.Fields.MASTER_KEY))
                    .from("groups")
                    .execute()) {
                while (result.next()) {
                    var entityKey = new GroupKey(result.getBytes(1));
                    var masterKeyBytes = result.getBytes(2);
                    // The group identifier is derived from the master key through the public
                    // params of GroupSecretParams, then serialized to bytes for storage.
                    try {
                        var masterKey = new GroupMasterKey(masterKeyBytes);
                        var groupSecretParams = GroupSecretParams.deriveFromMasterKey(masterKey);
                        var groupIdentifier = groupSecretParams.getPublicParams().getGroupIdentifier();
                        var groupIdentifierBytes = groupIdentifier.serialize();

                        databaseLayer.update("groups")
                                .values(Map.of(GroupData.Fields.GROUP_IDENTIFIER, groupIdentifierBytes))
                                .where(List.of(new DatabaseLayer.OperatorField(GroupData.Fields.ENTITY_KEY, entityKey.getKey())))
                                .execute();

                        // The numeric row id of the rebuilt group row, which replaces the text
                        // group id in membership rows.
                        var groupId = storageBean.getGroupData().getIdByKey(entityKey);
                        // HexFormat.of() yields lowercase hex without separators. For example,
                        // identifier bytes 0x0a 0xff become "0aff", and membership rows whose
                        // group id equals "__signal_group__v2__!0aff" are updated.
                        var membershipGroupId = HexFormat.of().formatHex(groupIdentifierBytes);
                        databaseLayer.update("group_membership")
                                .values(Map.of(groupIdField, groupId))
                                .where(MembershipData.Fields.GROUP_ID.getColumnName() + " = '__signal_group__v2__!" + membershipGroupId + "'")
                                .execute();

                    } catch (InvalidInputException ex) {
                        // A group whose master key is rejected is logged and skipped. Its
                        // identifier stays NULL and its membership rows keep their old text id.
                        LOG.log(Level.SEVERE, "Invalid masterkeybytes in GroupRecord!", ex);
                    }
                }
            }
        }
    }

    private void userData_createTable() throws SQLException {
        // Read before any change; the presence of aci shows that user details still live on
        // recipient.
        var recipientColumnNames = storageBean.getRecipientData().getColumnNames();

        // Created with no existence check, before the migration decides whether to copy anything.
        storageBean.getUserData().createTable();
        if (recipientColumnNames.contains("aci")) {
            // Only ACCOUNT and CONTACT recipients are copied into users, accounts first.
            // Recipients of any other type get no user row.
            var accountRecipients = storageBean.getRecipientData().getByType(RecipientRecord.Type.ACCOUNT);
            var contactRecipients = storageBean.getRecipientData().getByType(RecipientRecord.Type.CONTACT);

            // These columns are described here with table name "recipient" because the current
            // recipient definition may no longer include them. ROWID comes first so that it lands
            // in RECIPIENT_ID.
            var recipientFields = List.of(
                    RecipientData.Fields.ROWID,
                    FieldBuilder.newField(UserData.Fields.E164.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.ACI.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.PNI.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.PROFILE_KEY.getColumnName(), FieldType.BLOB).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.EXPIRING_PROFILE_KEY_CREDENTIAL.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.SEALED_SENDER_MODE.getColumnName(), FieldType.INT).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.ABOUT.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.ABOUT_EMOJI.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.REGISTERED.getColumnName(), FieldType.INT).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.UNREGISTERED_TIMESTAMP.getColumnName(), FieldType.LONG).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.PROFILE_AVATAR_URL.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.PROFILE_AVATAR_FILE.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.PROFILE_GIVEN_NAME.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.PROFILE_FAMILY_NAME.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.SYSTEM_GIVEN_NAME.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.SYSTEM_FAMILY_NAME.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.USERNAME.getColumnName(), FieldType.SHORT_STRING).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.PHONE_NUMBER_SHARING.getColumnName(), FieldType.BOOLEAN).withTableName("recipient").build(),
                    FieldBuilder.newField(UserData.Fields.PHONE_NUMBER_DISCOVERABLE.getColumnName(), FieldType.BOOLEAN).withTableName("recipient").build()
            );

            // Each recipient gets a newly generated UserKey, so every copied user has its own
            // entity key.
            for (var recipient : accountRecipients) {
                var userKey = new UserKey();

                var selectFields = new ArrayList<String>();
                // The key is written into the SELECT as a blob literal, so INSERT ... SELECT
                // produces it as the first value of each row.
                selectFields.add(toSqliteHex(userKey.getKey()));
                selectFields.addAll(recipientFields.stream().map(field -> field.getTableName() + "." + field.getColumnName()).collect(Collectors.toList()));

                // Selects the single recipient row with this entity key. The select list order
                // must match the insert column list: key, row id, then the user fields in the same
                // sequence.
                var selectRecipient = databaseLayer.selectRaw(selectFields)
                        .from("recipient")
                        .where(List.of(new DatabaseLayer.OperatorField(RecipientData.Fields.ENTITY_KEY, recipient.key().getKey())));

                databaseLayer.insert("users")
                        .select(selectRecipient)
                        .columns(List.of(UserData.Fields.ENTITY_KEY,
                                UserData.Fields.RECIPIENT_ID,
                                UserData.Fields.E164,
                                UserData.Fields.ACI,
                                UserData.Fields.PNI,
                                UserData.Fields.PROFILE_KEY,
                                UserData.Fields.EXPIRING_PROFILE_KEY_CREDENTIAL,
                                UserData.Fields.SEALED_SENDER_MODE,
                                UserData.Fields.ABOUT,
                                UserData.Fields.ABOUT_EMOJI,
                                UserData.Fields.REGISTERED,
                                UserData.Fields.UNREGISTERED_TIMESTAMP,
                                UserData.Fields.PROFILE_AVATAR_URL,
                                UserData.Fields.PROFILE_AVATAR_FILE,
                                UserData.Fields.PROFILE_GIVEN_NAME,
                                UserData.Fields.PROFILE_FAMILY_NAME,
                                UserData.Fields.SYSTEM_GIVEN_NAME,
                                UserData.Fields.SYSTEM_FAMILY_NAME,
                                UserData.Fields.USERNAME,
                                UserData.Fields.PHONE_NUMBER_SHARING,
                                UserData.Fields.PHONE_NUMBER_DISCOVERABLE)
                        )
                        .execute();
            }
            // Contacts go through the same copy as accounts, each with its own fresh key.
            for (var recipient : contactRecipients) {
                var userKey = new UserKey();

                var selectFields = new ArrayList<String>();
                selectFields.add(toSqliteHex(userKey.getKey()));
                selectFields.addAll(recipientFields.stream().map(field -> field.getTableName() + "." + field.getColumnName()).collect(Collectors.toList()));

                var selectRecipient = databaseLayer.selectRaw(selectFields)
                        .from("recipient")
                        .where(List.of(new DatabaseLayer.OperatorField(RecipientData.Fields.ENTITY_KEY, recipient.key().getKey())));

                databaseLayer.insert("users")
                        .select(selectRecipient)
                        .columns(List.of(UserData.Fields.ENTITY_KEY,
                                UserData.Fields.RECIPIENT_ID,
                                UserData.Fields.E164,
                                UserData.Fields.ACI,
                                UserData.Fields.PNI,
                                UserData.Fields.PROFILE_KEY,
                                UserData.Fields.EXPIRING_PROFILE_KEY_CREDENTIAL,
                                UserData.Fields.SEALED_SENDER_MODE,
                                UserData.Fields.ABOUT,
                                UserData.Fields.ABOUT_EMOJI,
                                UserData.Fields.REGISTERED,
                                UserData.Fields.UNREGISTERED_TIMESTAMP,
                                UserData.Fields.PROFILE_AVATAR_URL,
                                UserData.Fields.PROFILE_AVATAR_FILE,
                                UserData.Fields.PROFILE_GIVEN_NAME,
                                UserData.Fields.PROFILE_FAMILY_NAME,
                                UserData.Fields.SYSTEM_GIVEN_NAME,
                                UserData.Fields.SYSTEM_FAMILY_NAME,
                                UserData.Fields.USERNAME,
                                UserData.Fields.PHONE_NUMBER_SHARING,
                                UserData.Fields.PHONE_NUMBER_DISCOVERABLE)
                        )
                        .execute();
            }

            // Rebuilding recipient with only the current fields drops the user columns that were
            // just copied to users.
            var newRecipientFields = storageBean.getRecipientData().getFields().stream()
                    .filter(Field::includeInCreateTable)
                    .collect(Collectors.toList());
            databaseLayer.createTable("recipient_tmp")
                    .fields(newRecipientFields)
                    .execute();
            // Copies columns by name, so every current recipient field must already exist in the
            // old table.
            databaseLayer.executeQuery("INSERT INTO %s SELECT %s FROM %s".formatted("recipient_tmp", newRecipientFields.stream().map(Field::getColumnName).collect(Collectors.joining(", ")), "recipient"));
            storageBean.getRecipientData().dropTable();
            databaseLayer.alterTable("recipient_tmp")
                    .renameTo("recipient")
                    .execute();
            // The search table is dropped, recreated and rebuilt after recipient is replaced,
            // using the same 'rebuild' command as the earlier search step.
            databaseLayer.dropTable(storageBean.getSearchRecipientData().getTableName()).execute();
            storageBean.getSearchRecipientData().createTable();
            databaseLayer.executeQuery("INSERT INTO %s(%s) VALUES ('rebuild')".formatted("search_recipient_fts", "search_recipient_fts"));
        }
    }

    /**
     * Repoints membership rows from recipient ids to user ids. It runs only while the old
     * recipient_id column exists and relies on users having been filled first.
     */
    private void membershipData_useUserIds() throws SQLException {
        var membershipData = storageBean.getGroupData().getMembershipData();
        var membershipColumnNames = membershipData.getColumnNames();

        if (membershipColumnNames.contains("recipient_id")) {
            membershipData.addColumn(MembershipData.Fields.USER_ID);

            // Reads every membership row id together with its old recipient id.
            try (var result = databaseLayer.selectRaw(List.of(MembershipData.Fields.ROWID.getColumnName(), "recipient_id"))
                    .from("group_membership")
                    .execute()
            ) {
                while (result.next()) {
                    var membershipId = result.getLong(1);
                    var recipientId = result.getLong(2);

                    // The user is found through the recipient id saved during the users copy, and
                    // its entity key is then turned into the numeric user id.
                    var user = storageBean.getUserData().findByRecipientId(recipientId);
                    var userId = storageBean.getUserData().getIdByKey(user.key());

                    // Each row is updated on its own, matched by its row id.
                    databaseLayer.update("group_membership")
                            .values(Map.of(MembershipData.Fields.USER_ID, userId))
                            .where(List.of(new DatabaseLayer.OperatorField(MembershipData.Fields.ROWID, membershipId)))
                            .execute();
                }
            }

            // Dropped only after every row has its user id, since the loop reads from it.
            membershipData.dropColumn("recipient_id");
        }
    }

    /**
     * Adds the key column only when it is missing. It gives every existing row a key from a
     * separate supplier call, then adds a unique index. The index comes after filling, so it is
     * built over the keys already in the rows, and its uniqueness relies on the supplier returning
     * distinct keys. Index names follow idx_<table>_<column>, for example table t and column k
     * give idx_t_k.
     */
    private void addEntityKeyColumn(BaseData<?> data, Field primaryKeyField, Field entityKeyField, Supplier<? extends EntityKey> entityKeySupplier) throws SQLException {
        var columnNames = data.getColumnNames();
        if (!columnNames.contains(entityKeyField.getColumnName())) {
            data.addColumn(entityKeyField);
            // Iterates all primary key values and updates each row by that key.
            try (var result = databaseLayer.select(List.of(primaryKeyField))
                    .from(data.getTableName())
                    .execute()) {
                while (result.next()) {
                    var id = result.getLong(1);
                    databaseLayer.update(data.getTableName())
                            .values(Map.of(entityKeyField, entityKeySupplier.get().getKey()))
                            .where(List.of(new DatabaseLayer.OperatorField(primaryKeyField, id)))
                            .execute();
                }
            }
            databaseLayer.createIndex(data.getTableName())
                    .withUnique(true)
                    .withName("idx_%s_%s".formatted(data.getTableName(), entityKeyField.getColumnName()))
                    .addColumn(entityKeyField)
                    .execute();
        }
    }

    /**
     * Formats bytes as a SQLite blob literal. For example, bytes 0x01 0xab become x'01ab'.
     */
    private String toSqliteHex(byte[] bytes) {
        return "x'"  + HexFormat.of().formatHex(bytes) + "'";
    }

}
