/*
 * Starts a fixed thread pool sized by the configured consumer thread count and submits one
 * ThorProbeProcessing2 per thread, all reading the same topic.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.Executors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

object ThorProbeConsumerAPI2 {

  private val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)

  private val logger = LogManager.getLogger(ThorProbeConsumerAPI2.getClass)

  /**
   * A non-numeric thread count makes toInt throw when this object first initializes.
   */
  private val executor = Executors.newFixedThreadPool(threadNum.toInt)

  // starts one consumer task per configured thread
  def execute(topic: String, outputTopic: String) = {
    logger.info("topic:" + topic)
    println(threadNum)
    for (i <- 0 until threadNum.toInt) {
      executor.execute(new ThorProbeProcessing2(topic, outputTopic))
    }
  }

}
