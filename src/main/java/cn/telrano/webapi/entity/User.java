/*
 * Maps rows of the user table to id, username and password fields.
 */
package cn.telrano.webapi.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 登录用户
 */
@TableName("user")
@Data
public class User {
    private Integer id;
    private String username;
    private String password;
}
