package cn.zenrevo.turbo.forest.utils

import cn.zenrevo.turbo.forest.core.Event
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

object ExceptionUtil {
  private val logger = LogManager.getLogger(this.getClass)

  /**
   * Records the fault on the event and stops its chain. When throwable, the event is sent to
   * "<product>-<fault>" (e.g. medusa-logVerificationFault) instead of the output topic.
   */
  def dealException(event: Event, fault: String, processorName: String, faultInfo: String, throwable: Boolean = true): Unit = {
    logger.error(processorName + " failed: " + faultInfo)
    event.setHeader(GlobalKeys.PROCESS_FAULT, fault)
    event.setDoNextLink(false)
    if (throwable) {
      val product = EventHeadersUtil.getHeaderContent(event, "product")
      event.setHeader("topic", product.concat("-").concat(fault))
      Write2KafkaUtil.write2KafkaProducerNewProcessor.processException(event)
    }
  }
}
