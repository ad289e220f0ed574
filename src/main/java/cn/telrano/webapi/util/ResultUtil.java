/*
 * Static factories for the shared Result response object. The error variants set only a message
 * and leave the status as Result sets it. The success variants set status 1 with the given list,
 * or status 2 with an empty list for answers that have no rows.
 */
package cn.telrano.webapi.util;

import cn.telrano.webapi.util.VO.Result;

import java.util.ArrayList;
import java.util.List;

public class ResultUtil {

    public static Result loginError(){
        Result res = new Result();
        res.setMessage("用户名或者密码错误！");
        return res;
    }
    public static Result error(){
        return new Result();
    }

    public static Result error(String msg){
        Result res = new Result();
        res.setMessage(msg);
        return res;
    }

    public static Result success(List list){
        Result res = new Result();
        res.setStatus(1);
        res.setMessage("请求成功！");
        res.setResult(list);
        return res;
    }

    public static Result success(){
        Result res = new Result();
        res.setStatus(2);
        res.setMessage("无数据！");
        res.setResult(new ArrayList());
        return res;
    }

    public static Result success(String msg){
        Result res = new Result();
        res.setStatus(2);
        res.setMessage(msg);
        res.setResult(new ArrayList());
        return res;
    }
}
