/*
 * Holds one device's offline record: its shop and device, a description, start and end date
 * strings, and a numeric duration.
 */
package cn.telrano.webapi.util.VO;

import lombok.Data;

@Data
public class DeviceUnLineResponse {
    private String shopCode;
    private String shopName;
    private Integer deviceCode;
    private String deviceName;
    private String unlineDesc;
    private String unlineBeginDate;
    private String unlineEndDate;
    private Long unlineDurationTime;
}
