/*
 * Submits threadNum NginxLogProcessorMedusa workers, each with its own Kafka consumer, to a fixed
 * pool of the same size.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.Executors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

object NginxMedusaETLConsumerAPI {
  /**
   * Parsed with toInt when the object is initialised, so a non-numeric setting fails the first
   * access.
   */
  private val threadNum = Context.getString(GlobalKeys.NGINX_MEDUSA_ETL_CONSUMER_THREAD_NUM)
  private val logger = LogManager.getLogger(this.getClass)
  private val executor = Executors.newFixedThreadPool(threadNum.toInt)

  def execute(topic : String, outputTopic :String): Unit = {
    logger.info("topic:" +topic)
    println(s"${threadNum},input topic :${topic},outputTopic topic:${outputTopic}")
    // Each worker keeps its pool thread until shutdown, so workers from a second execute call
    // would only queue.
    for (i <- 0 until threadNum.toInt){
      executor.execute(new NginxLogProcessorMedusa(topic,outputTopic))
    }
  }
}
