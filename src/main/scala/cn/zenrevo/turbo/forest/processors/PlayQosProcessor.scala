/*
 * Tags log entries whose "jsonlog" text contains "playqos" by adding logType "playqos", changing
 * the event body in place. For POST every object in the logs array is checked; for GET the body
 * itself is checked. Any failure passes the event to ExceptionUtil.dealException with the playQos
 * processor codes, and a missing body is reported with the null-log code.
 */
package cn.zenrevo.turbo.forest.processors

import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.global.{GlobalVariable, LogKeys}
import cn.zenrevo.turbo.forest.utils.{EventHeadersUtil, ExceptionUtil}
import org.apache.logging.log4j.LogManager

class PlayQosProcessor extends Processor {
  private val logger = LogManager.getLogger(this.getClass)

  override def init(): Unit = {

  }

  override def process(event: Event): Unit = {
    logger.info("===========Initialize the playQos processor========")
    val jsonObj = event.getBody
    val requestMethod = EventHeadersUtil.getHeaderContent(event, "method")


    if (jsonObj != null) {
      try {
        if (requestMethod == GlobalVariable.POST) {
          val logsInfo = jsonObj.optJSONArray(LogKeys.LOG_POST_LOGS)
          //获取logs数组
          val iter = logsInfo.length()-1
          for (j <- 0 to iter) {
            // A non-object entry makes getJSONObject throw, which ends the loop; entries before it
            // keep the tag already added.
            val log = logsInfo.getJSONObject(j)
            if (log.has("jsonlog") && log.optString("jsonlog").contains("playqos")) {
              log.put("logType", "playqos")
            }
          }
        } else if (requestMethod == GlobalVariable.GET) {
          val keys = jsonObj.keySet()
          // In a GET the body is one log, so its own keys are checked instead of an array.
          if (keys.contains("jsonlog") && jsonObj.optString("jsonlog").contains("playqos")) {
            jsonObj.put("logType", "playqos")
          }
        }
      } catch {
        case e: Exception =>
          logger.error("{}", e)
          // Reported as a decoder fault under the playQos processor.
          ExceptionUtil.dealException(event, GlobalVariable.LOG_DECODER_FAULT, GlobalVariable.LOG_PLAYQOS_PROCESSOR, GlobalVariable.LOG_DECODER_FAULT)
      }
    } else {
      logger.error("The logs is null! ")
      ExceptionUtil.dealException(event, GlobalVariable.NULL_LOG, GlobalVariable.LOG_PLAYQOS_PROCESSOR, GlobalVariable.NULL_LOG, false)
    }
  }

  override def destroy(): Unit = {

  }
}
