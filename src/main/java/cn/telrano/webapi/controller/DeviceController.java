/*
 * Reports device outages for a set of shops over a time range by merging two sources. The first is
 * stored exception records, whose duration counts only the seconds that fall within each shop's
 * per-weekday opening hours. The second is each device's last update time from PassengerDao, which
 * marks a device offline when it lags the end of the range by a threshold. The list endpoint
 * resolves the shops, gathers their device codes with one generated union query, fetches the
 * records for those codes and then runs the heartbeat check. calculateDuration splits a span into
 * calendar days and uses getWorkTime and equalDayDuration to get each day's overlap with opening
 * hours.
 */
package cn.telrano.webapi.controller;

import cn.telrano.webapi.dao.PassengerDao;
import cn.telrano.webapi.entity.DeviceExceptionRecordEntity;
import cn.telrano.webapi.mapper.ShopMapper;
import cn.telrano.webapi.util.DateUtil;
import cn.telrano.webapi.util.LocalDateUtils;
import cn.telrano.webapi.util.ResultUtil;
import cn.telrano.webapi.util.StringUtil;
import cn.telrano.webapi.util.VO.DeviceShopVO;
import cn.telrano.webapi.util.VO.DeviceUnLineResponse;
import cn.telrano.webapi.util.VO.IvasShopVO;
import cn.telrano.webapi.util.VO.Result;
import cn.telrano.webapi.util.VO.ShopDeviceCodeVO;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/webapi/device")
public class DeviceController {

    private static final Logger log = LoggerFactory.getLogger(DeviceController.class);

    @Resource
    private ShopMapper shopMapper;

