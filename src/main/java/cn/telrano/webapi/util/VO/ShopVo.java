/*
 * One shop's id and name, with its AreaVo entries in data.
 */
package cn.telrano.webapi.util.VO;

import java.util.List;

import lombok.Data;

@Data
public class ShopVo {
    private Integer shopId;
    private String shopName;
    private List<AreaVo> data;
}
