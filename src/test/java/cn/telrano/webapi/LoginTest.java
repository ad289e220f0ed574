/*
 * Checks that login accepts bob's BCrypt-hashed 'secret' and refuses a wrong password, the
 * disabled user off and an unknown name, each with the same message and no status field.
 */
package cn.telrano.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class LoginTest extends WebapiTestBase {

    @Test
    void loginChecksBcryptPasswordAndEnable() {
        assertEquals(1, get("/webapi/login?username=bob&password=secret").getIntValue("status"));
        for (String query : new String[]{"username=bob&password=wrong", "username=off&password=secret", "username=nobody&password=secret"}) {
            JSONObject refused = get("/webapi/login?" + query);
            assertNull(refused.get("status"));
            assertEquals("用户名或者密码错误！", refused.getString("message"));
        }
    }
}
