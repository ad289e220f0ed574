/*
 * Ties a device code to its heartbeat and warning times and to its shop's id, code and name.
 */
package cn.telrano.webapi.util.VO;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class HeatbeatVO {
    private String deviceCode;
    private LocalDateTime heartbeatTime;
    private LocalDateTime warningTime;
    private Integer shopId;
    private String shopCode;
    private String shopName;
}
