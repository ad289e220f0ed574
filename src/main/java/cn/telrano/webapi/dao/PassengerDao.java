/*
 * Reads passenger-flow counts and shop backup times over JDBC connections from DBManager.
 * findPassengers asks getQuerySql to build one union-all query across per-device monthly tables.
 * For each device, getQuerySql prefers the monthly adjust table and falls back to the raw monthly
 * table, using checkTableExist for each lookup. It also fills a bind list in step with the
 * placeholders it writes, and findPassengers binds that list before mapping the rows to
 * PassengerModel. findAllTables lists the table names matching a month, and findIvasShop loads
 * backup times for a comma-separated list of shop IDs.
 */
package cn.telrano.webapi.dao;

import cn.telrano.webapi.util.DateUtil;
import cn.telrano.webapi.util.VO.IvasShopVO;
import cn.telrano.webapi.util.VO.PassengerModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method opens its own connection from DBManager and closes it in finally. In findAllTables
 * and findIvasShop a SQLException is printed and turns into a null result; findPassengers and the
 * table existence check throw it, so a failed query is not taken for a day without data.
 */
public class PassengerDao {
    /**
     * 查找所有ivas表名
     * @param year_month 年月
     * @return 表名列表
     */
    public static List<String> findAllTables(String year_month) {
        // The connection is taken before the try, so it is still closed in finally if preparing
        // the statement fails.
        Connection connection = DBManager.getConn();
        String querySql = "select table_name from information_schema.tables where table_name like ?";
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        List<String> list = null;
        try {
            preparedStatement = connection.prepareStatement(querySql);
            // For example, year_month "202301" gives "t202301_ivas_%", which matches both the raw
            // tables and the "t202301_ivas_adjust_..." tables.
            preparedStatement.setString(1, "t" + year_month + "_ivas_%");
            resultSet = preparedStatement.executeQuery();
            if (resultSet != null) {
                // The list is created before reading any rows, so a month with no tables yields an
                // empty list, not null.
                list = new ArrayList<>();
                while (resultSet.next()) {
                    String tableName = resultSet.getString("table_name");
                    // Drops repeated names, such as the same table listed under more than one
                    // schema in information_schema.
                    if (!list.contains(tableName)) {
                        list.add(tableName);
                    }
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        } finally {
            DBManager.close(resultSet);
            DBManager.close(preparedStatement);
            DBManager.close(connection);
        }
        return list;

    }

    /**
     * 查询所有客流数据
     * @param year_month 年月
     * @param queryDate 日期
     * @param device_channelMap 查询的包含设备及对应通道的Map
     * @return 客流数据列表
     */
    public static List<PassengerModel> findPassengers(String year_month, String queryDate, Map<String, List<Integer>> device_channelMap) throws Exception {
        // 拼接查询sql
        List<String> params = new ArrayList<>();
        // Fills params in the same order as the placeholders it writes, two per included device.
        String querySql = getQuerySql(year_month, queryDate, device_channelMap, params);
        // No device had channels and an existing table, so there is nothing to query. The
        // connection is taken only after this, so a failed table check leaves none open.
        if (querySql == null || querySql.trim().equals("")) {
            return null;
        }
        Connection connection = DBManager.getConn();
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        List<PassengerModel> list = null;
        try {
            preparedStatement = connection.prepareStatement(querySql);
            // JDBC indexes start at 1, so params.get(0) binds the first ?, which is the deviceCode
            // column of the first fragment.
            for (int i = 0; i < params.size(); i++) {
                preparedStatement.setString(i + 1, params.get(i));
            }
            resultSet = preparedStatement.executeQuery();
            if (resultSet != null) {
                list = new ArrayList<>();
                while (resultSet.next()) {
                    PassengerModel model = new PassengerModel();
                    model.setDeviceCode(resultSet.getString("deviceCode"));
                    model.setChannelNo(resultSet.getInt("channel"));
                    // The timestamp is turned into a "yyyy-MM-dd HH:mm:ss" string before it is
                    // stored on the model.
                    String record_time = DateUtil.formatDateByFormet(resultSet.getTimestamp("record_time"), "yyyy-MM-dd HH:mm:ss");
                    model.setRecordTime(record_time);
                    model.setInNum(resultSet.getInt("in_num"));
                    model.setOutNum(resultSet.getInt("out_num"));
                    list.add(model);
                }
            }
        } catch (SQLException throwables) {
            // Rethrown so the caller sees the failure, while finally still releases all three
            // resources.
            throw throwables;
        } finally {
            DBManager.close(resultSet);
            DBManager.close(preparedStatement);
            DBManager.close(connection);
        }
        return list;
    }

    /**
     * 拼接sql，union all
     * @param year_month 当前年月
     * @param queryDate 查询的日期
     * @param device_channelMap 设备和通道map
     * @return 拼接好的sql
     */
    private static String getQuerySql(String year_month, String queryDate, Map<String, List<Integer>> device_channelMap) throws SQLException {
        // Returns only the SQL text; the bind values are gathered into a fresh list that is then
        // dropped.
        return getQuerySql(year_month, queryDate, device_channelMap, new ArrayList<>());
    }

    /**
     * Returns null when no device has both a non-empty channel list and an existing table, which
     * findPassengers treats as nothing to query.
     */
    private static String getQuerySql(String year_month, String queryDate, Map<String, List<Integer>> device_channelMap, List<String> params) throws SQLException {
        String querySql = null;
        // For example, year_month "202301" and device "A1" give "t202301_ivas_adjust_A1" first and
        // "t202301_ivas_A1" as the fallback.
        String tableName_pre = "t"+year_month+"_ivas_adjust_";    // 修正表 前缀
        for (String deviceCode : device_channelMap.keySet()) {
            List<Integer> channelList = device_channelMap.get(deviceCode);
            if (channelList == null || channelList.size() == 0) continue;
            // 拼接表名: 优先查询修正过的表，如果不存在改修正表，则查询原表
            String tableName = tableName_pre + deviceCode;
            // Each check opens its own connection, so a device can cost up to two extra lookups
            // before any data is read.
            if (!checkTableExist(tableName)) {
                // 修正表不存在，使用原表
                tableName = "t"+year_month+"_ivas_" + deviceCode;
                // A device with neither table is skipped before anything is added to params, so
                // the bind list stays aligned with the placeholders.
                if (!checkTableExist(tableName)) continue;
            }
            String channels = null;         // 多个通道编号的字符串
            // The channels are joined as literal text; for example, [1, 2, 3] becomes "1,2,3"
            // inside in(...).
            for (Integer channel : channelList) {
                if (channels == null || channels.trim().equals("")) {
                    channels = channel + "";
                } else {
                    channels += ("," + channel);
                }
            }
            // 拼接单个sql片段: deviceCode,channel,record_time,in_num,out_num
            String tempSql = "select ? deviceCode,channel,record_time,in_num,out_num from " + tableName + " where record_time like ? and channel in(" + channels + ") and (in_num>0 or out_num>0) ";
            params.add(deviceCode);
            // For example, queryDate "2023-01-05" becomes "%2023-01-05%", which is matched against
            // record_time with LIKE.
            params.add("%" + queryDate + "%");
            // The first fragment starts the query and later ones are appended. Union all keeps
            // duplicate rows across tables.
            if (querySql == null || querySql.trim().equals("")) {
                querySql = tempSql;
            } else {
                // union all;多个表union all查询
                querySql += (" union all " + tempSql);
            }
        }
        return querySql;
    }

    /**
     * 判断表是否存在
     * @param tableName 表名
     * @return 是否存在
     */
    private static boolean checkTableExist(String tableName) throws SQLException {
        Connection connection = DBManager.getConn();
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        boolean res = false;
        try {
            // Exact name match, unlike the LIKE pattern used in findAllTables.
            preparedStatement = connection.prepareStatement("select table_name from information_schema.tables where table_name = ?");
            preparedStatement.setString(1, tableName);
            resultSet = preparedStatement.executeQuery();
            if (resultSet != null) {
                // Any returned row marks the table as existing.
                while (resultSet.next()) {
                    res = true;
                }
            }
        } catch (SQLException throwables) {
            // Propagated so that findPassengers fails instead of skipping a table that may well
            // exist.
            throw throwables;
        } finally {
            DBManager.close(resultSet);
            DBManager.close(preparedStatement);
            DBManager.close(connection);
        }
        return res;
    }


    /**
     * 根据设备编号列表查询shop修改时间
     * @param deviceCodes 设备code,逗号隔开
     * @return IvasShopVO列表
     */
    public static List<IvasShopVO> findIvasShop(String deviceCodes) {
        Connection connection = DBManager.getConn();
        // For example, "12, 34" gives two codes, two placeholders, and the bound values "12" and
        // "34" after trimming.
        String[] codes = deviceCodes == null ? new String[0] : deviceCodes.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            if (i > 0) placeholders.append(",");
            placeholders.append("?");
        }
        String querySql = "select shopID,backuptime from shop where shopID in ("+ placeholders +")";
        if (querySql ==null || querySql.trim().equals("")) return null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        List<IvasShopVO> list =null;
        try {
            preparedStatement = connection.prepareStatement(querySql);
            for (int i = 0; i < codes.length; i++) {
                preparedStatement.setString(i + 1, codes[i].trim());
            }
            resultSet = preparedStatement.executeQuery();
            if (resultSet != null) {
                list = new ArrayList<>();
                while (resultSet.next()) {
                    IvasShopVO model = new IvasShopVO();
                    // shopID is read as an int into the device code field.
                    model.setDeviceCode(resultSet.getInt("shopID"));
                    String recordTime = DateUtil.formatDateByFormet(resultSet.getTimestamp("backuptime"), "yyyy-MM-dd HH:mm:ss");
                    // Formatting and re-parsing drops any fractional seconds, so the update time
                    // has whole-second precision.
                    LocalDateTime parse = LocalDateTime.parse(recordTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    model.setUpdateTime(parse);
                    list.add(model);
                }
            }
        } catch (SQLException throwables) {
            // If the failure comes after rows were read, the list is already non-null and the rows
            // gathered so far are returned.
            throwables.printStackTrace();
        } finally {
            DBManager.close(resultSet);
            DBManager.close(preparedStatement);
            DBManager.close(connection);
        }
        return list;

    }
}
