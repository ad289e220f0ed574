/*
 * Authenticates users and assembles per-shop passenger-flow data. Each flow method first picks its
 * shops: every shop when the username equals "admin" ignoring case, otherwise only the shops
 * linked to the user. It then derives a table name from the shop id, confirms through checkTable
 * that the table exists in the configured schema, and only then queries it. Non-empty results are
 * attached to the shop, and shops with no data are still returned. The device methods group device
 * rows into maps or nested JSON by shop and area.
 */
package cn.telrano.webapi.service;

import cn.telrano.webapi.entity.User;
import cn.telrano.webapi.mapper.UserMapper;
import cn.telrano.webapi.util.DateUtil;
import cn.telrano.webapi.util.LocalDateUtils;
import cn.telrano.webapi.util.StringUtil;
import cn.telrano.webapi.util.VO.AreaFaceVo;
import cn.telrano.webapi.util.VO.AreaVo;
import cn.telrano.webapi.util.VO.DeviceModel;
import cn.telrano.webapi.util.VO.ShopFaceVo;
import cn.telrano.webapi.util.VO.ShopVo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mindrot.jbcrypt.BCrypt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UserService {

	private static final Logger log = LoggerFactory.getLogger(UserService.class);
	/**
	 * The single mapper for all queries; table_schema is the schema name passed to every
	 * checkTable call.
	 */
	@Autowired
	private UserMapper um;

	@Value("${table_schema}")
	private String table_schema;
	
	/**
	 * Loads the enabled user by name and checks the plain password against the stored BCrypt hash.
	 * Null covers an unknown or disabled user as well as a wrong password.
	 */
	public User checkUser(String userName,String password) {
		User user = um.selectOne(new QueryWrapper<User>().select("id", "username","password").eq("username", userName).eq("enable", 1));
		if(user == null) return null;
		
		if(BCrypt.checkpw(password, user.getPassword())){
			return user;
		}
		
		return null;
	}



	/**
	 * Reads 15-minute flow from passengers_15min_<shopId>, so shop 12 uses passengers_15min_12.
	 * The time bounds and flowType go straight to queryFlow_15min.
	 */
	public List<ShopVo> getSpecFlow(User user,String beginTime,String endTime,Integer flowType) {
		List<ShopVo> shopList = null;
    	if(user.getUsername().equalsIgnoreCase("admin")){
    		shopList = um.selectAllShopIds();
    	}else{
    		shopList = um.selectShopIdsByUser(user.getId());
    	}
		for(ShopVo shopVo : shopList){
			String tableName = "passengers_15min_"+shopVo.getShopId();

			log.info("++++++++"+tableName);
			log.info("++++++++"+table_schema);
			log.info("+++++++++++++++"+ um.checkTable(tableName,table_schema));

			if( um.checkTable(tableName,table_schema) > 0){
				List<AreaVo> list = um.queryFlow_15min(beginTime,endTime,shopVo.getShopId(),flowType,tableName);

				log.info("+++++++++++++++"+ (list != null && list.size() != 0 && list.get(0) != null));
				// A list whose first element is null counts as empty, so the shop's data is left
				// unset.
				if(list != null && list.size() != 0 && list.get(0) != null){
					shopVo.setData(list);
				}
			}



		}

		return shopList;
	}

	/**
	 * In this face-flow variant, shops with no areas of the given flowType are skipped before the
	 * table check. Area names from queryShopArea are copied onto the returned rows.
	 */
	public List<ShopFaceVo> getFaceSpecFlow(User user, String beginTime, String endTime, Integer flowType) {
		List<ShopFaceVo> shopList = null;
		if(user.getUsername().equalsIgnoreCase("admin")){
			shopList = um.selectAllFaceShopIds();
		}else{
			shopList = um.selectFaceShopIdsByUser(user.getId());
		}
		for(ShopFaceVo shopVo : shopList){
			String tableName = "15mindatapassengers_"+shopVo.getShopId();

			log.info("++++++++"+tableName);
			log.info("++++++++"+table_schema);
			log.info("+++++++++++++++"+ um.checkTable(tableName,table_schema));
			Map<Integer,AreaFaceVo> areaMap = um.queryShopArea(shopVo.getShopId(),flowType);

			if(areaMap == null || areaMap.size() == 0) continue;

			if( um.checkTable(tableName,table_schema) > 0){
				List<AreaFaceVo> list = um.queryFaceFlow_15min(beginTime,endTime,getAreaIds(areaMap),tableName);

				log.info("+++++++++++++++"+ (list != null && list.size() != 0 && list.get(0) != null));
				if(list != null && list.size() != 0 && list.get(0) != null){
					shopVo.setData(getAreaModel(list,areaMap));
				}
			}

		}

		return shopList;
	}


	/**
	 * Quotes a value as a SQL string literal by doubling backslashes and then single quotes. For
	 * example, O'B\x becomes 'O''B\\x'. A null input becomes 'null', because String.valueOf turns
	 * null into the text null.
	 */
	private static String toSqlLiteral(String value){
		return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Joins the map keys with commas in the map's iteration order, so keys 3 and 7 give "3,7". An
	 * empty map gives an empty string.
	 */
	private String getAreaIds(Map<Integer,AreaFaceVo> areaMap){
		String areaIds = "";
		for(Integer areaId : areaMap.keySet()){
			if(areaIds.equals("")){
				areaIds = areaId+"";
			} else {
				areaIds += ","+areaId;
			}
		}
		return areaIds;
	}

	/**
	 * Sets each row's areaName in place by looking up its areaId in areaMap. Rows whose id is not
	 * in the map keep their current name.
	 */
	private List<AreaFaceVo> getAreaModel(List<AreaFaceVo> list, Map<Integer, AreaFaceVo> areaMap) {
    	if(list != null && list.size() > 0){
    		for(AreaFaceVo area : list ){
    			if(areaMap.get(area.getAreaId()) != null){
    				area.setAreaName(areaMap.get(area.getAreaId()).getAreaName());
				}
			}
		}

		return list;
	}

	/**
	 * Works like getAreaModel but also sets stay figures. When flowType is 1 and stay is
	 * non-empty, every row gets the first stay element's stayNum and stayPassenger, with nulls
	 * read as 0. Otherwise both are set to 0.
	 */
	private List<AreaFaceVo> getAreaModel1(List<AreaFaceVo> list, Map<Integer, AreaFaceVo> areaMap,Integer flowType,List<AreaFaceVo> stay) {
		if(list != null && list.size() > 0){
			for(AreaFaceVo area : list ){
				if(areaMap.get(area.getAreaId()) != null){
					area.setAreaName(areaMap.get(area.getAreaId()).getAreaName());
				}
				if(flowType ==1 && stay != null && stay.size() > 0) {
					area.setStayNum(stay.get(0) == null ? 0 : stay.get(0).getStayNum() == null ? 0 : stay.get(0).getStayNum());
					area.setStayPassenger(stay.get(0) == null ? 0 : stay.get(0).getStayPassenger() == null ? 0 : stay.get(0).getStayPassenger());
				} else {
					area.setStayNum(0);
					area.setStayPassenger(0);
				}
			}
		}

		return list;
	}

	/**
	 * Reads daily totals from passengers_day_<shopId>, using the same shop selection and existence
	 * check as getSpecFlow.
	 */
	public List<ShopVo> getFlow(User user,String beginDate,String endDate,Integer flowType) {
		List<ShopVo> shopList = null;
    	if(user.getUsername().equalsIgnoreCase("admin")){
    		shopList = um.selectAllShopIds();
    	}else{
    		shopList = um.selectShopIdsByUser(user.getId());
    	}
		for(ShopVo shopVo : shopList){

			String tableName = "passengers_day_"+shopVo.getShopId();

			if( um.checkTable(tableName,table_schema) > 0){
				List<AreaVo> list = um.queryFlow(beginDate,endDate,shopVo.getShopId(),flowType,tableName);
				if(list != null && list.size() != 0 && list.get(0) != null){
					shopVo.setData(list);
				}
			}



		}


		return shopList;
	}

	/**
	 * Reads daily face flow from daydatapassengers_<shopId>. Stay figures are fetched only when
	 * beginDate is today and flowType is 1. The first row from 10mindatapassengers_<shopId>
	 * supplies a recordTime, and its text before the first space becomes the date for the
	 * staydatapassengers_<shopId> query.
	 */
	public List<ShopFaceVo> getFaceFlow(User user, String beginDate, String endDate, Integer flowType) {
		List<ShopFaceVo> shopList = null;
		if(user.getUsername().equalsIgnoreCase("admin")){
			shopList = um.selectAllFaceShopIds();
		}else{
			shopList = um.selectFaceShopIdsByUser(user.getId());
		}
		for(ShopFaceVo shopVo : shopList){

			String tableName = "daydatapassengers_"+shopVo.getShopId();
			Map<Integer,AreaFaceVo> areaMap = um.queryShopArea(shopVo.getShopId(),flowType);
			if(areaMap == null || areaMap.size() == 0) continue;

			if( um.checkTable(tableName,table_schema) > 0){
				List<AreaFaceVo> stay = null;
				// This is a plain string comparison, so beginDate matches only if it is written
				// exactly as yyyy-MM-dd for the server's current day.
				if(beginDate.equals(DateUtil.formatDateByFormet(new Date(), "yyyy-MM-dd"))){
					List<AreaFaceVo> areaFaceVos = um.queryStayFlow1(beginDate, endDate, getAreaIds(areaMap), "10mindatapassengers_" + shopVo.getShopId());
					if(areaFaceVos!= null && areaFaceVos.size()> 0 && flowType == 1)	{
						stay = um.queryStayFlow(beginDate,endDate,getAreaIds(areaMap),"staydatapassengers_" + shopVo.getShopId(),areaFaceVos.get(0).getRecordTime().split(" ")[0]);
					}
				}
				List<AreaFaceVo> list = um.queryFaceDetailFlow(beginDate,endDate,getAreaIds(areaMap),tableName);
				if(list != null && list.size() != 0 && list.get(0) != null){
					shopVo.setData(getAreaModel1(list,areaMap,flowType,stay));
				}
			}

		}

		return shopList;
	}


	/**
	 * This overload filters by gender and age bounds. For each month from beginTime to endTime, an
	 * existing passenger_vip_<month>_<shopId> table adds a SELECT limited to the time range, with
	 * dashes in the month turned into underscores. The pieces are joined with UNION into one
	 * query, which is passed as tableName.
	 */
	public List<ShopVo> getFaceFlow(User user, String beginTime, String endTime, Integer flowType,Integer gender, Integer age1, Integer age2) {
		List<ShopVo> shopList = null;
		if(user.getUsername().equalsIgnoreCase("admin")){
			shopList = um.selectAllShopIds();
		}else{
			shopList = um.selectShopIdsByUser(user.getId());
		}
		for(ShopVo shopVo : shopList){
			List<String> monthList = LocalDateUtils.getMonthList(beginTime,endTime);

			String tableName = "";
			for(String mon : monthList){
				String table = "passenger_vip_"+mon.replace("-","_")+"_"+shopVo.getShopId();
				// The time bounds go through toSqlLiteral because this text is concatenated into
				// SQL instead of being bound.
				if( um.checkTable(table,table_schema)> 0)
					tableName += "SELECT * FROM "+table+" WHERE curtime BETWEEN "+toSqlLiteral(beginTime)+" AND "+toSqlLiteral(endTime)+" UNION ";
			}

			// strip the trailing " UNION "
			if(tableName.length() > 0) tableName = StringUtil.removeTail(tableName,7);


			// An empty string here means no month table existed, so the shop gets no data.
			if(tableName.length() > 0){
				List<AreaVo> list = um.queryFaceFlow(flowType,tableName,gender,age1,age2);
				if(list != null && list.size() != 0 && list.get(0) != null){
					shopVo.setData(list);
				}
			}

		}


		return shopList;
	}


	/**
	 * Groups device rows into a map from device code to a list of channel numbers, converting each
	 * channelNo with Integer.valueOf. It returns null when the shop has no rows, and the HashMap
	 * gives no key order.
	 */
	public Map<String,List<Integer>> findDevice_channel(Integer shopId) {

		Map<String,List<Integer>> map = null;

		List<DeviceModel> list = um.findDevice_channel(shopId);
		if(list == null || list.size() <=0) return null;

		map = new HashMap<>();

		for(DeviceModel model : list){
			List<Integer> channelList = map.get(model.getDeviceCode());
			if(channelList == null){
				channelList = new ArrayList<>();
			}
			channelList.add(Integer.valueOf(model.getChannelNo()));

			map.put(model.getDeviceCode(),channelList);

		}

		return map;
	}


	/**
	 * Builds JSON nested as shop, then area, then device. The first device seen in a shop supplies
	 * shopName and shopCode, and the first device in an area supplies areaName and areaCode, with
	 * both codes passed through StringUtil.nullValue.
	 */
	public JSONArray findShopDevice(Integer nShopId) {

     	JSONArray jsonArray = null;

     	List<DeviceModel> list = um.selectDeviceMsg(nShopId);
     	if(list == null || list.size() == 0) return null;

     	jsonArray = new JSONArray();
     	Map<Integer,Map<Integer,List<DeviceModel>>>  map = convertList2Map(list);

     	for(Integer shopId : map.keySet()){
     		Map<Integer,List<DeviceModel>> tempMap = map.get(shopId);

     		if(tempMap == null || tempMap.size() <=0) continue;

     		JSONObject jsonShop = new JSONObject();
     		jsonShop.put("shopId",shopId);

     		DeviceModel model_shop =null;
			JSONArray jsonArray_area = new JSONArray();
     		for(Integer areaId : tempMap.keySet()){

				JSONObject jsonArea = new JSONObject();
				jsonArea.put("areaId",areaId);

				DeviceModel model_area =null;
				List<DeviceModel> tempList = tempMap.get(areaId);
				if(tempList == null || tempList.size() <=0) continue;

				JSONArray jsonArray_device = new JSONArray();

				for(DeviceModel model : tempList){

					if(model_shop == null){
						model_shop = model;
					}

					if(model_area == null){
						model_area = model;
					}


					JSONObject jsonObject = new JSONObject();
					jsonObject.put("deviceCode",model.getDeviceCode());
					jsonObject.put("channelNo",model.getChannelNo());
					jsonObject.put("channelName",model.getChannelName());
					jsonObject.put("online",model.getOnline());
					jsonObject.put("devip",model.getDevip());
					jsonObject.put("status",model.getStatus());
					jsonObject.put("duration",model.getDuration());

					jsonArray_device.add(jsonObject);
				}

				if(model_area != null){
					jsonArea.put("areaName",model_area.getAreaName());
					jsonArea.put("areaCode",StringUtil.nullValue(model_area.getAreaCode()));
				}

				jsonArea.put("device",jsonArray_device);

				jsonArray_area.add(jsonArea);
			}


			if(model_shop != null){
				jsonShop.put("shopName",model_shop.getShopName());
				jsonShop.put("shopCode",StringUtil.nullValue(model_shop.getShopCode()));
			}

			jsonShop.put("area",jsonArray_area);
			jsonArray.add(jsonShop);
		}

		return jsonArray;
	}

	/**
	 * Groups rows by shopId and then areaId using LinkedHashMap, so shops, areas and devices keep
	 * the order in which the query returned them.
	 */
	private Map<Integer,Map<Integer,List<DeviceModel>>> convertList2Map(List<DeviceModel> list){
		Map<Integer,Map<Integer,List<DeviceModel>>> rtnMap = new LinkedHashMap<>();

		for(DeviceModel model : list){
			Map<Integer,List<DeviceModel>> tempMap = rtnMap.get(model.getShopId());
			if(tempMap == null){
				tempMap = new LinkedHashMap<>();
			}

			List<DeviceModel> tempList = tempMap.get(model.getAreaId());
			if(tempList == null){
				tempList = new ArrayList<>();
			}

			tempList.add(model);
			tempMap.put(model.getAreaId(),tempList);
			rtnMap.put(model.getShopId(),tempMap);
		}

		return rtnMap;
	}


}
