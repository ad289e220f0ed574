/*
 * Hands the application's configured DataSource to static callers. Spring builds this component,
 * and its constructor copies the DataSource into a static field, so getConn works only after the
 * context has started.
 */
package cn.telrano.webapi.dao;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * PassengerDao 的连接来源：取自应用配置的数据源
 */
@Component
public class DBManager {

    private static DataSource dataSource;

    public DBManager(DataSource dataSource) {
        DBManager.dataSource = dataSource;
    }

    public static Connection getConn() {
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            throw new IllegalStateException("获取数据库连接失败", e);
        }
    }

    /**
     * Null is ignored, and close errors are only printed, never rethrown.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
