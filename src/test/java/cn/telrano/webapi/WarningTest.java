/*
 * Runs WarningService.deal() at chosen times of today by mocking LocalDateTime.now, then checks
 * the mails received by a local GreenMail SMTP server and the rows in the record tables. The tests
 * expect a mail only for a device whose heartbeat is stale, that belongs to a shop, and that has
 * not been warned since that heartbeat.
 */
package cn.telrano.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.telrano.webapi.service.WarningService;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 心跳超时提醒：deal() 在固定的当天时刻运行，邮件发往 GreenMail
 */
class WarningTest extends WebapiTestBase {

    /**
     * Listens on 3925, the port the base class sets as spring.mail.port, so every mail the
     * application sends arrives here.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(3925, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @Resource
    private WarningService warningService;

    /**
     * Computed once when the class loads, so all heartbeats and runs in a test share one date.
     */
    private static final String TODAY = LocalDate.now().toString();

    private void dealAt(int hour, int minute) {
        LocalDateTime at = LocalDate.parse(TODAY).atTime(hour, minute);
        // CALLS_REAL_METHODS keeps parse and the other statics real; only now() is stubbed, and
        // only on this thread until the mock closes after deal().
        try (MockedStatic<LocalDateTime> clock = Mockito.mockStatic(LocalDateTime.class, Mockito.CALLS_REAL_METHODS)) {
            clock.when(LocalDateTime::now).thenReturn(at);
            warningService.deal();
        }
    }

    private void heartbeat(String deviceCode, String heartbeatTime, String warningTime) {
        jdbc.update("insert into device_heatbeat_record(device_code, heartbeat_time, warning_time) values (?, ?, ?)",
                deviceCode, TODAY + " " + heartbeatTime, warningTime == null ? null : TODAY + " " + warningTime);
    }

    private List<String> records() {
        return jdbc.queryForList("select concat_ws(' ', shop_id, device_code, recipient, send_status) from device_send_email_record", String.class);
    }

    /**
     * At 14:00 device 1001, silent for ten minutes, is mailed at a fixed address; 9999 has no shop
     * and 1002 is only two minutes old. warning_time becomes the run time.
     */
    @Test
    void staleDeviceWithShopGetsOneMailAndRecords() throws Exception {
        heartbeat("1001", "13:50:00", null);
        heartbeat("9999", "13:50:00", null);
        heartbeat("1002", "13:58:00", null);
        dealAt(14, 0);
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("alert@notify.example", mails[0].getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mails[0]).length() > 0);
        assertEquals(List.of("1 1001 alert@notify.example success"), records());
        assertEquals(TODAY + " 14:00:00", jdbc.queryForObject("select cast(warning_time as char) from device_heatbeat_record where device_code = '1001'", String.class));

        // The second run finds 1001 warned after its last heartbeat and sends nothing.
        dealAt(14, 3);
        assertEquals(1, greenMail.getReceivedMessages().length);
        assertEquals(1, records().size());
    }

    /**
     * A 13:30 warning after the 13:00 heartbeat suppresses the mail.
     */
    @Test
    void deviceWarnedSinceLastHeartbeatGetsNoMail() {
        heartbeat("1001", "13:00:00", "13:30:00");
        dealAt(14, 0);
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertEquals(List.of(), records());
    }

    /**
     * The 22:00 run falls outside working hours, so the stale heartbeat is ignored.
     */
    @Test
    void runOutsideWorkingHoursDoesNothing() {
        heartbeat("1001", "21:30:00", null);
        dealAt(22, 0);
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertEquals(List.of(), records());
    }

    @Test
    void switchOnMailsShopAddressAndFailedSendIsRecorded() {
        heartbeat("1001", "13:50:00", null);
        heartbeat("1002", "13:50:00", null);
        // The service bean outlives this test, so the switch is set back to false in finally even
        // if deal() fails.
        ReflectionTestUtils.setField(warningService, "emailSwitch", true);
        try {
            dealAt(14, 0);
        } finally {
            ReflectionTestUtils.setField(warningService, "emailSwitch", false);
        }
        assertEquals(List.of("1 1001 S001@store.example success", "2 1002 S002@store.example success"), records());

        // With the SMTP server stopped and the warnings cleared, the next run cannot send but
        // still writes its record, the third row, with status fail.
        greenMail.stop();
        sql("update device_heatbeat_record set warning_time = null");
        dealAt(14, 0);
        assertEquals("fail", jdbc.queryForObject("select send_status from device_send_email_record where id = 3", String.class));
    }

    @Test
    void testMailEndpointSendsToFixedAddress() throws Exception {
        get("/api/device/heartbeat");
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("ops@mail.example", mails[0].getAllRecipients()[0].toString());
    }
}
