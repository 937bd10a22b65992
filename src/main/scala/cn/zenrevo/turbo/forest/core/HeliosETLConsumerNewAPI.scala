/*
 * Submits one LogProcessorNew task per execute call to a shared fixed pool sized by the configured
 * ETL thread count; calls beyond that size wait in the pool's queue.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.{ExecutorService, Executors}

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

object HeliosETLConsumerNewAPI {

  private val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)
  private val logger = LogManager.getLogger(this.getClass)
  private val executor: ExecutorService = Executors.newFixedThreadPool(threadNum.toInt)

  def execute(topic:String, outputTopic:String): Unit ={
    executor.execute(new LogProcessorNew(topic, outputTopic))
  }

}
