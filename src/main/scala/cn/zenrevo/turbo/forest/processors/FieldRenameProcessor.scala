/*
 * Renames fields in log records according to their type: in pageview records "from" becomes
 * "source", and in launcher records "accessArea" becomes "accessAera". process treats a GET body
 * as a single record. It treats a POST body as an array of records under the logs key and calls
 * filedRename on each record. A null body, or any exception, is passed to
 * ExceptionUtil.dealException.
 */
package cn.zenrevo.turbo.forest.processors

import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.global.{GlobalVariable, LogKeys}
import cn.zenrevo.turbo.forest.utils.{EventHeadersUtil, ExceptionUtil}
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

/**
  * 部分日志字段重命名
  * pageview: from -> source
  * launcher: accessArea -> accessAera
  */
class FieldRenameProcessor extends Processor {
  private val logger = LogManager.getLogger(this.getClass)

  override def init(): Unit = {}

  override def process(event: Event): Unit = {
    logger.info("Begin process fieldRename processor:{}", System.currentTimeMillis())
    val jsonObj = event.getBody
    val requestMethod = EventHeadersUtil.getHeaderContent(event, "method")
    if (jsonObj == null) {
      logger.error("The logs is null! ")
      ExceptionUtil.dealException(event, GlobalVariable.NULL_LOG, GlobalVariable.LOG_FIELDRENAME_PROCESSOR, GlobalVariable.NULL_LOG, false)
    } else {
      try {
        if (requestMethod == GlobalVariable.GET) {
          val logType = jsonObj.optString(LogKeys.LOG_TYPE)
          filedRename(logType, jsonObj)
        } else if (requestMethod == GlobalVariable.POST) {
          // getJSONArray throws when the array is missing, so such a body ends in the catch branch
          // instead of being skipped.
          val logsInfo = jsonObj.getJSONArray(LogKeys.LOG_POST_LOGS)
          if (logsInfo != null) {
            for (i <- 0 until logsInfo.length()) {
              val log = logsInfo.getJSONObject(i)
              val logType = log.optString(LogKeys.LOG_TYPE)
              //部分日志重命名处理
              filedRename(logType, log)
            }
          }
        }
      } catch {
        case e: Exception =>
          logger.error("The FieldRename Processor failed! The exception is {}", e)
          ExceptionUtil.dealException(event, GlobalVariable.LOG_FIELDRENAME_FAULT, GlobalVariable.LOG_FIELDRENAME_PROCESSOR, GlobalVariable.LOG_FIELDRENAME_FAULT)
      }
    }
  }

  override def destroy(): Unit = {}

  /**
   * Only the two types matched here change anything. Any other type leaves the record untouched,
   * including the empty string optString returns when the type key is absent.
   */
  def filedRename(logType: String, jsonObj: JSONObject) = {
    logType match {
      case "pageview" =>
        if (jsonObj.has("from")) {
          changeFiledName(jsonObj, "from", "source")
        }
      case "launcher" =>
        if(jsonObj.has("accessArea")){
          changeFiledName(jsonObj, "accessArea", "accessAera")
        }
      case _ =>
    }
  }

  /**
   * The value is read with optString, so it is written back as a string: a number 12 under source
   * ends up as "12" under target. The put runs before the remove, so the value is copied before
   * its key goes, and an existing target key is overwritten.
   */
  def changeFiledName(jsonObj: JSONObject, source: String, target: String) = {
    val value = jsonObj.optString(source)
    jsonObj.put(target, value)
    jsonObj.remove(source)
  }
}