    /**
     * Absent parameters become empty strings, so a missing shopCodes means every shop and missing
     * dates fall back to the defaults below; heartbeatMin defaults to 30 minutes.
     */
    @GetMapping(value = "/exception/list")
    public Result list(@RequestParam(value = "shopCodes",defaultValue = "") String shopCodes, @RequestParam(value = "beginDate",defaultValue = "") String beginDate, @RequestParam(value = "endDate",defaultValue = "") String endDate, @RequestParam(value = "heartbeatMin",defaultValue = "30") Integer heartbeatMin){
        // Keyed by shopId so that device rows and records can be joined back to the shop's code,
        // name and weekly hours; the LinkedHashMap keeps the shop query's order.
        Map<Integer, DeviceShopVO> map = new LinkedHashMap<>();
        List<DeviceShopVO> voList;
        if(StringUtils.isBlank(shopCodes)){
            voList = shopMapper.findAll();
        }else{
            // The comma-separated codes pass through StringUtil.dealInString to build the argument
            // findShopByCode expects.
            String inString = StringUtil.dealInString(Arrays.asList(shopCodes.split(",")));
            voList = shopMapper.findShopByCode(inString);
        }

        // An empty shop list, whether no code matched or no shop exists, ends the request with an
        // error rather than an empty success.
        if(CollectionUtils.isEmpty(voList)){
            return ResultUtil.error("门店不存在");
        }

        // Without a start date the window reaches back to the epoch, so every stored record up to
        // endDate is considered.
        if(StringUtils.isBlank(beginDate)){
            beginDate = "1970-01-01 00:00:00";
        }

        if(StringUtils.isBlank(endDate)){
            // Without an end date the window ends at the current server time, which is also the
            // reference point for the heartbeat check below.
            endDate = DateUtil.formatDateByFormet(new Date(), "yyyy-MM-dd HH:mm:ss");
        }
        //存放门店对应的所有设备
        String deviceSql = "";
        // Each shop adds one SELECT branch joined by union all, so N shops yield N branches, and
        // only the first branch has no leading union.
        for(DeviceShopVO deviceShopVO:voList){
            Integer shopId = deviceShopVO.getShopId();
            map.put(shopId, deviceShopVO);
            if(deviceSql.equals("")){
                deviceSql = " select a.shopId,deviceCode as deviceCode from busi_areadetail t left  join busi_area a on t.areaId  = a.areaId where a.shopId = "+shopId;
            }else{
                deviceSql = deviceSql + " union all select a.shopId,deviceCode as deviceCode from busi_areadetail t left  join busi_area a on t.areaId  = a.areaId where a.shopId = "+shopId;
            }
        }

        List<ShopDeviceCodeVO> shopDeviceList = shopMapper.findDeviceBySql(deviceSql);
        Map<String, Integer> deviceMap = new LinkedHashMap<>();
        Set<Integer> deviceSet = new HashSet<>();
        for(ShopDeviceCodeVO shopDeviceCodeVO:shopDeviceList){
            String deviceCode = shopDeviceCodeVO.getDeviceCode();
            // Codes are normalised through Integer.valueOf, so '0012' and '12' share the key '12',
            // and a non-numeric code throws NumberFormatException; a device listed under two shops
            // keeps the last shopId.
            deviceMap.put(Integer.valueOf(deviceCode)+"",shopDeviceCodeVO.getShopId());
            deviceSet.add(Integer.valueOf(deviceCode));
        }
        List<DeviceUnLineResponse> dataList = Lists.newArrayList();
        // The joined code list, such as '12,15', is reused for both the record lookup and the
        // heartbeat lookup.
        String join = Joiner.on(",").join(deviceSet);
        // When the selected shops have no devices, the result is an empty successful list and both
        // lookups are skipped.
        if(deviceSet.isEmpty()){
            return ResultUtil.success(dataList);
        }
        List<DeviceExceptionRecordEntity> recordByDeviceCode = shopMapper.findRecordByDeviceCode(join, beginDate, endDate);

        Set<String> diffSet = Sets.newHashSet();
        for(DeviceExceptionRecordEntity entity:recordByDeviceCode){
            Integer deviceCode = entity.getDeviceCode();
            // Records carry an Integer code, so it is turned into the same string form as
            // deviceMap's keys before the lookup.
            Integer shopId = deviceMap.get(deviceCode+"");
            DeviceShopVO deviceShopVO = map.get(shopId);
            DeviceUnLineResponse deviceUnLineResponse = new DeviceUnLineResponse();
            deviceUnLineResponse.setShopCode(deviceShopVO.getShopCode());
            deviceUnLineResponse.setShopName(deviceShopVO.getShopName());
            deviceUnLineResponse.setDeviceCode(deviceCode);
            deviceUnLineResponse.setDeviceName("");
            deviceUnLineResponse.setUnlineDesc(entity.getStatusDesc());
            String startTimeStr = LocalDateUtils.localDateTime2String(entity.getStartTime());
            deviceUnLineResponse.setUnlineBeginDate(startTimeStr);
            String endTimeStr = LocalDateUtils.localDateTime2String(entity.getEndTime());
            deviceUnLineResponse.setUnlineEndDate(endTimeStr);
            // Records with the same device, start and end are reported once, and the key is
            // remembered only after a record is actually kept.
            String diffKey = deviceCode+"_"+startTimeStr+"_"+endTimeStr;
            if(diffSet.contains(diffKey)){
                continue;
            }
            // Only seconds inside opening hours count, so an outage lying wholly outside business
            // hours yields 0 and is dropped, as is any record whose start formats to a 1970 date.
            long seconds = calculateDuration(deviceShopVO, entity.getStartTime(), entity.getEndTime());
            if(seconds>0 && !startTimeStr.startsWith("1970")) {
                deviceUnLineResponse.setUnlineDurationTime(seconds);
                dataList.add(deviceUnLineResponse);
                diffSet.add(diffKey);
            }
        }


        // The second source checks each device's latest update time against endDate, independently
        // of the records above, so a device can appear in both parts of the list.
        List<IvasShopVO> ivasShopList = PassengerDao.findIvasShop(join);
        for(IvasShopVO ivasShopVO : ivasShopList){
            Integer deviceCode = ivasShopVO.getDeviceCode();
            Integer shopId = deviceMap.get(deviceCode+"");
            DeviceShopVO deviceShopVO = map.get(shopId);
            // Devices whose code does not map to a selected shop are skipped.
            if(Objects.isNull(deviceShopVO)){
                continue;
            }
            LocalDateTime updateTime = ivasShopVO.getUpdateTime();
            LocalDateTime endLocalDateTime = LocalDateUtils.String2LocalDateTime(endDate);
            int diffMin = LocalDateUtils.diffMinutes(updateTime, endLocalDateTime);
            // A device counts as offline when its last update is before endDate and at least
            // heartbeatMin minutes older; with the default of 30, a gap of 45 minutes is reported
            // and a gap of 20 is not.
            if(updateTime.isBefore(endLocalDateTime) && diffMin>=heartbeatMin) {
                DeviceUnLineResponse deviceUnLineResponse = new DeviceUnLineResponse();
                deviceUnLineResponse.setShopCode(deviceShopVO.getShopCode());
                deviceUnLineResponse.setShopName(deviceShopVO.getShopName());
                deviceUnLineResponse.setDeviceCode(deviceCode);
                deviceUnLineResponse.setDeviceName("");
                deviceUnLineResponse.setUnlineDesc("不在线");
                deviceUnLineResponse.setUnlineBeginDate(LocalDateUtils.localDateTime2String(updateTime));
                // These open-ended entries have no end date and a duration of -1, which sets them
                // apart from record-based entries, whose durations are positive seconds.
                deviceUnLineResponse.setUnlineEndDate("");
                deviceUnLineResponse.setUnlineDurationTime(-1L);
                dataList.add(deviceUnLineResponse);
            }
        }
        return ResultUtil.success(dataList);
    }


