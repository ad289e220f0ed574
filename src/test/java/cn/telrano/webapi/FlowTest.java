/*
 * Exercises the flow endpoints, with no version.type override, against per-shop tables named by
 * shop id and created in each test. flows() reduces each reply to 'shop:area in/out' strings, and
 * bob, linked to shop 2 in the fixture, sees only that shop.
 */
package cn.telrano.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * 计数版本（version.type=1）的客流接口
 */
class FlowTest extends WebapiTestBase {

    private static final String ADMIN = "loginName=admin&loginPwd=secret";

    /**
     * For admin, type=1 sums area 1 as 5+7 in and 3+2 out, skipping the 12-16 row and area 2,
     * whose flowType is 2; shop 2's area 3 gives 9/8. With type=2 only area 2's 4/4 counts, and
     * shop 2 has no such area, so it shows '2:-'.
     */
    @Test
    void specFlowSumsQuarterHoursPerAreaOfAllShopsForAdminAndOwnShopsForOthers() {
        sql("create table passengers_15min_1 (areaId int, recordTime datetime, inNum int, outNum int)",
                "insert into passengers_15min_1 values (1, '2026-12-17 10:00:00', 5, 3), (1, '2026-12-17 10:15:00', 7, 2),"
                        + " (2, '2026-12-17 10:00:00', 4, 4), (1, '2026-12-16 10:00:00', 100, 100)",
                "create table passengers_15min_2 (areaId int, recordTime datetime, inNum int, outNum int)",
                "insert into passengers_15min_2 values (3, '2026-12-17 11:00:00', 9, 8)");
        String range = "&beginTime=2026-12-17 00:00:00&endTime=2026-12-17 23:59:59&type=1";
        assertEquals(List.of("1:总入口 12/5", "2:正门 9/8"), flows(get("/webapi/getSpecFlow?" + ADMIN + range)));
        assertEquals(List.of("2:正门 9/8"), flows(get("/webapi/getSpecFlow?loginName=bob&loginPwd=secret" + range)));
        assertEquals(List.of("1:二楼 4/4", "2:-"), flows(get("/webapi/getSpecFlow?" + ADMIN + range.replace("type=1", "type=2"))));
    }

    /**
     * 12-16 and 12-17 give 50+60 in and 40+55 out; the 12-10 row lies before beginDate.
     */
    @Test
    void flowSumsDaysInRange() {
        sql("create table passengers_day_1 (areaId int, recordDate date, inNum int, outNum int)",
                "insert into passengers_day_1 values (1, '2026-12-16', 50, 40), (1, '2026-12-17', 60, 55), (1, '2026-12-10', 1, 1)");
        assertEquals(List.of("1:总入口 110/95", "2:-"), flows(get("/webapi/getFlow?" + ADMIN + "&beginDate=2026-12-16&endDate=2026-12-17&type=1")));
    }

    /**
     * Both the 2026-11 and 2026-12 month tables are read, with direction 1 counted as in and 2 as
     * out. Area 1 has three in and one out, because the 12-20 row is after endTime and the area 2
     * row has the other flow type. gender=1 drops the gender-2 visitor, and age 35–50 also drops
     * the one aged 30, leaving 1/1.
     */
    @Test
    void faceFlowUnionsMonthTablesAndFiltersGenderAndAge() {
        String columns = " (id int, areaId int, curtime datetime, gender int, age int, direction int)";
        sql("create table passenger_vip_2026_11_1" + columns, "create table passenger_vip_2026_12_1" + columns,
                "insert into passenger_vip_2026_11_1 values (1, 1, '2026-11-30 10:00:00', 1, 30, 1), (2, 1, '2026-11-30 10:05:00', 2, 20, 1)",
                "insert into passenger_vip_2026_12_1 values (1, 1, '2026-12-01 10:00:00', 1, 40, 1), (2, 1, '2026-12-01 10:05:00', 1, 40, 2),"
                        + " (3, 1, '2026-12-20 10:00:00', 1, 40, 2), (4, 2, '2026-12-01 10:00:00', 1, 40, 1)");
        String query = "/webapi/getFaceFlow?" + ADMIN + "&beginTime=2026-11-01 00:00:00&endTime=2026-12-17 23:59:59&type=1";
        assertEquals(List.of("1:总入口 3/1", "2:-"), flows(get(query)));
        assertEquals(List.of("1:总入口 2/1", "2:-"), flows(get(query + "&gender=1")));
        assertEquals(List.of("1:总入口 1/1", "2:-"), flows(get(query + "&gender=1&age1=35&age2=50")));
    }

    /**
     * Without shopId admin gets both shops. shopId=1 nests area A1 with one device entry per
     * channel of 1001, the second being channel 2.
     */
    @Test
    void deviceMsgBuildsShopAreaDeviceTree() {
        JSONArray shops = get("/webapi/getDeviceMsg?" + ADMIN).getJSONArray("result");
        assertEquals(2, shops.size());
        JSONObject shop = get("/webapi/getDeviceMsg?" + ADMIN + "&shopId=1").getJSONArray("result").getJSONObject(0);
        assertEquals("S001一号店", shop.getString("shopCode") + shop.getString("shopName"));
        JSONObject area = shop.getJSONArray("area").getJSONObject(0);
        assertEquals("A1总入口", area.getString("areaCode") + area.getString("areaName"));
        JSONArray devices = area.getJSONArray("device");
        assertEquals(2, devices.size());
        assertEquals("1001", devices.getJSONObject(1).getString("deviceCode"));
        assertEquals("通道2", devices.getJSONObject(1).getString("channelName"));
        assertEquals("10.0.0.1", devices.getJSONObject(1).getString("devip"));
    }

    /**
     * Each of the three endpoints refuses type 9 and a wrong password, each with its own message.
     */
    @Test
    void invalidTypeAndWrongPasswordAreRefused() {
        for (String endpoint : new String[]{"getSpecFlow", "getFlow", "getFaceFlow"}) {
            assertEquals("无效的客流类型！", get("/webapi/" + endpoint + "?" + ADMIN + "&type=9").getString("message"));
            assertEquals("用户名或者密码错误！", get("/webapi/" + endpoint + "?loginName=admin&loginPwd=x&type=1").getString("message"));
        }
    }
}
