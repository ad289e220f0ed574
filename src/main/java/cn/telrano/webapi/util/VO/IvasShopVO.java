/*
 * Pairs a numeric device code with its last update time.
 */
package cn.telrano.webapi.util.VO;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class IvasShopVO {
    private Integer deviceCode;    //设备编号
    private LocalDateTime updateTime;    //最后更新时间
}
