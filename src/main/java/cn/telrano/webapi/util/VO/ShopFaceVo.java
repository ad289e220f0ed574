/*
 * One shop's id and name, with its AreaFaceVo entries in data.
 */
package cn.telrano.webapi.util.VO;

import java.util.List;

import lombok.Data;

@Data
public class ShopFaceVo {
    private Integer shopId;
    private String shopName;
    private List<AreaFaceVo> data;
}
