/*
 * MyBatis mapper that reads active shops (status 1) with their per-weekday time columns, device
 * rows from SQL built by the caller, device exception records overlapping a date window, and
 * heartbeat rows.
 */
package cn.telrano.webapi.mapper;

import cn.telrano.webapi.entity.DeviceExceptionRecordEntity;
import cn.telrano.webapi.util.VO.DeviceShopVO;
import cn.telrano.webapi.util.VO.HeatbeatVO;
import cn.telrano.webapi.util.VO.ShopDeviceCodeVO;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface ShopMapper {
	
	/**
	 * ${shopCodes} is spliced in as text rather than bound, so the caller passes a complete SQL
	 * list for the IN clause.
	 */
	@Select("SELECT shopCode,shopId,shopName,monTime,tueTime,wedTime,thuTime,friTime,satTime,sunTime FROM busi_shop where status = 1 and shopCode in (${shopCodes})")
    public List<DeviceShopVO> findShopByCode(@Param("shopCodes") String shopCodes);
	
	@Select("SELECT shopCode,shopId,shopName,monTime,tueTime,wedTime,thuTime,friTime,satTime,sunTime FROM busi_shop where status = 1")
    public List<DeviceShopVO> findAll();

	@Select("${sql}")
    public List<ShopDeviceCodeVO> findDeviceBySql(@Param("sql") String sql);

	/**
	 * A record matches when its start or its end falls inside the window. deviceCodes is spliced
	 * in as text, while the two dates are bound.
	 */
	@Select("SELECT * FROM device_exception_record where device_code in (${deviceCodes}) and (start_time between #{beginDate} and #{endDate} or end_time between #{beginDate} and #{endDate})")
    public List<DeviceExceptionRecordEntity> findRecordByDeviceCode(@Param("deviceCodes") String deviceCodes,@Param("beginDate") String beginDate,@Param("endDate") String endDate);

    List<HeatbeatVO> queryHeatbeat(@Param("recordTime") LocalDateTime recordTime);
}
