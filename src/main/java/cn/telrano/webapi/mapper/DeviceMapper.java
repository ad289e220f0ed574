/*
 * MyBatis mapper with two device writes: inserting an email send record bound as "entity", and
 * updating a device's heartbeat time bound as "warningTime".
 */
package cn.telrano.webapi.mapper;

import cn.telrano.webapi.entity.DeviceSendEmailRecordEntity;

import java.time.LocalDateTime;

import org.apache.ibatis.annotations.Param;

public interface DeviceMapper {

    void insertSendRecord(@Param("entity") DeviceSendEmailRecordEntity deviceSendEmailRecordEntity);

    void updateHeartbeat(@Param("deviceCode") String deviceCode, @Param("warningTime") LocalDateTime lastAlarm);
}
