/*
 * Serves the passenger-flow and device query endpoints, and every one of them checks the caller's
 * login name and password through UserService.checkUser on each request. The flow queries first
 * validate the type against TypeEnum. They then choose between the shop-level and the face-based
 * service methods according to the version.type property. The device queries read device and
 * channel bindings through UserService and, for flow, pass them on to IVAS_service. Every endpoint
 * turns an exception into a generic error result after printing its stack trace.
 */
package cn.telrano.webapi.controller;

import cn.telrano.webapi.entity.User;
import cn.telrano.webapi.service.IVAS_service;
import cn.telrano.webapi.service.UserService;
import cn.telrano.webapi.util.ResultUtil;
import cn.telrano.webapi.util.TypeEnum;
import cn.telrano.webapi.util.VO.Result;
import cn.telrano.webapi.util.VO.ShopFaceVo;
import cn.telrano.webapi.util.VO.ShopVo;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/webapi")
public class DockController {

    private static final Logger log = LoggerFactory.getLogger(DockController.class);

    @Autowired
    private UserService us;

    @Autowired
    private IVAS_service is;

    /**
     * Read from configuration; '1' or an empty value selects the ShopVo queries, and any other
     * value selects the face-based ShopFaceVo queries.
     */
    @Value("${version.type}")
    private String queryType;

    @GetMapping(value = "/login")
    public Result login(String username, String password, HttpServletRequest request, HttpServletResponse response) {
        try {
            User user=us.checkUser(username, password);
            if (user!=null) {
                return ResultUtil.success(new ArrayList<>());
            } else {
                return ResultUtil.loginError();
            }
        } catch (Exception e) {
            // Any failure, including one inside checkUser, becomes ResultUtil.error() after the
            // stack trace is printed to standard error.
            e.printStackTrace();
            return ResultUtil.error();
        }
    }

    @GetMapping(value = "/getSpecFlow")
    public Result getSpecFlow(String loginName, String loginPwd, String beginTime, String endTime, Integer type) {
        try {
            log.info("+++++"+loginName);
            // The type is validated before the credentials, so an unknown type gets this error
            // even when the password is wrong.
            if(!TypeEnum.contains(type)){
                return ResultUtil.error("无效的客流类型！");
            }
            User user = us.checkUser(loginName, loginPwd);
            // The two branches differ only in the service method and element type, and both need a
            // non-null user.
            if (this.queryType.equals("1") || this.queryType.equals("")){
                if(user!=null){
                    List<ShopVo> list  =   us.getSpecFlow(user, beginTime, endTime,type);
                    return ResultUtil.success(list);
                } else {
                    return ResultUtil.loginError();
                }
            } else {
                if(user!=null){
                    List<ShopFaceVo> list  =   us.getFaceSpecFlow(user, beginTime, endTime,type);
                    return ResultUtil.success(list);
                } else {
                    return ResultUtil.loginError();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error();
        }
    }

    @GetMapping(value = "/getFlow")
    public Result getFlow(String loginName, String loginPwd, String beginDate, String endDate, Integer type) {
        try {
            // Same order as getSpecFlow: type check, credential check, then the version.type
            // switch, here with beginDate and endDate as the range.
            if(!TypeEnum.contains(type)){
                return ResultUtil.error("无效的客流类型！");
            }
            User user = us.checkUser(loginName, loginPwd);
           if (this.queryType.equals("1") || this.queryType.equals("")){
                if(user!=null){
                    List<ShopVo> list  =   us.getFlow(user, beginDate, endDate,type);
                    return ResultUtil.success(list);
                } else {
                    return ResultUtil.loginError();
                }
            } else  {
               if(user!=null){
                   List<ShopFaceVo> list  =   us.getFaceFlow(user, beginDate, endDate,type);
                   return ResultUtil.success(list);
               } else {
                   return ResultUtil.loginError();
               }
            }


        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error();
        }
    }


    @GetMapping(value = "/getFaceFlow")
    public Result getFaceFlow(String loginName, String loginPwd, String beginTime, String endTime, Integer type, @RequestParam(required = false)Integer gender, @RequestParam(required = false)Integer age1, @RequestParam(required = false)Integer age2) {
        try {
            if(!TypeEnum.contains(type)){
                return ResultUtil.error("无效的客流类型！");
            }
            User user = us.checkUser(loginName, loginPwd);
            if(user!=null){
                List<ShopVo> list  =   us.getFaceFlow(user, beginTime, endTime,type,gender,age1,age2);
                return ResultUtil.success(list);
            } else {
                return ResultUtil.loginError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error();
        }
    }


    @GetMapping(value = "/getFlowByDevice")
    public Result getFlowByDevice(String loginName, String loginPwd, String queryTime, @RequestParam(required = false)Integer shopId) {
        try {
            User user = us.checkUser(loginName, loginPwd);
            if(user!=null){
                // shopId is optional, so a null value is passed to findDevice_channel as it is.
                Map<String, List<Integer>> device_channelMap =   us.findDevice_channel(shopId);
                // An empty binding map is reported as a success carrying the explanatory text, not
                // as an error; a null map skips this check and goes on to getIVASflow.
                if (device_channelMap != null && device_channelMap.size()<=0 ){
                    return ResultUtil.success("可能原因：1.指定的店铺不存在！2.指定的店铺下未绑定任何计数设备或未进行计数设备的配置！");
                }
                JSONArray jsonArray = is.getIVASflow(device_channelMap,queryTime);
                // A null or empty result yields a success without data.
                if (jsonArray != null && jsonArray.size()>0) {
                    return ResultUtil.success(jsonArray);
                }else {
                    return ResultUtil.success();
                }
            } else {
                return ResultUtil.loginError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error();
        }
    }

    @GetMapping(value = "/getDeviceMsg")
    public Result getDeviceMsg(String loginName, String loginPwd,  Integer shopId) {
        try {
            User user = us.checkUser(loginName, loginPwd);
            if(user!=null){
                // The shop's devices come back as JSON; as in getFlowByDevice, an empty result is
                // a success without data.
                JSONArray jsonArray = us.findShopDevice(shopId);
                if (jsonArray != null && jsonArray.size()>0) {
                    return ResultUtil.success(jsonArray);
                }else {
                    return ResultUtil.success();
                }
            } else {
                return ResultUtil.loginError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error();
        }
    }

}
