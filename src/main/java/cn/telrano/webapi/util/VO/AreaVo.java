/*
 * Lombok bean for area in/out counts; unset ints read as zero.
 */
package cn.telrano.webapi.util.VO;

import lombok.Data;

@Data
public class AreaVo {
    private int areaId;
    private String areaName;
    private int inNum;
    private int outNum;


}
