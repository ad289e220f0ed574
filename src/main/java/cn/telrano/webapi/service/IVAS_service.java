/*
 * Builds a nested JSON report of passenger counts for one query date. PassengerDao fetches rows
 * for the requested device channels, convertList2Map_passengers groups them by device code and
 * then by channel number, and getIVASflow turns each group into device, channel and passenger
 * objects. It returns null for a null or empty channel map, and also when no rows come back.
 */
package cn.telrano.webapi.service;

import cn.telrano.webapi.dao.PassengerDao;
import cn.telrano.webapi.util.VO.PassengerModel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class IVAS_service  {

    public JSONArray getIVASflow(Map<String,List<Integer>> device_channelMap, String queryDate) throws Exception {

        if(device_channelMap == null || device_channelMap.size() == 0) return null;

        JSONArray jsonArray = null;

        // Takes the first two dash-separated parts (year and month in a yyyy-MM-dd string) and
        // joins them with an underscore to give a yyyy_MM suffix. A value with no dash throws
        // ArrayIndexOutOfBoundsException.
        String year_month = queryDate.split("-")[0]+"_"+queryDate.split("-")[1];

        List<PassengerModel> passengerList = PassengerDao.findPassengers(year_month,queryDate,device_channelMap);

        if(passengerList != null && passengerList.size() >0 ){

            jsonArray = new JSONArray();
            // Because the grouping uses HashMap, devices and channels come out in no set order,
            // while passengers keep their order from the list.
            Map<String,Map<Integer,List<PassengerModel>>> passengerMap     = convertList2Map_passengers(passengerList);

            for(String deviceCode : passengerMap.keySet()){
                Map<Integer,List<PassengerModel>> passengerMap_channel = passengerMap.get(deviceCode);
                if(passengerMap_channel == null || passengerMap_channel.size() == 0) continue;

                JSONObject json_device = new JSONObject();
                json_device.put("deviceCode",deviceCode);

                JSONArray jsonArray_channel = new JSONArray();

                for(Integer channelNo : passengerMap_channel.keySet()){
                    List<PassengerModel> passengers = passengerMap_channel.get(channelNo);
                    if(passengers == null || passengers.size() == 0) continue;

                    JSONObject json_channel = new JSONObject();
                    json_channel.put("channel",channelNo);

                    JSONArray jsonArray_passengers = new JSONArray();
                    // Each passenger becomes {recordTime, inNum, outNum}; deviceCode and channel
                    // are already held by the enclosing objects.
                    for(PassengerModel model : passengers){
                        JSONObject json_passengers = new JSONObject();
                        json_passengers.put("recordTime",model.getRecordTime());
                        json_passengers.put("inNum",model.getInNum());
                        json_passengers.put("outNum",model.getOutNum());
                        jsonArray_passengers.add(json_passengers);
                    }


                    json_channel.put("passenger",jsonArray_passengers);
                    jsonArray_channel.add(json_channel);
                }
                json_device.put("channel",jsonArray_channel);
                jsonArray.add(json_device);
            }

        }


        return jsonArray;
    }

    /**
     * Groups rows on two levels. The inner map and list are put back on every row, so a newly
     * created one gets registered and an existing one is just replaced by itself.
     */
    private Map<String,Map<Integer,List<PassengerModel>>> convertList2Map_passengers(List<PassengerModel> passengerList){
        Map<String,Map<Integer,List<PassengerModel>>> map = new HashMap<>();
        for(PassengerModel model : passengerList){
            Map<Integer,List<PassengerModel>> tempMap = map.get(model.getDeviceCode());
            if(tempMap == null){
                tempMap = new HashMap<>();
            }

            List<PassengerModel> list = tempMap.get(model.getChannelNo());
            if(list == null){
                list = new ArrayList<>();
            }

            list.add(model);
            tempMap.put(model.getChannelNo(),list);
            map.put(model.getDeviceCode(),tempMap);
        }

        return map;

    }
}
