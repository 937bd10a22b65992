/*
 * Fills a fixed pool with identical LogProcessorNew2 tasks for one input and output topic pair,
 * one task per configured ETL thread.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.{ExecutorService, Executors}

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys

object HeliosETLConsumerNewAPI2 {

  private val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)
  private val executor: ExecutorService = Executors.newFixedThreadPool(threadNum.toInt)

  def execute(inputTopic:String, outputTopic:String): Unit ={
    println("input topic:"+inputTopic)
    println("output topic:"+outputTopic)
    println("threadNum:"+threadNum)
    // For example, a thread count of 4 submits four tasks and occupies every pool thread.
    for(i<- 0 until(threadNum.toInt)){
      executor.execute(new LogProcessorNew2(inputTopic, outputTopic))
    }
  }

}
