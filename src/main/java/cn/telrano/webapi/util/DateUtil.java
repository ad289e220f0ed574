/*
 * Formats a Date by a caller's pattern, building a new SimpleDateFormat per call so that class,
 * which is not thread-safe, is never shared.
 */
package cn.telrano.webapi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 按格式输出日期
     */
    public static String formatDateByFormet(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
