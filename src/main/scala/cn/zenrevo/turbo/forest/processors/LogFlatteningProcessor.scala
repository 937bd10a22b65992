/*
 * Enriches an event's JSON body in place so each record carries its shared fields at top level.
 * For a POST, every element of the post-logs array receives the batch md5, one random logId shared
 * by the batch, the other top-level fields, the flattened baseInfo fields, parsed event-time
 * parts, hour and minute buckets of the receive datetime, flattened params, the resolved client IP
 * and the method. For a GET, the body itself receives the time parts, buckets and IP. A null body,
 * or any exception while enriching, goes to ExceptionUtil.dealException with this processor's
 * codes.
 */
package cn.zenrevo.turbo.forest.processors

import java.io.{StringWriter, PrintWriter}

import cn.zenrevo.turbo.forest.core.{Processor, Event}
import cn.zenrevo.turbo.forest.global.{LogKeys, GlobalVariable}
import org.apache.logging.log4j.LogManager

import cn.zenrevo.turbo.forest.utils.{ExceptionUtil, EventHeadersUtil, TimeUtils}
import org.json.{JSONArray, JSONObject}

import scala.language.postfixOps
import collection.JavaConversions._

class LogFlatteningProcessor extends Processor {

  private val logger = LogManager.getLogger(getClass)

  override def init(): Unit = {
    logger.info("===========Initialize the logflatting processor========")
  }

