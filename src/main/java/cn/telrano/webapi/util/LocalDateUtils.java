/*
 * Static helpers that convert between java.time values and fixed-pattern strings, shift and
 * compare times, and snap timestamps down to 5, 10, 15 or 60 minute marks. Other helpers expand a
 * start and end pair into ordered period labels for years, quarters, months, weeks, days, hours or
 * quarter hours. getTimeListByType picks the expander from a numeric query type, and
 * getFormatRecordTime maps one record time to a bucket label from a similar code. Most expanders
 * walk getDateList or step from snapped bounds, and they include both ends. The class keeps no
 * mutable state; the formatters are shared and immutable.
 */
package cn.telrano.webapi.util;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalDateUtils {

    /**
     * Parsing with these patterns expects two-digit fields, so an unpadded hour such as 9:05
     * throws DateTimeParseException.
     */
    private static final DateTimeFormatter FORMAT_LOCAL_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter FORMAT_LOCAL_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter FORMAT_LOCAL_TIME = DateTimeFormatter.ofPattern("HH:mm:ss");


    public static LocalDateTime now(){
        return LocalDateTime.now();
    }

    public static String localDateTime2String(LocalDateTime localDateTime){
        return FORMAT_LOCAL_DATE_TIME.format(localDateTime);
    }

    /**
     * Throws DateTimeParseException unless the whole string matches yyyy-MM-dd HH:mm:ss.
     */
    public static LocalDateTime String2LocalDateTime(String string){
        return LocalDateTime.parse(string,FORMAT_LOCAL_DATE_TIME);
    }

    public static LocalDateTime String3LocalDateTime(String string){
        // Keeps only the text before the first space and parses it as midnight of that day,
        // dropping the time. A string with no space must still be a bare yyyy-MM-dd date.
        return LocalDateTime.parse(string.split(" ")[0]+" 00:00:00",FORMAT_LOCAL_DATE_TIME);
    }

    public static String localDate2String(LocalDate localDate){
        return FORMAT_LOCAL_DATE.format(localDate);
    }

    public static LocalDate String2LocalDate(String string){
        return LocalDate.parse(string,FORMAT_LOCAL_DATE);
    }

    public static String localTime2String(LocalTime localTime){
        return FORMAT_LOCAL_TIME.format(localTime);
    }

    public static LocalTime String2LocalTime(String string){
        return LocalTime.parse(string,FORMAT_LOCAL_TIME);
    }

    /**
     * 获取时间戳
     * @param localDateTime
     * @return
     */
    public static Long localDateTime2Timestamp(LocalDateTime localDateTime){
        // Uses a fixed UTC+8 offset instead of the system zone, so the millis do not depend on the
        // server's zone. Timestamp2LocalDateTime reverses it with the same offset.
        return localDateTime.toInstant(ZoneOffset.ofHours(8)).toEpochMilli();
    }

    public static LocalDateTime Timestamp2LocalDateTime(Long timestamp){
        return Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
    }

    public static String localDateTime2String(LocalDateTime localDateTime,String patternStr){
        // Builds a new formatter on each call from the caller's pattern. An invalid pattern throws
        // IllegalArgumentException.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(patternStr);
        return dateTimeFormatter.format(localDateTime);
    }

    /**
     * 日期加秒
     * @param addNum
     * @return
     */
    public static LocalDateTime addSeconds(LocalDateTime localDateTime, Integer addNum) {
        return localDateTime.plusSeconds(addNum);
    }

    /**
     * 日期加分
     * @param addNum
     * @return
     */
    public static LocalDateTime addMinutes(LocalDateTime localDateTime, Integer addNum) {
        return localDateTime.plusMinutes(addNum);
    }

    /**
     * 日期加小时
     * @param addNum
     * @return
     */
    public static LocalDateTime addHours(LocalDateTime localDateTime, Integer addNum) {
        return localDateTime.plusHours(addNum);
    }

    /**
     * 日期加天
     * @param addNum
     * @return
     */
    public static LocalDateTime addDays(LocalDateTime localDateTime, Integer addNum) {
        return localDateTime.plusDays(addNum);
    }

    /**
     * 日期加周
     * @param addNum
     * @return
     */
    public static LocalDateTime addWeeks(LocalDateTime localDateTime, Integer addNum) {
        return localDateTime.plusWeeks(addNum);
    }

    /**
     * 日期加月
     * @param addNum
     * @return
     */
    public static LocalDateTime addMonths(LocalDateTime localDateTime, Integer addNum) {
        return localDateTime.plusMonths(addNum);
    }

    /**
     * 日期加年
     * @param addNum
     * @return
     */
    public static LocalDateTime addYears(LocalDateTime localDateTime, Integer addNum) {
        return localDateTime.plusYears(addNum);
    }

    /**
     * 判断时间大小
     * @param localDateTime1
     * @param localDateTime2
     * @return
     */
    public static Boolean isAfter(LocalDateTime localDateTime1,LocalDateTime localDateTime2){
        return localDateTime1.isAfter(localDateTime2);
    }

    public static Boolean isBefore(LocalDateTime localDateTime1,LocalDateTime localDateTime2){
        return localDateTime1.isBefore(localDateTime2);
    }


    /**
     * 时间相差秒
     * @param localDateTime1
     * @param localDateTime2
     * @return
     */
    public static Integer diffSeconds(LocalDateTime localDateTime1,LocalDateTime localDateTime2){
        // Positive when the second argument is later. The long seconds are narrowed to int, so
        // spans beyond about 68 years wrap around.
        return (int) Duration.between(localDateTime1, localDateTime2).getSeconds();
    }

    /**
     * 时间相差分钟
     * @param localDateTime1
     * @param localDateTime2
     * @return
     */
    public static Integer diffMinutes(LocalDateTime localDateTime1,LocalDateTime localDateTime2){
        // toMinutes truncates toward zero. For example, 90 seconds gives 1 and minus 90 seconds
        // gives -1.
        return (int) Duration.between(localDateTime1, localDateTime2).toMinutes();
    }

    /**
     * 时间相差天
     * @param localDateTime1
     * @param localDateTime2
     * @return
     */
    public static Integer diffDays(LocalDateTime localDateTime1,LocalDateTime localDateTime2){
        // Counts whole 24-hour spans, not calendar days. From 23:00 to 01:00 the next day gives 0.
        return (int) Duration.between(localDateTime1, localDateTime2).toDays();
    }

    public static String getWeek(LocalDateTime dateTime) {
        String[] weekDays = {"周一","周二","周三","周四","周五","周六","周日"};
        DayOfWeek dayOfWeek = dateTime.getDayOfWeek();
        // getValue runs from 1 for Monday to 7 for Sunday, so w is already 0 to 6 and the guard
        // below never fires.
        int w = dayOfWeek.getValue() - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    public static String formatDate_5min(String dateStr){
        // The minutes are the second colon-separated field, so the input must look like yyyy-MM-dd
        // HH:mm with optional seconds. The hour prefix is kept as is: 10:37:12 becomes 10:35:00
        // and 10:03 becomes 10:00:00.
        int minutes = Integer.parseInt(dateStr.split(":")[1]);
        if (minutes < 5){
            return dateStr.split(":")[0]+":00:00";
        }else if (minutes < 10){
            return dateStr.split(":")[0]+":05:00";
        }else if (minutes < 15){
            return dateStr.split(":")[0]+":10:00";
        }else if (minutes < 20){
            return dateStr.split(":")[0]+":15:00";
        }else if (minutes < 25){
            return dateStr.split(":")[0]+":20:00";
        }else if (minutes < 30){
            return dateStr.split(":")[0]+":25:00";
        }else if (minutes < 35){
            return dateStr.split(":")[0]+":30:00";
        }else if (minutes < 40){
            return dateStr.split(":")[0]+":35:00";
        }else if (minutes < 45){
            return dateStr.split(":")[0]+":40:00";
        }else if (minutes < 50){
            return dateStr.split(":")[0]+":45:00";
        }else if (minutes < 55){
            return dateStr.split(":")[0]+":50:00";
        }else{
            return dateStr.split(":")[0]+":55:00";
        }
    }

    public static String formatDate_15min(String dateStr){
        // Floors to the quarter hour: minute 44 gives :30:00 and minute 45 gives :45:00.
        int minutes = Integer.parseInt(dateStr.split(":")[1]);
        if (minutes < 15){
            return dateStr.split(":")[0]+":00:00";
        }else if (minutes < 30){
            return dateStr.split(":")[0]+":15:00";
        }else if (minutes < 45){
            return dateStr.split(":")[0]+":30:00";
        }else{
            return dateStr.split(":")[0]+":45:00";
        }
    }

    public static String formatDate_10min(String dateStr){
        // Floors to the ten-minute mark: minute 59 gives :50:00.
        int minutes = Integer.parseInt(dateStr.split(":")[1]);
        if (minutes < 10){
            return dateStr.split(":")[0]+":00:00";
        }else if (minutes < 20){
            return dateStr.split(":")[0]+":10:00";
        }else if (minutes < 30){
            return dateStr.split(":")[0]+":20:00";
        }else if (minutes < 40){
            return dateStr.split(":")[0]+":30:00";
        }else if (minutes < 50){
            return dateStr.split(":")[0]+":40:00";
        }else{
            return dateStr.split(":")[0]+":50:00";
        }
    }

    private static String formatDate_hour(String dateStr){
        // Everything before the first colon is the date and hour, so the minutes and seconds are
        // reset to zero.
        return dateStr.split(":")[0]+":00:00";
    }


    public static String getFormatRecordTime(String recordTime,Integer flowType){
        // Codes map as follows: 7 gives a quarter-hour timestamp, 6 yyyy-MM-dd HH, 3 yyyy-MM, 2 a
        // quarter label and 1 the year. Any other code, including 4 and 5, keeps the date part.
        // Code 2 passes the raw string to getQuarterType, which parses a bare yyyy-MM-dd only. A
        // null flowType throws on unboxing.
        String record = "";
        if(flowType == 7){
            record = formatDate_15min(recordTime);
        }else if(flowType == 6){
            record = DateTimeFormatter.ofPattern("yyyy-MM-dd HH").format(String2LocalDateTime(recordTime));
        }else if(flowType == 3){
            record = DateTimeFormatter.ofPattern("yyyy-MM").format(String3LocalDateTime(recordTime));
        }else if(flowType == 2){
            record = getQuarterType(recordTime);
        }else if(flowType == 1){
            record = recordTime.split("-")[0];
        }else{
            record = recordTime.split(" ")[0];
        }
        return record;
    }
    public static LocalDate getFirstOrLastDayOfWeek(LocalDate date,int firstOrLast) {
        // The France week definition makes Monday day 1 and Sunday day 7. So 1 returns that week's
        // Monday and any other value returns its Sunday.
        if(firstOrLast == 1){
            return date.with(WeekFields.of(Locale.FRANCE).dayOfWeek(),1);
        }else{
            return date.with(WeekFields.of(Locale.FRANCE).dayOfWeek(),7);
        }
    }

    public static LocalDate getFirstOrLastDayOfMonth(LocalDate date,int firstOrLast) {
        // 1 returns the first of the month; any other value returns the last day, which takes
        // month length and leap years into account.
        if(firstOrLast == 1){
            return date.with(TemporalAdjusters.firstDayOfMonth());
        }else{
            return date.with(TemporalAdjusters.lastDayOfMonth());
        }
    }

    public static List<String> getYearList(int startYear,int endYear){
        List<String> yearList = new ArrayList<>();
        // Includes both years. A start after the end gives an empty list.
        for(int i=startYear; i<= endYear;i++){
            yearList.add(i+"");
        }
        return yearList;
    }
    
    public static List<String> getQuarterList(String startDate,String endDate){
        List<String> dates = new ArrayList<>();
        List<String> dateList = getDateList(startDate, endDate);
        // Walks every day in the range and keeps each quarter label the first time it appears, so
        // the order is chronological. contains scans the list on every day.
        for (String date : dateList) {
            String quarter = getQuarterType(date);
            if (!dates.contains(quarter)){
                dates.add(quarter);
            }
        }
        return dates;
    }


    public static List<String> getMonthList(String startDate,String endDate){
        List<String> dates = new ArrayList<>();
        // The day defaults to 1 so a yyyy-MM string parses to a LocalDate. Only the first seven
        // characters of each bound are read, so any day in the end month still includes that
        // month.
        DateTimeFormatter fmt = new DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM")
                .parseDefaulting(ChronoField.DAY_OF_MONTH,1)
                .toFormatter();
        LocalDate sDate = LocalDate.parse(startDate.substring(0,7),fmt);
        LocalDate eDate = LocalDate.parse(endDate.substring(0,7),fmt);
        while (!sDate.isAfter(eDate)){
            dates.add(DateTimeFormatter.ofPattern("yyyy-MM").format(sDate));
            sDate = sDate.plusMonths(1);
        }
        return dates;
    }

    public static List<String> getWeekList(String startDate,String endDate){
        List<String> dates = new ArrayList<>();
        List<String> dateList = getDateList(startDate, endDate);
        for (String date : dateList) {
            String week = getWeekInYear(date);
            // Turns the year-week string from getWeekInYear into a year年-week周 label. The week
            // number is not zero-padded.
            String yearWeek = week.split("-")[0] + "年-" + week.split("-")[1] + "周";
            if (!dates.contains(yearWeek)){
                dates.add(yearWeek);
            }
        }
        return dates;
    }

    public static Map<String,List<String>> getWeekMap(String startDate,String endDate){
        Map<String,List<String>> map = new LinkedHashMap<>();
        List<String> dateList = getDateList(startDate, endDate);
        List<String> weekList = null;
        for (String date : dateList) {
            String week = getWeekInYear(date);
            String yearWeek = week.split("-")[0] + "年-" + week.split("-")[1] + "周";
            // Groups each day under its week label. The LinkedHashMap keeps weeks in first-seen
            // order, and each list holds its days in date order.
            if(map.get(yearWeek) == null){
                weekList = new ArrayList<>();
            }else{
                weekList = map.get(yearWeek);
            }
            weekList.add(date);
            map.put(yearWeek,weekList);
        }
        return map;
    }

    public static Map<String,List<String>> getMonthMap(String startDate,String endDate){
        Map<String,List<String>> map = new LinkedHashMap<>();
        List<String> dateList = getDateList(startDate, endDate);
        List<String> monthList = null;
        for (String date : dateList) {
            // Built from the hyphen-split date string, so the month keeps its zero padding, as in
            // 03月.
            String yearMonth = date.split("-")[0] + "年-" + date.split("-")[1] + "月";
            if(map.get(yearMonth) == null){
                monthList = new ArrayList<>();
            }else{
                monthList = map.get(yearMonth);
            }
            monthList.add(date);
            map.put(yearMonth,monthList);
        }
        return map;
    }


    public static List<String> getDateList(String startDate,String endDate){
        List<String> dates = new ArrayList<>();
        // Only the part before the first space is parsed, so full timestamps are accepted. Both
        // ends are included, and the list is empty when the start is after the end.
        LocalDate sDate = String2LocalDate(startDate.split(" ")[0]);
        LocalDate eDate = String2LocalDate(endDate.split(" ")[0]);
        while (!sDate.isAfter(eDate)){
            dates.add(localDate2String(sDate));
            sDate = sDate.plusDays(1);
        }
        return dates;
    }

    public static List<String> getHourList(String startDate,String endDate){
        List<String> dates = new ArrayList<>();
        // Both bounds are floored to the hour. Each entry is the yyyy-MM-dd HH prefix before the
        // first colon.
        LocalDateTime sDate = String2LocalDateTime(formatDate_hour(startDate));
        LocalDateTime eDate = String2LocalDateTime(formatDate_hour(endDate));
        while (!sDate.isAfter(eDate)){
            dates.add(localDateTime2String(sDate).split(":")[0]);
            sDate = sDate.plusHours(1);
        }
        return dates;
    }

    public static List<String> get15minList(String startDate,String endDate){
        List<String> dates = new ArrayList<>();
        // Both bounds are floored to the quarter hour and then stepped by 15 minutes. Entries keep
        // the full yyyy-MM-dd HH:mm:ss form.
        LocalDateTime sDate = String2LocalDateTime(formatDate_15min(startDate));
        LocalDateTime eDate = String2LocalDateTime(formatDate_15min(endDate));
        while (!sDate.isAfter(eDate)){
            dates.add(localDateTime2String(sDate));
            sDate = sDate.plusMinutes(15);
        }
        return dates;
    }


    /**
     * Weeks start Monday, and the first week needs all 7 days. Week 1 is therefore the
     * first full Monday-to-Sunday week, and earlier January days fall in the previous year's last
     * week. The result depends on the system zone and default calendar.
     */
    public static String getWeekInYear(String dateStr) {
        LocalDate localDate = String2LocalDate(dateStr);
        ZoneId zone = ZoneId.systemDefault();
        // Converts to a legacy Date at midnight in the system zone, so Calendar, which uses the
        // default zone, sees the same calendar day.
        Instant instant = localDate.atStartOfDay().atZone(zone).toInstant();
        Date date = Date.from(instant);
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(7);
        calendar.setTime(date);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        // Looks one week ahead and then, after the minus-14 step, one week behind the original
        // day. Suppose a January day is numbered week 52 while YEAR still reads the current year.
        // Seven days later is week 1 of that same year, so the year is replaced by the one seen a
        // week earlier.
        calendar.add(Calendar.DAY_OF_MONTH,7);
        int yearAfter = calendar.get(Calendar.YEAR);
        int weekAfter = calendar.get(Calendar.WEEK_OF_YEAR);
        calendar.add(Calendar.DAY_OF_MONTH,-14);
        int yearBefore = calendar.get(Calendar.YEAR);
        // days at the start of the year that still belong to the previous year's last week
        if(weekAfter < week && year == yearAfter){
            year = yearBefore;
        }
        return year+"-"+week;
    }

    public static int getDayOfWeek(String dateStr){
        LocalDate date = String2LocalDate(dateStr.split(" ")[0]);
        // In a Sunday-first week, Sunday is 1 and Saturday is 7, unlike DayOfWeek.getValue.
        WeekFields weekFields = WeekFields.of(DayOfWeek.SUNDAY,7);
        return date.get(weekFields.dayOfWeek());
    }

    public static String getQuarterType(String dateStr){
        LocalDate date = String2LocalDate(dateStr);
        int year = date.getYear();
        int month = date.getMonthValue();
        // Months 1 to 3, 4 to 6, 7 to 9 and 10 to 12 map to quarters 1 to 4. The label has a space
        // before the quarter number. The input must be a bare yyyy-MM-dd date.
        if (month < 4){
            return year+"年 1季度";
        }else if (month < 7){
            return year+"年 2季度";
        }else if (month < 10){
            return year+"年 3季度";
        }else{
            return year+"年 4季度";
        }
    }

    public static List<String> getTimeListByType(String begin,String end,Integer queryType){
        List<String> lists = null;
        // Codes run from 1 for years down to 7 for quarter hours. Any other code leaves the result
        // null, and a null queryType throws when the switch unboxes it. Code 1 reads only the text
        // before the first hyphen of each bound.
        switch (queryType){
            case 1:
                lists = getYearList(Integer.valueOf(begin.split("-")[0]), Integer.valueOf(end.split("-")[0]));
                break;
            case 2:
                lists = getQuarterList(begin, end);
                break;
            case 3:
                lists = getMonthList(begin, end);
                break;
            case 4:
                lists = getWeekList(begin, end);
                break;
            case 5:
                lists = getDateList(begin, end);
                break;
            case 6:
                lists = getHourList(begin, end);
                break;
            case 7:
                lists = get15minList(begin, end);
                break;
        }
        return lists;
    }

    public static String getXQWeek(String dateStr) {
        String[] weekDays = {"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
        DayOfWeek dayOfWeek = String2LocalDate(dateStr).getDayOfWeek();
        // Same 0 to 6 mapping as getWeek, but it parses a bare yyyy-MM-dd string and returns 星期
        // labels.
        int w = dayOfWeek.getValue() - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

}
