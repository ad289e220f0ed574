/*
 * One count row: device, channel, record time, and in and out numbers.
 */
package cn.telrano.webapi.util.VO;

import lombok.Data;

@Data
public class PassengerModel {
    private String deviceCode;
    private Integer channelNo;
    private String recordTime;
    private Integer inNum;
    private Integer outNum;
}
