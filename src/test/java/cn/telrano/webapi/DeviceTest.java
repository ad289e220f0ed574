/*
 * Tests getFlowByDevice, which reads per-device tables named by year and month, and the device
 * exception list. Each test adds rows with sql(), calls the endpoint through get(), and flattens
 * the JSON into sorted strings before comparing.
 */
package cn.telrano.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * getFlowByDevice 与设备掉线列表
 */
class DeviceTest extends WebapiTestBase {

    /**
     * Device 1001 has both a plain and an adjust table for 2026-12, and the expected 3/2 instead
     * of 100/100 shows the adjust table is read. Its 12-16 row lies outside the queried day, and
     * channel 3 is not one of its configured channels 1 and 2, so neither is listed. Device 1002's
     * 0/0 row at 11:05 is not expected either.
     */
    @Test
    void flowByDevicePrefersAdjustTableAndKeepsDayAndConfiguredChannels() {
        String columns = " (channel int, record_time datetime, in_num int, out_num int)";
        sql("create table t2026_12_ivas_1001" + columns, "create table t2026_12_ivas_adjust_1001" + columns, "create table t2026_12_ivas_1002" + columns,
                "insert into t2026_12_ivas_1001 values (1, '2026-12-17 10:00:00', 100, 100)",
                "insert into t2026_12_ivas_adjust_1001 values (1, '2026-12-17 10:00:00', 3, 2), (2, '2026-12-17 10:05:00', 1, 0),"
                        + " (1, '2026-12-16 10:00:00', 9, 9), (3, '2026-12-17 10:00:00', 7, 7)",
                "insert into t2026_12_ivas_1002 values (1, '2026-12-17 11:00:00', 4, 1), (1, '2026-12-17 11:05:00', 0, 0)");
        String query = "/webapi/getFlowByDevice?loginName=admin&loginPwd=secret&queryTime=2026-12-17";
        assertEquals(List.of("1001/1 2026-12-17 10:00:00 3/2", "1001/2 2026-12-17 10:05:00 1/0", "1002/1 2026-12-17 11:00:00 4/1"),
                passengers(get(query).getJSONArray("result")));
        // shopId=2 keeps only 1002, the device of area 3 in shop 2; an unknown shop id gives a
        // message instead of a list.
        assertEquals(List.of("1002/1 2026-12-17 11:00:00 4/1"), passengers(get(query + "&shopId=2").getJSONArray("result")));
        assertEquals("无数据！", get(query + "&shopId=9").getString("message"));
    }

    /**
     * Joins the device, channel and passenger levels into 'device/channel time in/out' lines and
     * sorts them, so response order does not matter.
     */
    private static List<String> passengers(JSONArray devices) {
        List<String> rows = new ArrayList<>();
        for (JSONObject device : devices.toJavaList(JSONObject.class)) {
            for (JSONObject channel : device.getJSONArray("channel").toJavaList(JSONObject.class)) {
                for (JSONObject p : channel.getJSONArray("passenger").toJavaList(JSONObject.class)) {
                    rows.add(device.get("deviceCode") + "/" + channel.get("channel") + " " + p.get("recordTime") + " " + p.get("inNum") + "/" + p.get("outNum"));
                }
            }
        }
        rows.sort(null);
        return rows;
    }

    /**
     * Shop 1 gets 10:00~22:00 every day, so only those hours count, while the begin time stays the
     * raw start. The 09:00–11:00 span yields 3600 s, and 12-14 21:00 to 12-16 10:30 yields 3600 +
     * 43200 + 1800 = 48600 s. Shop 2 keeps its schema hours and gets 134998 s for the same span,
     * two seconds under the full 135000. The November row falls before beginDate and is not
     * listed.
     */
    @Test
    void exceptionListCutsSpansToWorkingHoursAndListsSilentDevices() {
        String hours = "'10:00:00~22:00:00'";
        sql("update busi_shop set monTime = " + hours + ", tueTime = " + hours + ", wedTime = " + hours + ", thuTime = " + hours
                        + ", friTime = " + hours + ", satTime = " + hours + ", sunTime = " + hours + " where shopId = 1",
                "insert into device_exception_record(device_code, status_desc, start_time, end_time) values"
                        + " (1001, '断网', '2026-12-14 09:00:00', '2026-12-14 11:00:00'), (1001, '断电', '2026-12-14 21:00:00', '2026-12-16 10:30:00'),"
                        + " (1001, '断网', '2026-11-01 12:00:00', '2026-11-01 13:00:00'), (1002, '断网', '2026-12-15 01:00:00', '2026-12-15 02:00:00'),"
                        + " (1001, '断网', '2026-12-15 10:00:00', '2026-12-15 11:00:00'), (1002, '断电', '2026-12-14 21:00:00', '2026-12-16 10:30:00')",
                "insert into shop values (1001, '2026-12-17 10:00:00'), (1002, '2026-12-17 11:50:00')");
        String query = "/webapi/device/exception/list?beginDate=2026-12-01 00:00:00&endDate=2026-12-17 12:00:00";
        // Silent devices come from the shop table with duration -1. By default 1002, last updated
        // at 11:50, is not listed; heartbeatMin=5 adds it below.
        assertEquals(List.of("S001 1001 不在线 2026-12-17 10:00:00 -1", "S001 1001 断电 2026-12-14 21:00:00 48600", "S001 1001 断网 2026-12-14 09:00:00 3600",
                        "S001 1001 断网 2026-12-15 10:00:00 3600", "S002 1002 断电 2026-12-14 21:00:00 134998", "S002 1002 断网 2026-12-15 01:00:00 3600"),
                spans(get(query)));
        assertEquals(List.of("S002 1002 不在线 2026-12-17 11:50:00 -1", "S002 1002 断电 2026-12-14 21:00:00 134998", "S002 1002 断网 2026-12-15 01:00:00 3600"),
                spans(get(query + "&shopCodes=S002&heartbeatMin=5")));
        // An unknown shop code is refused, while a known shop without devices gives an empty list.
        assertEquals("门店不存在", get("/webapi/device/exception/list?shopCodes=S404").getString("message"));
        sql("insert into busi_shop(shopId, shopCode, shopName) values (3, 'S003', '三号店')");
        assertEquals(List.of(), spans(get(query + "&shopCodes=S003")));
    }

    private static List<String> spans(JSONObject response) {
        List<String> rows = new ArrayList<>();
        for (JSONObject span : response.getJSONArray("result").toJavaList(JSONObject.class)) {
            rows.add(span.get("shopCode") + " " + span.get("deviceCode") + " " + span.get("unlineDesc") + " " + span.get("unlineBeginDate") + " " + span.get("unlineDurationTime"));
        }
        // 掉线记录的查询没有 ORDER BY，按排序后的结果比较
        rows.sort(null);
        return rows;
    }
}
