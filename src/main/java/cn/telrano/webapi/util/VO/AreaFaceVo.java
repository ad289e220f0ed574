/*
 * Holds per-area counts of faces and passengers by direction, sex and age band, plus stay and
 * clerk figures. Lombok @Data generates the getters, setters, equals, hashCode and toString, so
 * the class has no logic of its own.
 */
package cn.telrano.webapi.util.VO;

import lombok.Data;

@Data
public class AreaFaceVo {
    /**
     * Fields are boxed Integer, so an unset count stays null rather than zero and must be
     * null-checked before unboxing arithmetic.
     */
    private Integer areaId;
    private String areaName;
    //人脸数据
    private Integer inNum;
    private Integer outNum;
    private Integer aisleNum;
    private Integer maleNum;
    private Integer femaleNum;
    private Integer childNum;
    private Integer teenagerNum;
    private Integer youthNum;
    private Integer middleAgeNum;
    private Integer elderNum;

    //过往客人数据
    private Integer inPassenger;
    private Integer outPassenger;
    private Integer aislePassenger;
    private Integer malePassenger;
    private Integer femalePassenger;
    private Integer teenagerPassenger;
    private Integer youthPassenger;
    private Integer middleAgePassenger;
    private Integer elderPassenger;
    private Integer childPassenger;

    //驻留分析
    private Integer stayNum;
    private Integer stayPassenger;
    /**
     * Kept as raw text and never parsed here.
     */
    private String recordTime;
    private Long stayTime;
    //营业员数据
    private Integer clerkPassenger;
    private Integer clerkNum;

}
