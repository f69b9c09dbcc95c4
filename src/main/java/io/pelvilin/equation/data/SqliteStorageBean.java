/*
 * Opens one JDBC connection to an SQLite file and builds one table object per table on it, so
 * every table shares that connection. The constructor ends by running PatchTablesBean.patchTables
 * with this bean. All table fields are assigned before that call, so anything it reads through
 * this bean's getters is already set. A failure while connecting or patching leaves the
 * constructor with an SQLException.
 */
package io.pelvilin.equation.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens the SQLite database of the back end and patches it to the current schema on every start.
 */
public class SqliteStorageBean {
    private final Connection connection;
    private final ChannelData channelData;
    private final SearchRecipientData searchRecipientData;
    private final MessageData messageData;
    private final StickerPackData stickerPackData;
    private final StickerData stickerData;
    private final RecipientData recipientData;
    private final DraftData draftData;
    private final QuoteData quoteData;
    private final ReactionData reactionData;
    private final AttachmentData attachmentData;
    private final GroupData groupData;
    private final UserData userData;

    public SqliteStorageBean(String databaseFile) throws SQLException {
        // The path is appended as given after "jdbc:sqlite:", so a relative path resolves against
        // the working directory.
        this.connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile);
        this.channelData = new ChannelData(connection);
        this.searchRecipientData = new SearchRecipientData(connection);
        this.messageData = new MessageData(connection);
        this.stickerPackData = new StickerPackData(connection);
        this.stickerData = new StickerData(connection);
        this.recipientData = new RecipientData(connection);
        this.draftData = new DraftData(connection);
        this.quoteData = new QuoteData(connection);
        this.reactionData = new ReactionData(connection);
        this.attachmentData = new AttachmentData(connection);
        this.groupData = new GroupData(connection);
        this.userData = new UserData(connection);

        // Must stay last: moving it above any assignment would hand out this bean with that getter
        // still returning null.
        new PatchTablesBean(this).patchTables();
    }

    /**
     * The caller owns closing it. Closing it makes every table object here unusable, since none of
     * them opens a connection of its own.
     */
    public Connection getConnection() {
        return connection;
    }

    public ChannelData getChannelData() {
        return channelData;
    }

    public SearchRecipientData getSearchRecipientData() {
        return searchRecipientData;
    }

    public MessageData getMessageData() {
        return messageData;
    }

    public StickerPackData getStickerPackData() {
        return stickerPackData;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    public RecipientData getRecipientData() {
        return recipientData;
    }

    public DraftData getDraftData() {
        return draftData;
    }

    public QuoteData getQuoteData() {
        return quoteData;
    }

    public ReactionData getReactionData() {
        return reactionData;
    }

    public AttachmentData getAttachmentData() {
        return attachmentData;
    }

    public GroupData getGroupData() {
        return groupData;
    }

    public UserData getUserData() {
        return userData;
    }
}
