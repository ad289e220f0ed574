package cn.telrano.webapi.util;

import java.util.List;
import java.util.stream.Collectors;

public class StringUtil {

    /**
     * 拼接 in 条件: [a, b] 得到 'a','b'
     */
    public static String dealInString(List<String> list) {
        return list.stream().map(s -> "'" + s.trim().replace("\\", "\\\\").replace("'", "''") + "'").collect(Collectors.joining(","));
    }

    /**
     * 去掉末尾 n 个字符
     */
    public static String removeTail(String s, int n) {
        return s.substring(0, s.length() - n);
    }

    /**
     * null 转为空串
     */
    public static String nullValue(Object value) {
        return value == null ? "" : value.toString();
    }
}
