/*
 * Base for the integration tests: boots the whole application on a random port against a local
 * MariaDB database that is created on demand, with mail sent to a local port. Subclasses seed
 * extra rows with sql(), call endpoints with get() and reduce flow replies with flows().
 */
package cn.telrano.webapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.mindrot.jbcrypt.BCrypt;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.TestPropertySource;

/**
 * 测试库 webapi_test：每个测试前删掉所有表，重新执行 schema.sql，再写入两家门店和三个用户
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestPropertySource(properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/webapi_test?createDatabaseIfNotExist=true",
        "table_schema=webapi_test", "lining.job.cron=-", "spring.mail.port=3925"})
public abstract class WebapiTestBase {

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void resetDatabase() {
        // Per-shop tables created by tests are dropped as well, since every table of webapi_test
        // is listed.
        jdbc.queryForList("select table_name from information_schema.tables where table_schema = 'webapi_test'", String.class)
                .forEach(table -> jdbc.execute("drop table `" + table + "`"));
        new ResourceDatabasePopulator(new ClassPathResource("schema.sql")).execute(dataSource);
        // gensalt gives a new salt on each run, so the stored hash differs from run to run while
        // still matching 'secret'.
        String hash = BCrypt.hashpw("secret", BCrypt.gensalt());
        // User off has enable 0, the case LoginTest expects to be refused.
        jdbc.update("insert into user(id, username, password, enable) values (1, 'admin', ?, 1), (2, 'bob', ?, 1), (3, 'off', ?, 0)", hash, hash, hash);
        // Area 2 is shop 1's flowType 2 area. Device 1001 serves area 1 on two channels, and 1002
        // serves area 3 of shop 2. The employee_shop_company row (2, 2) limits bob, user 2, to
        // shop 2 in FlowTest.
        sql("insert into busi_shop(shopId, shopCode, shopName) values (1, 'S001', '一号店'), (2, 'S002', '二号店')",
                "insert into busi_area(areaId, areaName, areaCode, shopId, flowType) values (1, '总入口', 'A1', 1, 1), (2, '二楼', 'A2', 1, 2), (3, '正门', 'A3', 2, 1)",
                "insert into busi_areadetail(areaId, deviceCode, channelNo, channelName, devip, online, status, duration)"
                        + " values (1, '1001', 1, '通道1', '10.0.0.1', 1, 1, 0), (1, '1001', 2, '通道2', '10.0.0.1', 1, 1, 0), (3, '1002', 1, '通道1', '10.0.0.2', 0, 1, 0)",
                "insert into employee_shop_company values (2, 2)");
    }

    protected void sql(String... statements) {
        // Sends all strings as one JDBC batch, so DDL and inserts can be mixed.
        jdbc.batchUpdate(statements);
    }

    /** GET 本服务，返回 Result 的 JSON */
    protected JSONObject get(String uri) {
        // TestRestTemplate resolves the relative uri against the random port, and fastjson parses
        // the body into an object.
        return JSON.parseObject(rest.getForObject(uri, String.class));
    }

    /** 每家门店各区域的 "门店id:区域名 进/出"，无数据的门店为 "门店id:-" */
    protected static List<String> flows(JSONObject response) {
        // Keeps reply order without sorting, so assertions fix the order of shops and areas.
        List<String> flows = new ArrayList<>();
        for (JSONObject shop : response.getJSONArray("result").toJavaList(JSONObject.class)) {
            JSONArray data = shop.getJSONArray("data");
            // Only a missing data array gives ':-'; an empty array adds no line at all.
            if (data == null) {
                flows.add(shop.get("shopId") + ":-");
                continue;
            }
            for (JSONObject area : data.toJavaList(JSONObject.class)) {
                flows.add(shop.get("shopId") + ":" + area.get("areaName") + " " + area.get("inNum") + "/" + area.get("outNum"));
            }
        }
        return flows;
    }
}
