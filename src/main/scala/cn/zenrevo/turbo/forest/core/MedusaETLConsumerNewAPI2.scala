/*
 * Starts threadNum LogProcessorMedusa runnables, each built with the same input and output topics,
 * on a fixed pool of the same size, so each thread gets one runnable.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.Executors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

/**
  * Function: 新版本API的medusa ETL consumer
  */
object MedusaETLConsumerNewAPI2 {
  private val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)
  private val logger = LogManager.getLogger(this.getClass)
  /**
   * Created when the object initializes; a non-numeric thread count throws NumberFormatException
   * there.
   */
  private val executor = Executors.newFixedThreadPool(threadNum.toInt)

  def execute(topic: String, outputTopic: String): Unit = {
    logger.info("topic:" + topic)
    println(threadNum)
    for (threadInfo <- 0 until threadNum.toInt) {
      executor.execute(new LogProcessorMedusa(topic, outputTopic))
    }
  }
}