    /**
     * Counts business-hour seconds between beginTime and endTime for one shop. A same-day span is
     * intersected with that day's window. Otherwise each day from getDateList is clipped:
     * beginTime to 23:59:59 on the first day, 00:00:00 to endTime on the last day, and the whole
     * day in between, and each clipped part is then intersected with its window. With hours of
     * 09:00:00~18:00:00 every day, Monday 17:00 to Tuesday 10:00 gives 17:00–18:00 plus
     * 09:00–10:00, 7200 seconds.
     */
    public Long calculateDuration(DeviceShopVO deviceShopVO, LocalDateTime beginTime, LocalDateTime endTime){
        String beginStr = LocalDateUtils.localDateTime2String(beginTime);
        String endStr = LocalDateUtils.localDateTime2String(endTime);
        // Day parts come from splitting the formatted string at its space, so the comparison is by
        // calendar date, not by 24-hour distance.
        String beginDayStr = beginStr.split(" ")[0];
        String endDayStr = endStr.split(" ")[0];
        if(beginDayStr.equals(endDayStr)){
            String workTime = getWorkTime(deviceShopVO, beginTime);
            // The workTime string is split on '~' into opening and closing times, each prefixed
            // with the date to form absolute bounds.
            return equalDayDuration(LocalDateUtils.String2LocalDateTime(beginDayStr+" "+workTime.split("~")[0]), LocalDateUtils.String2LocalDateTime(beginDayStr+" "+workTime.split("~")[1]), beginTime, endTime);
        }else{
            List<String> dateList = LocalDateUtils.getDateList(beginStr, endStr);
            Long duration = 0L;
            for(String dateStr:dateList){
                String workTime = getWorkTime(deviceShopVO, LocalDateUtils.String2LocalDateTime(dateStr+" 00:00:00"));
                if(dateStr.equals(beginDayStr)){
                    duration += equalDayDuration(LocalDateUtils.String2LocalDateTime(dateStr+" "+workTime.split("~")[0]), LocalDateUtils.String2LocalDateTime(dateStr+" "+workTime.split("~")[1]), beginTime, LocalDateUtils.String2LocalDateTime(dateStr+" 23:59:59"));
                }else if(dateStr.equals(endDayStr)){
                    duration += equalDayDuration(LocalDateUtils.String2LocalDateTime(dateStr+" "+workTime.split("~")[0]), LocalDateUtils.String2LocalDateTime(dateStr+" "+workTime.split("~")[1]), LocalDateUtils.String2LocalDateTime(dateStr+" 00:00:00"), endTime);
                }else{
                    duration += equalDayDuration(LocalDateUtils.String2LocalDateTime(dateStr+" "+workTime.split("~")[0]), LocalDateUtils.String2LocalDateTime(dateStr+" "+workTime.split("~")[1]), LocalDateUtils.String2LocalDateTime(dateStr+" 00:00:00"), LocalDateUtils.String2LocalDateTime(dateStr+" 23:59:59"));
                }
            }
            return duration;
        }
    }

