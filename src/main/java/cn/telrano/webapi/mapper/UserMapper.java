/*
 * MyBatis-Plus mapper for User that also serves passenger-flow reporting. It checks whether a
 * per-shop table exists in a schema and reads flow rows from a table whose name is passed in. It
 * also lists shops for every user or for one user, lists device channels, and maps a shop's areas
 * by id.
 */
package cn.telrano.webapi.mapper;

import cn.telrano.webapi.entity.User;
import cn.telrano.webapi.util.VO.AreaFaceVo;
import cn.telrano.webapi.util.VO.AreaVo;
import cn.telrano.webapi.util.VO.DeviceModel;
import cn.telrano.webapi.util.VO.ShopFaceVo;
import cn.telrano.webapi.util.VO.ShopVo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface UserMapper extends BaseMapper<User> {


    /**
     * UserService reads the returned count as an existence test, where greater than zero means the
     * table is present in the given schema.
     */
    int checkTable(@Param("tableName")String tableName, @Param("schema")String schema);

    List<AreaVo> queryFlow_15min(@Param("beginTime")String beginTime, @Param("endTime")String endTime, @Param("shopId")int shopId, @Param("flowType")int flowType, @Param("tableName")String tableName);

    List<AreaFaceVo> queryFaceFlow_15min(@Param("beginTime")String beginTime, @Param("endTime")String endTime, @Param("areaIds") String areaIds, @Param("tableName")String tableName);

    List<AreaVo> queryFlow(@Param("beginDate")String beginDate, @Param("endDate")String endDate, @Param("shopId") int shopId, @Param("flowType")int flowType, @Param("tableName")String tableName);

    List<AreaFaceVo> queryFaceDetailFlow(@Param("beginDate")String beginDate, @Param("endDate")String endDate, @Param("areaIds") String areaIds, @Param("tableName") String tableName);

    List<AreaFaceVo> queryStayFlow(@Param("beginDate")String beginDate, @Param("endDate")String endDate, @Param("areaIds") String areaIds, @Param("tableName") String tableName, @Param("recordTime") String recordTime);

    List<AreaFaceVo> queryStayFlow1(@Param("beginDate")String beginDate, @Param("endDate")String endDate, @Param("areaIds") String areaIds, @Param("tableName") String tableName);

    /**
     * tableName here carries a full UNION query built by UserService, not a single table name.
     */
    List<AreaVo> queryFaceFlow(@Param("flowType") Integer flowType, @Param("tableName") String tableName,@Param("gender") Integer gender, @Param("age1")Integer age1, @Param("age2")Integer age2);

    /**
     * Shops linked to a user through employee_shop_company. The LEFT JOIN keeps a link whose
     * busi_shop row is missing, which gives a null shopName.
     */
    @Select("SELECT es.shop_id shopId,s.shopName FROM employee_shop_company es LEFT JOIN busi_shop s ON s.shopId=es.shop_id WHERE user_id = #{userId}")
    List<ShopVo> selectShopIdsByUser(@Param("userId") int userId);

    @Select("SELECT es.shop_id shopId,s.shopName FROM employee_shop_company es LEFT JOIN busi_shop s ON s.shopId=es.shop_id WHERE user_id = #{userId}")
    List<ShopFaceVo> selectFaceShopIdsByUser(@Param("userId") int userId);

    /**
     * Lists every shop with no filter; UserService uses it for the admin user.
     */
    @Select("SELECT shopId,shopName FROM busi_shop")
    List<ShopVo> selectAllShopIds();

    @Select("SELECT shopId,shopName FROM busi_shop")
    List<ShopFaceVo> selectAllFaceShopIds();

    List<DeviceModel> findDevice_channel(@Param("shopId") Integer shopId);

    List<DeviceModel> selectDeviceMsg(@Param("shopId") Integer shopId);

    @MapKey("areaId")
    @Select("select areaId,areaName from busi_area where shopId =#{shopId} and flowType=#{flowType}")
    Map<Integer,AreaFaceVo> queryShopArea(@Param("shopId")Integer shopId, @Param("flowType") Integer flowType);
}
