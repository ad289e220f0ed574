/*
 * Runs getSpecFlow and getFlow with version.type=2, where counts are read from per-shop face
 * tables such as 15mindatapassengers_1 and daydatapassengers_1 for shop 1. Shop 2 gets no tables
 * here, so it shows as '2:-'.
 */
package cn.telrano.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * 人脸版本（version.type 不为 1）的 getSpecFlow 与 getFlow
 */
@TestPropertySource(properties = "version.type=2")
class FaceFlowTest extends WebapiTestBase {

    /**
     * Column list shared by the face tables. It ends with a comma so each test can append its own
     * time column before closing the parenthesis, and the inserts fill only the columns an
     * assertion reads.
     */
    private static final String FACE_COLUMNS = "areaId int, inNum int, outNum int, aisleNum int, maleNum int, femaleNum int, childNum int,"
            + " teenagerNum int, youthNum int, middleAgeNum int, elderNum int, inPassenger int, outPassenger int, aislePassenger int,"
            + " malePassenger int, femalePassenger int, teenagerPassenger int, youthPassenger int, middleAgePassenger int,"
            + " elderPassenger int, childPassenger int, clerkPassenger int, clerkNum int, ";

    /**
     * type=1 keeps area 1, whose flowType is 1, and drops area 2, so 12-17 sums to 5+6 in and 4+1
     * out. The 12-16 row falls outside the range, and maleNum adds 2+3 to 5.
     */
    @Test
    void specFlowSumsFaceQuarterHoursWithAreaNames() {
        sql("create table 15mindatapassengers_1 (" + FACE_COLUMNS + "recordTime datetime)",
                "insert into 15mindatapassengers_1 (areaId, inNum, outNum, maleNum, recordTime) values (1, 5, 4, 2, '2026-12-17 10:00:00'),"
                        + " (1, 6, 1, 3, '2026-12-17 10:15:00'), (1, 99, 99, 99, '2026-12-16 10:15:00'), (2, 8, 8, 8, '2026-12-17 10:15:00')");
        JSONObject response = get("/webapi/getSpecFlow?loginName=admin&loginPwd=secret&beginTime=2026-12-17 00:00:00&endTime=2026-12-17 23:59:59&type=1");
        assertEquals(List.of("1:总入口 11/5", "2:-"), flows(response));
        assertEquals(5, response.getJSONArray("result").getJSONObject(0).getJSONArray("data").getJSONObject(0).getIntValue("maleNum"));
    }

    /**
     * Dates come from the real clock because stay figures are expected only when the range is
     * today alone. Today gives the daily 20/18 with stay 4/6, and the 10-minute row's 3 entries
     * are not added. Yesterday through today sums 20+30 and 18+28 to 50/46, and stayNum reads 0,
     * which getIntValue also returns for a missing key.
     */
    @Test
    void flowOfTodayCarriesStayFigures() {
        String today = LocalDate.now().toString();
        String yesterday = LocalDate.now().minusDays(1).toString();
        sql("create table daydatapassengers_1 (" + FACE_COLUMNS + "recordDate date)",
                "create table 10mindatapassengers_1 (" + FACE_COLUMNS + "recordTime datetime)",
                "create table staydatapassengers_1 (areaId int, recordDate date, stayNum int, stayPassenger int)",
                "insert into daydatapassengers_1 (areaId, inNum, outNum, recordDate) values (1, 20, 18, '" + today + "'), (1, 30, 28, '" + yesterday + "')",
                "insert into 10mindatapassengers_1 (areaId, inNum, recordTime) values (1, 3, '" + today + " 00:10:00')",
                "insert into staydatapassengers_1 values (1, '" + today + "', 4, 6), (1, '" + yesterday + "', 40, 60)");
        JSONObject todayFlow = get("/webapi/getFlow?loginName=admin&loginPwd=secret&beginDate=" + today + "&endDate=" + today + "&type=1");
        assertEquals(List.of("1:总入口 20/18", "2:-"), flows(todayFlow));
        JSONObject area = todayFlow.getJSONArray("result").getJSONObject(0).getJSONArray("data").getJSONObject(0);
        assertEquals("4/6", area.get("stayNum") + "/" + area.get("stayPassenger"));

        JSONObject twoDays = get("/webapi/getFlow?loginName=admin&loginPwd=secret&beginDate=" + yesterday + "&endDate=" + today + "&type=1");
        assertEquals(List.of("1:总入口 50/46", "2:-"), flows(twoDays));
        assertEquals(0, twoDays.getJSONArray("result").getJSONObject(0).getJSONArray("data").getJSONObject(0).getIntValue("stayNum"));
    }
}
