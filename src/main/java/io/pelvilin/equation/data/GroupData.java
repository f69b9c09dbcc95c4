/*
 * Describes the groups table: rowid, entity_key, and the group_identifier and master_key BLOBs.
 * The constructor also builds a MembershipData on the same connection, so group and membership
 * operations share one connection through separate DatabaseLayer instances.
 */
package io.pelvilin.equation.data;

import java.sql.Connection;
import java.util.List;

public class GroupData extends BaseData<GroupKey> {
    private static final String TABLE_NAME = "groups";

    public static class Fields {
        public static final Field ROWID = FieldBuilder.newField("rowid", FieldType.LONG).withTableName(TABLE_NAME).build();
        public static final Field ENTITY_KEY = FieldBuilder.newField("entity_key", FieldType.BLOB).withTableName(TABLE_NAME).build();
        public static final Field GROUP_IDENTIFIER = FieldBuilder.newField("group_identifier", FieldType.BLOB).withTableName(TABLE_NAME).build();
        public static final Field MASTER_KEY = FieldBuilder.newField("master_key", FieldType.BLOB).withTableName(TABLE_NAME).build();
    }

    private final MembershipData membershipData;

    public GroupData(Connection connection) {
        super(connection, TABLE_NAME, List.of(Fields.ROWID, Fields.ENTITY_KEY, Fields.GROUP_IDENTIFIER, Fields.MASTER_KEY));
        // Built here rather than by SqliteStorageBean, which creates no MembershipData of its own;
        // reach it through getMembershipData.
        this.membershipData = new MembershipData(connection);
    }

    public MembershipData getMembershipData() {
        return membershipData;
    }
}
