/*
 * Submits threadNum MedusaPlayqosProcessingV2 runnables, each built with the same input and output
 * topics, to a fixed pool of threadNum threads. The pool is created when the object initializes,
 * and execute returns once all are submitted.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.Executors
import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

object MedusaPlayqosConsumerAPIV2 {
  private val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)
  private val logger = LogManager.getLogger(this.getClass)
  /**
   * A non-numeric thread count throws NumberFormatException here, at object initialization.
   */
  private val executor = Executors.newFixedThreadPool(threadNum.toInt)

  def execute(topic: String, outputTopic: String): Unit = {
    logger.info("------------------threadNum:"+threadNum)
    logger.info(s"------------------topic:$topic,outputTopic:$outputTopic")
    for (threadInfo <- 0 until threadNum.toInt) {
      executor.execute(new MedusaPlayqosProcessingV2(topic, outputTopic))
    }
  }
}
