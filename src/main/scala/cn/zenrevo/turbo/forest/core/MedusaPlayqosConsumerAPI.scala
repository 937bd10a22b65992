/*
 * Submits threadNum MedusaPlayqosProcessing runnables, each built with the same input and output
 * topics, to a fixed pool of threadNum threads created when the object initializes. execute
 * returns right after submitting them.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.Executors
import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

object MedusaPlayqosConsumerAPI {
  private val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)
  private val logger = LogManager.getLogger(this.getClass)
  private val executor = Executors.newFixedThreadPool(threadNum.toInt)

  def execute(topic: String, outputTopic: String): Unit = {
    logger.info("------------------threadNum:"+threadNum)
    logger.info(s"------------------topic:$topic,outputTopic:$outputTopic")
    // threadInfo is unused; the loop only counts submissions.
    for (threadInfo <- 0 until threadNum.toInt) {
      executor.execute(new MedusaPlayqosProcessing(topic, outputTopic))
    }
  }
}
