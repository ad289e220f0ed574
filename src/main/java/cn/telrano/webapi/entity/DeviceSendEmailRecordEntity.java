/*
 * Lombok data holder for one email sent about a device's shop, with its recipient, message, send
 * time and status; it has no table-mapping annotations.
 */
package cn.telrano.webapi.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

/**
 * 邮件发送记录
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceSendEmailRecordEntity {
    private Integer id;
    private Integer shopId;
    private String deviceCode;
    private String sendMsg;
    private String recipient;
    private LocalDateTime sendTime;
    private String sendStatus;
}
