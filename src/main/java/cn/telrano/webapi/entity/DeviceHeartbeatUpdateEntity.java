/*
 * MyBatis-Plus entity for one row of device_heatbeat_record, holding a device's heartbeat time and
 * warning time; Lombok generates its accessors, builder and constructors.
 */
package cn.telrano.webapi.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

/**
 * 心跳更新记录
 */
@TableName("device_heatbeat_record")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceHeartbeatUpdateEntity {
    @TableField(value = "id")
    private Integer id;
    @TableField(value = "device_code")
    private String deviceCode;
    @TableField(value = "heartbeat_time")
    private LocalDateTime heartbeatTime;
    @TableField(value = "warning_time")
    private LocalDateTime warningTime;
}
