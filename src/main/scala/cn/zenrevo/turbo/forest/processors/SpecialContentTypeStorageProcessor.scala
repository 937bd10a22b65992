/*
 * Sends events that carry "mv" content to Kafka through the processSpecialLog method of the shared
 * Write2KafkaUtil.write2KafkaProducerProcessor. For GET the body's own contentType decides; for
 * POST the logs array is scanned for any entry with contentType "mv". This processor only decides
 * whether to call and passes the whole event along, so the callee reads the body again. Failures
 * are sent to ExceptionUtil.dealException with the special-content storage codes.
 */
package cn.zenrevo.turbo.forest.processors

import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.global.GlobalVariable
import cn.zenrevo.turbo.forest.utils.{EventHeadersUtil, ExceptionUtil, Write2KafkaUtil}
import org.apache.logging.log4j.LogManager

class SpecialContentTypeStorageProcessor extends Processor {
  private val logger = LogManager.getLogger(this.getClass)

  override def init(): Unit = {

  }

  override def process(event: Event): Unit = {

    val jsonObj = event.getBody
    val requestMethod = EventHeadersUtil.getHeaderContent(event, "method")

    if (jsonObj != null) {
      try {
        if (requestMethod == GlobalVariable.GET) {
          val contentType = jsonObj.optString("contentType")
          // The match is exact: "MV" or "mv2" does not count.
          if (contentType == "mv") {
            val processor = Write2KafkaUtil.write2KafkaProducerProcessor
            processor.processSpecialLog(event, "mv")
          }
        } else if (requestMethod == GlobalVariable.POST) {
          val logsInfo = jsonObj.optJSONArray("logs")
          //获取logs数组
          val iter = if (logsInfo == null) -1 else logsInfo.length() - 1
          // processSpecialLog sends every mv entry of logs, so it runs once when there is any.
          if ((0 to iter).exists(j => logsInfo.getJSONObject(j).optString("contentType") == "mv")) {
            val processor = Write2KafkaUtil.write2KafkaProducerProcessor
            processor.processSpecialLog(event, "mv")
          }
        }
      } catch {
        case e: Exception =>
          logger.error("{}", e)
          ExceptionUtil.dealException(event, GlobalVariable.LOG_SPECIAL_CONTENT_STORAGE_FAULT, GlobalVariable.LOG_SPECIAL_CONTENT_STORAGE_PROCESSOR, GlobalVariable.LOG_SPECIAL_CONTENT_STORAGE_FAULT)
      }
    } else {
      logger.error("The logs is null! ")
      // A null body is reported with the null-log code and false as the last argument.
      ExceptionUtil.dealException(event, GlobalVariable.NULL_LOG, GlobalVariable.LOG_SPECIAL_CONTENT_STORAGE_PROCESSOR, GlobalVariable.NULL_LOG, false)
    }
  }

  override def destroy(): Unit = {

  }
}
