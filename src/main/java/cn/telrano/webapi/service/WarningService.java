/*
 * Sends daytime alerts for devices that have gone offline. Between 10:30 and 21:00 it asks the
 * shop mapper for heartbeat rows using a cutoff five minutes back. For each row not yet warned
 * since its last heartbeat and tied to a shop, it composes a notice, mails it, stores a send
 * record and updates the device through the device mapper. Outside that window it only logs and
 * returns.
 */
package cn.telrano.webapi.service;

import cn.telrano.webapi.entity.DeviceSendEmailRecordEntity;
import cn.telrano.webapi.mapper.DeviceMapper;
import cn.telrano.webapi.mapper.ShopMapper;
import cn.telrano.webapi.util.LocalDateUtils;
import cn.telrano.webapi.util.VO.HeatbeatVO;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class WarningService {

    private final static Logger log = LoggerFactory.getLogger(WarningService.class);


    @Resource
    private ShopMapper shopMapper;

    @Resource
    private SendEmail sendEmail;

    @Resource
    private DeviceMapper deviceMapper;

    /**
     * Defaults to false when the property is missing. False sends every notice to one fixed
     * mailbox; true builds the address from the row's shop code.
     */
    @Value("${email.switch:false}")
    private boolean emailSwitch;


    public void deal(){
        LocalDateTime now = LocalDateTime.now();
        String nowDateStr = LocalDateUtils.localDate2String(LocalDate.now());
        // Both bounds are today's date plus a fixed clock time, parsed with the yyyy-MM-dd
        // HH:mm:ss pattern. The checks below are strict, so a run at exactly 10:30:00 or 21:00:00
        // falls outside.
        LocalDateTime dealBeginTime = LocalDateUtils.String2LocalDateTime(nowDateStr + " 10:30:00");
        LocalDateTime dealEndTime = LocalDateUtils.String2LocalDateTime(nowDateStr + " 21:00:00");
        if(now.isAfter(dealBeginTime) && now.isBefore(dealEndTime) ){
            // Taken from a second now() call, so the cutoff can sit slightly after the now value
            // used for the window and the update.
            LocalDateTime criticalTime = LocalDateTime.now().plusMinutes(-5);
            List<HeatbeatVO> list = shopMapper.queryHeatbeat(criticalTime);
            if(CollectionUtils.isEmpty(list)){
                return;
            }
            for (HeatbeatVO vo : list) {
                String deviceCode = vo.getDeviceCode();
                String shopCode = vo.getShopCode();
                String shopName = vo.getShopName();
                LocalDateTime heartbeatTime = vo.getHeartbeatTime();
                LocalDateTime warningTime = vo.getWarningTime();
                // already warned since the last heartbeat
                if(Objects.nonNull(warningTime) && warningTime.isAfter(heartbeatTime)){
                    continue;
                }
                Integer shopId = vo.getShopId();
                // Rows without a shop id are skipped before any mail is sent, so no record is
                // written for them.
                if(Objects.isNull(shopId)){
                    continue;
                }
                String timeStr = LocalDateUtils.localDateTime2String(heartbeatTime);
                String recipient = "alert@notify.example";
                if(emailSwitch){
                    recipient = shopCode+"@store.example";
                }
                String msg = shopName +  "门店负责人，您好：\n" +
                        "   我司客流设备实时监测系统发现贵店设备号为" + deviceCode + "客流设备于"+ timeStr + "掉线，请排查是否存在断电断网的情况，" +
                        "并联系我司维护部工程师王明（微信号：13000000000）进一步排查处理，" +
                        "谢谢！\n" +
                        "示例信息服务有限公司 \n" +
                        "   （通知邮件，请勿回复）";
                // The record below is inserted whether the send returned true or false. The result
                // is unboxed, so a null return throws here.
                Boolean result = sendEmail.sendEmail(recipient, msg);
                DeviceSendEmailRecordEntity build = DeviceSendEmailRecordEntity.builder()
                        .shopId(shopId).deviceCode(deviceCode).sendMsg(msg).recipient(recipient)
                        .sendStatus(result ? "success" : "fail")
                        .sendTime(LocalDateTime.now()).build();
                deviceMapper.insertSendRecord(build);
                // Receives the run's start time rather than the send time, and only after the send
                // record is stored.
                deviceMapper.updateHeartbeat(deviceCode,now);
            }
        }else{
            log.info("不在正常处理时间范围内");
            return;
        }
    }
}
