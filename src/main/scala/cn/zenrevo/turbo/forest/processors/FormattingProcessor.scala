/*
 * Converts configured fields of log records to long values. init must run first, because it fills
 * longTypeKeyArr from the configured key list; until then no field is converted. process treats a
 * GET body as a single record and a POST body as an array of records under the logs key, running
 * formatting on each. A null body, or any exception, goes to ExceptionUtil.dealException.
 */
package cn.zenrevo.turbo.forest.processors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.global.{GlobalKeys, GlobalVariable, LogKeys}
import cn.zenrevo.turbo.forest.utils.{EventHeadersUtil, ExceptionUtil, StringParser}
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

import scala.collection.mutable

/**
  * 日志格式化：指定字段的值转为Long类型
  */
class FormattingProcessor extends Processor {
  private val logger = LogManager.getLogger(this.getClass)

  //Long类型的整数
  private var longTypeKeyArr:Array[String]=new mutable.ArrayBuffer[String]().toArray

  /**
   * Matches only keys made wholly of word characters (letters, digits, underscore), so formatting
   * skips a key such as "a-b".
   */
  private val regexWord = "^\\w+$".r

  override def init(): Unit = {
    logger.info("============Begin initialize the formatting processor=============")
    // Replaces the empty array set at construction with the configured key names.
    longTypeKeyArr=StringParser.splitString(Context.getString(GlobalKeys.FORMATTING_PROCESSOR_LONGTYPE_KEY))
  }

  override def process(event: Event): Unit = {
    logger.info("Begin process formatting processor:{}", System.currentTimeMillis())
    val jsonObj = event.getBody
    val requestMethod = EventHeadersUtil.getHeaderContent(event, "method")
    if (jsonObj == null) {
      logger.error("The logs is null! ")
      ExceptionUtil.dealException(event, GlobalVariable.NULL_LOG, GlobalVariable.LOG_FORMAT_PROCESSOR, GlobalVariable.NULL_LOG,false)
    } else {
      try {
        if (requestMethod == GlobalVariable.GET) {
          formatting(jsonObj)
        } else if (requestMethod == GlobalVariable.POST) {
          // optJSONArray returns null when the key is missing, and the length call then throws
          // into the catch branch.
          val logs = jsonObj.optJSONArray(LogKeys.LOG_POST_LOGS)
          for (i <- 0 until logs.length()) {
            val log = logs.optJSONObject(i)
            formatting(log)
          }
        }
      } catch {
        case e: Exception =>
          logger.error("The Formatting Processor failed! The exception is {}", e)
          ExceptionUtil.dealException(event, GlobalVariable.LOG_FORMAT_FAULT, GlobalVariable.LOG_FORMAT_PROCESSOR, GlobalVariable.LOG_FORMAT_FAULT)
      }
    }
  }

  override def destroy(): Unit = {}

  def formatting(jsonObj: JSONObject) = {
    val keys = jsonObj.keys()
    while (keys.hasNext) {
      val key = keys.next().toString //获取key
      regexWord.findFirstIn(key) match {
        case Some(k) =>
          // Because the regex matches the whole key, k equals key, so each put replaces a value in
          // place. The key set keeps its size, which lets the loop go on over the same iterator.
          if (longTypeKeyArr.contains(k)) {
            // optLong reads numbers and numeric strings, so "1500" becomes 1500L; a value that
            // cannot be read as a number becomes 0.
            val v = jsonObj.optLong(key) //获取value
            jsonObj.put(k, v)
          } else {
            // Word keys that are not configured as long keys are written back with their value
            // unchanged.
            val v = jsonObj.opt(key) //获取value
            jsonObj.put(k, v)
          }
        case None =>
      }
    }
  }
}
