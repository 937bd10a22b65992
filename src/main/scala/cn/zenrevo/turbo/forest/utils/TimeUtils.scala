package cn.zenrevo.turbo.forest.utils

import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

/**
 * Desc: 时间工具类,用于解析日志中的时间字段
 */

/**
 * eventTime格式为yyyy-MM-dd-HH
 */
object TimeUtils {

  private val eventTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH")

  private val dateFormat = new SimpleDateFormat("yyyyMMdd")

  private val dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:MM:SS")

  private val stringTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss")

  /**
   * 获取日志中所有的时间字段
   * 获取顺序依次为happenTime,uploadTime,系统时间
   *
   * @param log
   * @return
   */
  def getAllTime(log: JSONObject): Array[String] = {
    val happenTime = log.optLong("happenTime")
    // optLong yields 0 when happenTime is missing or not numeric, so 0 means fall back to
    // uploadTime.
    if (happenTime != 0) {
      //获取happenTime并且解析成功
      getTimeFromTimeStamp(happenTime, false)
    } else {
      //获取uploadTime
      val uploadTime = log.optString("uploadTime")
      // Only a 14-character value (yyyyMMddHHmmss) is used; any other length falls back to the
      // current time.
      if (uploadTime != "" && uploadTime.length == 14) {
        getTimeFromTimeStr(uploadTime)
      } else {
        //直接获取系统当前时间
        val current = System.currentTimeMillis()
        getTimeFromTimeStamp(current)
      }
    }
  }

  def getAllTimeForGET(log: JSONObject): Array[String] = {
    val uploadTime = log.optString("uploadTime")
    if (uploadTime != "" && uploadTime.length == 14) {
      getTimeFromTimeStr(uploadTime)
    } else {
      //直接获取系统当前时间
      val current = System.currentTimeMillis()
      getTimeFromTimeStamp(current)
    }
  }

  /**
   * @param timeStamp 时间戳
   * @return 返回长度为3的数组
   *         ①   eventTime : yyyy-MM-dd-HH
   *         ②   eventDate : yyyy-MM-dd
   *         ③   eventHour : HH
   */
  def getTimeFromTimeStamp(timeStamp: Long, isValid: Boolean = true): Array[String] = {
    val currentTimeStamp = System.currentTimeMillis()
    val ts = {
      if (isValid) {
        timeStamp
      } else {
        // 2 * 24 * 3600 * 1000L = 172,800,000 ms, i.e. two days.
        if ((currentTimeStamp - timeStamp < 0) || (currentTimeStamp - timeStamp > 2 * 24 * 3600 * 1000L)) currentTimeStamp else timeStamp
      }
    }

    val date = new Date(ts)
    val eventTime = eventTimeFormat.format(date)
    // With eventTime "2017-03-24-18", substring(0, 10) gives "2017-03-24" and substring(11) gives
    // "18".
    val eventDate = eventTime.substring(0, 10)
    val eventHour = eventTime.substring(11)
    Array(eventTime, eventDate, eventHour)
  }

  /**
   * @param timeStr 形式为yyyyMMddHHmmss
   * @return 返回长度为3的数组
   *         ①   eventTime : yyyy-MM-dd-HH
   *         ②   eventDate : yyyy-MM-dd
   *         ③   eventHour : HH
   */
  def getTimeFromTimeStr(timeStr: String): Array[String] = {
    // Needs at least 10 characters; callers check for a length of 14.
    val year = timeStr.substring(0, 4)
    val month = timeStr.substring(4, 6)
    val day = timeStr.substring(6, 8)
    val hour = timeStr.substring(8, 10)
    val currentDate = new Date
    val currentDateInt = dateFormat.format(currentDate).toInt
    // toInt throws NumberFormatException if the date part is not all digits.
    val uploadDayInt = (year + month + day).toInt
    // Accepts an upload day from two days ago to today, counted in calendar days so that it holds
    // across a month's end. For example, today 20170301 accepts 20170227 to 20170301.
    val daysAgo = Math.round((dateFormat.parse(currentDateInt.toString).getTime -
      dateFormat.parse(uploadDayInt.toString).getTime) / (24 * 3600 * 1000.0))
    if (daysAgo >= 0 && daysAgo <= 2) {
      val eventTime = year + "-" + month + "-" + day + "-" + hour
      val eventDate = year + "-" + month + "-" + day
      Array(eventTime, eventDate, hour)
    }
    else {
      getTimeFromTimeStamp(currentDate.getTime)
    }
  }

  /**
   * @param str 形式为yyyyMMddHHmmss
   * @return 返回毫秒时间戳
   */
  def getTimestamp(str: String): Long = {
    str match {
      // An empty string yields the current time instead of a parse error.
      case "" => new Timestamp(System.currentTimeMillis()).getTime
      case _ => {
        val sdf: SimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss")
        sdf.parse(str).getTime
      }
    }
  }

  /**
   * @param time 形式为yyyyMMddHHmmss
   * @return 返回长度为3的Array[Any]
   *         ①   Timestamp
   *         ②   datetime : yyyy-MM-dd HH:mm:ss
   *         ③   day : yyyy-MM-dd
   */
  def getFormatTime(time: String): Array[Any] = {
    val sdf: SimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss")
    val sdf1: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val sdf2: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd")
    val dt = sdf.parse(time)
    Array(dt.getTime, sdf1.format(dt), sdf2.format(dt))
  }


  /**
   * @param time 形式为yyyyMMddHHmmss
   * @return 返回长度为3的Array[Any]
   *         ①   logTimestamp 毫秒时间戳
   *         ②   datetime : yyyy-MM-dd HH:mm:00
   *         ③   day : yyyy-MM-dd
   */
  def getDateMinute(time: String): Array[Any] = {
    val sdf: SimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss")
    // The literal "00" drops the seconds, so "2017-03-24 18:52:19" becomes "2017-03-24 18:52:00".
    val sdf1: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00")
    val sdf2: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd")


    val dt = sdf.parse(time)
    Array(dt.getTime, sdf1.format(dt), sdf2.format(dt))
  }

  /**
   * @param time 形式为yyyy-MM-dd HH:mm:ss
   * @return 返回长度为3的Array[Any]
   *         ①   logTimestamp 毫秒时间戳
   *         ②   datetime : yyyy-MM-dd HH:mm:00
   *         ③   day : yyyy-MM-dd
   */
  def datetime2DateMinuteAndLogTimestamp(time: String): Array[Any] = {
    val sdf: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val sdf1: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00")
    val sdf2: SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd")
    val dt = sdf.parse(time)
    Array(dt.getTime, sdf1.format(dt), sdf2.format(dt))
  }

  def main(args: Array[String]) {
    val jsObj = new JSONObject("{'playCode':200}")
    println(jsObj)
    val playCode = jsObj.get("playCode")
    println(playCode.equals(200))

    val datetimea = "2017-03-24 18:52:19"
    val Array(logTimestamp, datetime, day) = datetime2DateMinuteAndLogTimestamp(datetimea)

    println(datetime)
    println(logTimestamp)

  }

}
