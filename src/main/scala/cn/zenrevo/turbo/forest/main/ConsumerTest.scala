/*
 * Reads the thread count from configuration, asks the older Kafka high-level consumer for that
 * many streams on one topic, and hands each returned stream to its own LogProcessingTest task on a
 * fixed pool of the same size.
 */
package cn.zenrevo.turbo.forest.main

import java.util
import java.util.concurrent.Executors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.LogProcessingTest
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.KafkaConfig
import kafka.consumer.{Consumer, ConsumerConfig}

object  ConsumerTest{
  def main(args: Array[String]) {
    val consumerProp = new ConsumerConfig(KafkaConfig.etlConsumerProps)
    val consumer = Consumer.createJavaConsumerConnector(consumerProp)
    val topics = "medusa-processed-log"
    val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)
    val topicCountMap = new util.HashMap[String, Integer]()
    // The count arrives as a string; the Integer constructor parses it and throws
    // NumberFormatException on non-numeric text.
    topicCountMap.put(topics, new Integer(threadNum))
    val consumerMap = consumer.createMessageStreams(topicCountMap)
    val streams = consumerMap.get(topics)
    val executor = Executors.newFixedThreadPool(threadNum.toInt)
    var threadInfo = 0
    try {
      for (elem <- 0 until streams.size() ) {
        // threadInfo advances in step with elem, so the stream at index i goes to task i.
        executor.execute(new LogProcessingTest(streams.get(threadInfo), threadInfo))
        threadInfo += 1
      }
    } catch {
      case e: Exception =>
    }
  }
}
