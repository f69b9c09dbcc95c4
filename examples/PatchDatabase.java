import io.pelvilin.equation.data.DatabaseLayer;
import io.pelvilin.equation.data.SqliteStorageBean;

/**
 * Opens the database file given on the command line, which patches it to the current schema, and
 * prints its table names afterwards.
 */
public class PatchDatabase {
    public static void main(String[] args) throws Exception {
        // The constructor already runs the schema patches, so the table names printed below are
        // those of the patched file.
        var storageBean = new SqliteStorageBean(args[0]);
        try (var connection = storageBean.getConnection()) {
            // Closing this connection closes the bean's only connection, which every data object
            // shares.
            System.out.println("Patched %s; tables: %s".formatted(args[0], new DatabaseLayer(connection).getTableNames()));
        }
    }
}