  override def process(event: Event): Unit = {
    logger.info("Begin process log flatten processor:{}", System.currentTimeMillis())
    val jsonObj = event.getBody
    // optString yields an empty string for a missing key, so these two are null only when the body
    // itself is null.
    val forwardedIp: String = if (jsonObj == null) null else jsonObj.optString("forwardedIp")
    val remoteIp: String = if (jsonObj == null) null else jsonObj.optString("remoteIp")
    // Any method other than the POST or GET constant falls through both branches below and leaves
    // the body untouched.
    val requestMethod = EventHeadersUtil.getHeaderContent(event, "method")

    //如果body为空，将流程直接导向下游
    if (jsonObj == null) {
      logger.error("The logs is null! ")
      ExceptionUtil.dealException(event, GlobalVariable.NULL_LOG,GlobalVariable.LOG_FLATTEN_PROCESSOR, GlobalVariable.NULL_LOG, throwable = false)
    } else {
      try {
        //日志收到的时间
        val datetime: String = jsonObj.optString(LogKeys.LOG_DATETIME)

        //处理post请求
        if (requestMethod == GlobalVariable.POST) {
          //获取公共信息和独有信息模块,和其中所有的key
          val logsInfo: JSONArray = jsonObj.optJSONArray(LogKeys.LOG_POST_LOGS)
          val baseInfo: JSONObject = jsonObj.optJSONObject(LogKeys.LOG_BASEINFO)
          val md5Info: String = jsonObj.optString(LogKeys.MD5)
          

          // Removed from the shared baseInfo before its keys are read, so happenTime never reaches
          // the flattened logs; a missing baseInfo makes this line throw into the catch.
          baseInfo.remove("happenTime")
          val baseInfoKeys = baseInfo.keySet()
          // Every top-level field except the two nested blocks is copied into each log; baseInfo
          // is put afterwards and wins on a key clash, and flattened params then override both.
          val keys = jsonObj.keySet() - LogKeys.LOG_BASEINFO - LogKeys.LOG_POST_LOGS toList

          //生成logId
          val uuid = java.util.UUID.randomUUID.toString

          //循环取出每一个log原子日志，和公共日志合并
          val len = logsInfo.length()
          // A missing post-logs array leaves logsInfo null, so the length call above already
          // throws into the catch.
          for (i <- 0 until len) {
            val log: JSONObject = logsInfo.getJSONObject(i)

            //对数据增加md5字段,logId字段,原生日志补字段
            log.put("md5",md5Info)
            // The uuid is generated once before the loop, so every log from one request shares the
            // same logId.
            log.put("logId", uuid)

            keys.foreach(key => {
              log.put(key, jsonObj.opt(key))
            })

            //将baseInfo的字段扁平化之后加入进去
            baseInfoKeys.foreach(key => {
              log.put(key, baseInfo.get(key))
            })

            //eventTime解析
            val Array(eventTime, eventDate, eventHour) = TimeUtils.getAllTime(log)
            // getAllTime must return exactly three values, otherwise the pattern above throws a
            // MatchError that the catch handles.
            log.put("eventTime", eventTime)
            log.put("eventDate", eventDate)
            log.put("eventHour", eventHour)

            // For a datetime shaped yyyy-MM-dd HH:mm:ss, the first 14 characters run to the colon
            // after the hour, giving yyyy-MM-dd HH:00:00, and 17 characters keep the minute,
            // giving yyyy-MM-dd HH:mm:00; a shorter or missing datetime makes substring throw.
            val dateHour = datetime.substring(0, 14).concat("00:00")
            val dateMinute = datetime.substring(0, 17).concat("00")
            log.put("dateMinute", dateMinute)
            log.put("dateHour", dateHour)

            //用于处理log中存在params的情况,将params打平写入log中并移除log中的params字段
            if (log.has("params")) {
              // An object-valued params has its keys copied as they are; any other value is read
              // as text such as a=1, b=2 and split on commas, then on equals signs.
              log.opt(LogKeys.LOG_PARAMS) match {
                case jsonObject: JSONObject =>
                  val paramsInfo: JSONObject = log.optJSONObject(LogKeys.LOG_PARAMS)
                  if (paramsInfo != null) {
                    for (i <- paramsInfo.keys()) {
                      log.put(i, paramsInfo.get(i))
                    }
                  }
                case _ =>
                  var paramsInfo = log.optString(LogKeys.LOG_PARAMS)
                  if (paramsInfo.contains("=")) {
                    val parmasSplit = paramsInfo.split(",")
                    if (parmasSplit.length >= 1) {
                      for (i <- 0 until parmasSplit.length) {
                        val parameterInfo = parmasSplit(i).trim
                        if (parameterInfo.contains("=")) {
                          val parameterSplit = parameterInfo.split("=")
                          // Only clean pairs survive: k=v is kept, while k= (split drops the
                          // trailing empty part) and k=a=b are skipped.
                          if(parameterSplit.length == 2){
                            log.put(parameterSplit(0), parameterSplit(1))
                          }
                        }
                      }
                    }
                  }
              }
              // Removed whatever its form, so a params string with no equals sign is simply
              // dropped.
              log.remove("params")
            }

            //进行IP和请求方式的补齐
            val ip = getIPInfo(forwardedIp,remoteIp)
            log.put("realIP",ip)
            log.put("method",requestMethod)
          }
        }
        //处理get请求
        else if (requestMethod == GlobalVariable.GET) {
          // A GET body is a single record, so it is enriched directly and gets no md5, logId or
          // method fields here.
          val ip = getIPInfo(forwardedIp,remoteIp)
          val Array(eventTime, eventDate, eventHour) = TimeUtils.getAllTimeForGET(jsonObj)
          //添加一个eventDate字段
          jsonObj.put("eventDate", eventDate)
          jsonObj.put("eventHour", eventHour)
          jsonObj.put("eventTime", eventTime)
          val dateHour = datetime.substring(0, 14).concat("00:00")
          val dateMinute = datetime.substring(0, 17).concat("00")
          jsonObj.put("dateMinute", dateMinute)
          jsonObj.put("dateHour", dateHour)
          jsonObj.put("realIP",ip)
        }
      }catch {
        // Logs enriched before the failure stay modified; the body and its nested blocks are
        // logged before the event is routed as a flatten fault.
        case e: Exception =>
          logger.error("The LogFlatten Processor failed! The exception is {}",e)
          val sw = new StringWriter
          val pw = new PrintWriter(sw)
          e.printStackTrace(pw)
          logger.error("The LogFlatten Processor failed2! The exception is {}",sw.toString)
          logger.error("==============The getJSONArray info is,{}",jsonObj.optJSONArray(LogKeys.LOG_POST_LOGS))
          logger.error("==============The getBaseInfo info is,{}",jsonObj.optJSONObject(LogKeys.LOG_BASEINFO))
          logger.error("==============The logs info is,{}",jsonObj)
          ExceptionUtil.dealException(event, GlobalVariable.LOG_FLATTEN_FAULT, GlobalVariable.LOG_FLATTEN_PROCESSOR, GlobalVariable.LOG_FLATTEN_FAULT)
      }
    }
  }

  override def destroy(): Unit = {

  }
  /**
   * 解析处理得到最终需要的ip信息
   */
  def getIPInfo(forwardedIp:String,remoteIp:String): String = {
    // A non-empty forwardedIp wins over remoteIp, and its first comma-separated entry is taken
    // untrimmed: a, b gives a.
    var ip = ""
    if (forwardedIp != null && forwardedIp != "") {
      if (forwardedIp.contains(",")) {
        try {
          // A value made only of commas splits to an empty array, so indexing throws, is caught
          // below, and the empty string is returned.
          ip = forwardedIp.split(",")(0)
        } catch {
          case e: Exception =>
            logger.error("Get IP appear error, {}", e)
        }
      } else {
        ip = forwardedIp
      }
    } else {
      ip = remoteIp
    }
    ip
  }
}
