/*
 * Starts the configured number of NginxLogProcessorHelios consumers, each on its own thread of a
 * fixed pool of that same size, all reading inputTopic and tagging events with outputTopic.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.Executors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys

object NginxHeliosETLConsumerAPI {

  private val threadNum = Context.getString(GlobalKeys.NGINX_HELIOS_ETL_CONSUMER_THREAD_NUM)

  private val executor = Executors.newFixedThreadPool(threadNum.toInt)

  def execute(inputTopic: String, outputTopic: String): Unit = {

    println("input topic:" + inputTopic)
    println("output topic:" + outputTopic)
    println("threadNum:" + threadNum)
    for(i <- 0 until threadNum.toInt){
      executor.execute(new NginxLogProcessorHelios(inputTopic,outputTopic))
    }
  }

}