    /**
     * Returns the length in seconds of the overlap between [beginTime, endTime] and [workBegin,
     * workEnd]. Spans wholly before or after the window give 0. The middle branches cover a span
     * that crosses the opening time, one that crosses the closing time, one inside the window and
     * one covering the window. For a 09:00–18:00 window, 08:00–10:00 gives 3600 and 07:00–20:00
     * gives 32400.
     */
    public Long equalDayDuration(LocalDateTime workBegin, LocalDateTime workEnd, LocalDateTime beginTime, LocalDateTime endTime) {
        if(endTime.isBefore(workBegin)){
            return 0L;
        }
        if(beginTime.isAfter(workEnd)){
            return  0L;
        }
        if(beginTime.isBefore(workBegin) && endTime.isAfter(workBegin) && endTime.isBefore(workEnd)){
            return LocalDateUtils.diffSeconds(workBegin, endTime).longValue();
        }
        if(beginTime.isBefore(workEnd) && endTime.isAfter(workEnd) && beginTime.isAfter(workBegin)){
            return LocalDateUtils.diffSeconds(beginTime, workEnd).longValue();
        }
        if(!workBegin.isAfter(beginTime) && !workEnd.isBefore(endTime)){
            return LocalDateUtils.diffSeconds(beginTime, endTime).longValue();
        }
        if(!beginTime.isAfter(workBegin) && !endTime.isBefore(workEnd)){
            return LocalDateUtils.diffSeconds(workBegin, workEnd).longValue();
        }
        // Spans that meet the window only at a boundary instant, such as one ending exactly at
        // workBegin, fall through to here and give 0.
        return 0L;
    }



    /**
     * Picks the shop's opening hours for the weekday of localDateTime, using ISO numbering in
     * which 1 is Monday and 7 is Sunday. Callers split the result on '~' and read index 1, so each
     * weekday value must have the form start~end, e.g. 09:00:00~18:00:00.
     */
    public String getWorkTime(DeviceShopVO deviceShopVO, LocalDateTime localDateTime){
        String workTime = "";
        int week = localDateTime.getDayOfWeek().getValue();
        switch (week){
            case 1:workTime = deviceShopVO.getMonTime();break;
            case 2:workTime = deviceShopVO.getTueTime();break;
            case 3:workTime = deviceShopVO.getWedTime();break;
            case 4:workTime = deviceShopVO.getThuTime();break;
            case 5:workTime = deviceShopVO.getFriTime();break;
            case 6:workTime = deviceShopVO.getSatTime();break;
            case 7:workTime = deviceShopVO.getSunTime();break;
            default:return "00:00:00~23:59:59";
        }
        return workTime;
    }

    /**
     * Formats a second count as days, hours, minutes and seconds, so 90061 becomes 1天1时1分1秒.
     * floorDiv and floorMod keep every remainder non-negative, so -1 becomes -1天23时59分59秒.
     */
    public static String calculateDayHourMin(Long seconds){
        long day = Math.floorDiv(seconds, 24 * 60 * 60);
        long leftSeconds = Math.floorMod(seconds, 24 * 60 * 60);
        long hour = Math.floorDiv(leftSeconds, 60 * 60);
        leftSeconds = Math.floorMod(leftSeconds, 60 * 60);
        long min = Math.floorDiv(leftSeconds, 60);
        leftSeconds = Math.floorMod(leftSeconds, 60);
        return day+"天"+hour+"时"+min+"分"+leftSeconds+"秒";
    }


}
