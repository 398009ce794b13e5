/*
 * Records schema version 14 as applied in flyway_schema_history unless a successful row already
 * exists, commits, then prints the social_channel row count and the three latest history entries.
 * Connection settings come from the db.url, db.user and db.password system properties.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DbMigrationRunner {
    public static void main(String[] args) throws Exception {
        Class.forName("com.mysql.cj.jdbc.Driver");
        String url = System.getProperty("db.url", "jdbc:mysql://mysql.example:3306/shoplix?useUnicode=true&characterEncoding=UTF-8&serverTimezone=UTC&allowPublicKeyRetrieval=true&useSSL=false");
        try (Connection connection = DriverManager.getConnection(url, System.getProperty("db.user", "root"), System.getProperty("db.password", "<password>"))) {
            // With auto-commit off, the check and insert form one transaction made permanent by
            // the commit below.
            connection.setAutoCommit(false);
            try (Statement statement = connection.createStatement()) {
                // 检查 V14 是否已成功记录，避免重复插入
                try (ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM flyway_schema_history WHERE version='14' AND success=1")) {
                    resultSet.next();
                    if (resultSet.getInt(1) == 0) {
                        // installed_rank is one past the current maximum, or 1 on an empty table;
                        // a maximum of 13 gives 14.
                        statement.executeUpdate("INSERT INTO flyway_schema_history (installed_rank, version, description, type, script, checksum, installed_by, execution_time, success) SELECT COALESCE(MAX(installed_rank), 0) + 1, '14', 'social channel', 'SQL', 'V14__social_channel.sql', NULL, CURRENT_USER(), 0, 1 FROM flyway_schema_history");
                    }
                }
                connection.commit();
                // Runs after the commit, so a failure here leaves the history row in place.
                try (ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM social_channel")) {
                    resultSet.next();
                    System.out.println("social_channel rows=" + resultSet.getInt(1));
                }
                // When the row was just inserted, it has the highest rank and prints first.
                try (ResultSet resultSet = statement.executeQuery("SELECT version, description, success FROM flyway_schema_history ORDER BY installed_rank DESC LIMIT 3")) {
                    while (resultSet.next()) {
                        System.out.println(resultSet.getString(1) + " | " + resultSet.getString(2) + " | success=" + resultSet.getBoolean(3));
                    }
                }
            }
        }
    }
}
