/*
 * Describes group_membership: rowid plus group_id and user_id, both LONG stored as INTEGER with no
 * default.
 */
package io.pelvilin.equation.data;

import java.sql.Connection;
import java.util.List;

/**
 * The members of groups. Its rows have no entity key.
 */
public class MembershipData extends BaseData<EntityKey> {
    private static final String TABLE_NAME = "group_membership";

    public static class Fields {
        public static final Field ROWID = FieldBuilder.newField("rowid", FieldType.LONG).withTableName(TABLE_NAME).build();
        public static final Field GROUP_ID = FieldBuilder.newField("group_id", FieldType.LONG).withTableName(TABLE_NAME).build();
        public static final Field USER_ID = FieldBuilder.newField("user_id", FieldType.LONG).withTableName(TABLE_NAME).build();
    }

    public MembershipData(Connection connection) {
        // For this list, createTable writes "group_id INTEGER, user_id INTEGER", since rowid is
        // left out.
        super(connection, TABLE_NAME, List.of(Fields.ROWID, Fields.GROUP_ID, Fields.USER_ID));
    }
}
