package cn.telrano.webapi.util.VO;

import lombok.Data;

@Data
public class DeviceShopVO {
    private String shopCode;    //门店编码
    private Integer shopId;    //数据库id
    private String shopName;   //门店名称
    private String monTime;   //周一时段
    private String tueTime;   //周二时段
    private String wedTime;   //周三时段
    private String thuTime;   //周四时段
    private String friTime;   //周五时段
    private String satTime;   //周六时段
    private String sunTime;   //周日时段



}
