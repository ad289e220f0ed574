/*
 * Holds one device exception span: device code, status text, and start and end time, with Lombok
 * supplying the accessors.
 */
package cn.telrano.webapi.entity;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * 设备异常记录 device_exception_record
 */
@Data
public class DeviceExceptionRecordEntity {
    private Integer deviceCode;
    private String statusDesc;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
}
