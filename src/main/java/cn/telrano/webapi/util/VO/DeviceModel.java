/*
 * Flat view of one device channel: its shop and area ids, names and codes, plus address, online
 * flag, status and duration.
 */
package cn.telrano.webapi.util.VO;

import lombok.Data;

@Data
public class DeviceModel {
    private Integer shopId;
    private String shopName;
    private String shopCode;
    private Integer areaId;
    private String areaName;
    private String areaCode;
    private String deviceCode;
    private Integer channelNo;
    private String channelName;
    private Integer online;
    private String devip;
    private Integer status;
    private Long duration;
}
