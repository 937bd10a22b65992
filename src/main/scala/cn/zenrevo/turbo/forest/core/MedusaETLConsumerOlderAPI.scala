/*
 * Uses the older high-level Kafka consumer connector to request threadNum streams for one topic.
 * Each stream it returns is handed to a LogProcessing runnable on a fixed pool of the same size.
 * The connector, its config and the pool are all created once, when the object initializes.
 * execute only starts the workers and returns without waiting for them.
 */
package cn.zenrevo.turbo.forest.core

import java.util
import java.util.concurrent.Executors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.KafkaConfig
import kafka.consumer.ConsumerConfig
import kafka.javaapi.consumer.ConsumerConnector
import kafka.consumer.Consumer
import org.apache.logging.log4j.LogManager

/**
  * Function: 启动老版本API的medusa ETL Consumer
  */
object MedusaETLConsumerOlderAPI {
  private val logger = LogManager.getLogger(this.getClass)
  private val consumerProp = new ConsumerConfig(KafkaConfig.etlConsumerProps)
  private val consumer: ConsumerConnector = Consumer.createJavaConsumerConnector(consumerProp)
  private val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)
  private val executor = Executors.newFixedThreadPool(threadNum.toInt)

  def execute(topic: String, outputTopic: String): Unit = {
    logger.info("Begin execute etl consumer!")
    val topicCountMap = new util.HashMap[String, Integer]()
    // Asks for threadNum streams on the topic; for example "4" yields four streams and so four
    // runnables.
    topicCountMap.put(topic, new Integer(threadNum))
    val consumerMap = consumer.createMessageStreams(topicCountMap)
    val streams = consumerMap.get(topic)
    // Indexes the streams list and also serves as the worker's number; it advances with i, so the
    // two always match.
    var threadInfo = 0
    try {
      for (i <- 0 until streams.size()) {
        executor.execute(new LogProcessing(streams.get(threadInfo), threadInfo, outputTopic))
        threadInfo += 1
      }
    } catch {
      // Logged and swallowed; workers submitted before the failure keep running.
      case e: Exception => {
        logger.info("GetData from kafka appear error!, {}", e)
      }
    }
  }

}
