/*
 * Links a shop id to one device code.
 */
package cn.telrano.webapi.util.VO;

import lombok.Data;

@Data
public class ShopDeviceCodeVO {
    private Integer shopId;
    private String deviceCode;
}
