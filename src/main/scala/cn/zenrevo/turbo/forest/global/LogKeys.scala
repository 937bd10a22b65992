package cn.zenrevo.turbo.forest.global

/**
 * The JSON field names the processors read from a log.
 */
object LogKeys {

  val LOG_POST_LOGS = "logs"
  val LOG_BASEINFO = "baseInfo"
  val LOG_PARAMS = "params"
  val MD5 = "md5"

  val LOG_DATE = "date"
  val LOG_DAY = "day"
  val LOG_DATETIME = "datetime"
  val LOG_HOUR = "hour"

  val LOG_TYPE = "logType"
  val CONTENT_TYPE = "contentType"
  val EVENT = "event"
  val ACCESS_AREA = "accessArea"
  val ACCESS_LOCATION = "accessLocation"
}
