/*
 * Integration tests that run DbMigrationRunner.main against a live database, set by the db.url,
 * db.user and db.password system properties, and check what it writes to flyway_schema_history and
 * to standard output. Each test empties both tables, seeds history rows through the helper, runs
 * main with System.out captured, then reads back the version 14 rows as one string.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.Before;
import org.junit.Test;

public class DbMigrationRunnerTest {
    private Connection connection;

    @Before
    public void emptyTables() throws Exception {
        connection = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user", "root"), System.getProperty("db.password"));
        connection.createStatement().execute("DELETE FROM flyway_schema_history");
        connection.createStatement().execute("DELETE FROM social_channel");
    }

    private void history(int rank, boolean success) throws Exception {
        // The nine positional values fill each column in table order; rank goes into
        // installed_rank, version and description, and the last parameter sets success.
        PreparedStatement insert = connection.prepareStatement("INSERT INTO flyway_schema_history VALUES (?, ?, ?, 'SQL', 'V.sql', NULL, 'test', 0, ?)");
        insert.setInt(1, rank);
        insert.setInt(2, rank);
        insert.setInt(3, rank);
        insert.setBoolean(4, success);
        insert.executeUpdate();
    }

    private String run() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        DbMigrationRunner.main(new String[0]);
        System.setOut(out);
        return buffer.toString();
    }

    private String v14Rows() throws Exception {
        // Each version 14 row becomes "rank script checksumIsNull success", with booleans printed
        // as 1 or 0, and rows are joined by commas, so a duplicate would show as a second entry.
        ResultSet rows = connection.createStatement().executeQuery("SELECT GROUP_CONCAT(CONCAT_WS(' ', installed_rank, script, checksum IS NULL, success)) FROM flyway_schema_history WHERE version='14'");
        rows.next();
        return rows.getString(1);
    }

    @Test
    public void recordsV14OnceAtNextRank() throws Exception {
        for (int rank = 1; rank <= 13; rank++) {
            history(rank, true);
        }
        run();
        // The second run must add no row; with ranks 1 to 13 seeded, the only entry is rank 14.
        run();
        assertEquals("14 V14__social_channel.sql 1 1", v14Rows());
    }

    @Test
    public void emptyHistoryGivesRankOne() throws Exception {
        run();
        assertEquals("1 V14__social_channel.sql 1 1", v14Rows());
    }

    @Test
    public void reportsCountAndNewestThreeHistoryRows() throws Exception {
        connection.createStatement().execute("INSERT INTO social_channel () VALUES (), ()");
        history(1, true);
        history(2, true);
        history(3, false);
        // Output is the table count, then the three highest ranks as version | description |
        // success, newest first: the new version 14 row, then seeded ranks 3 and 2.
        assertEquals(String.format("social_channel rows=2%n14 | social channel | success=true%n3 | 3 | success=false%n2 | 2 | success=true%n"), run());
    }
}
