/*
 * Starts the old high-level Kafka consumer connector in group helios-etl and hands its streams for
 * one topic to a fixed thread pool, one LogProcessing task per stream. The object's fields run
 * once on first access, in order: the group id goes into KafkaConfig.etlConsumerProps before
 * ConsumerConfig is built from it, and the configured thread count sizes both the pool and the
 * stream request.
 */
package cn.zenrevo.turbo.forest.core

import java.util
import java.util.concurrent.Executors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager
import cn.zenrevo.turbo.forest.utils.KafkaConfig
import kafka.consumer.{Consumer, ConsumerConfig}

object HeliosETLConsumerOlderAPI {

  private val logger = LogManager.getLogger(this.getClass)
  KafkaConfig.etlConsumerProps.put("group.id", "helios-etl")
  private val consumerProp = new ConsumerConfig(KafkaConfig.etlConsumerProps)
  private val consumer = Consumer.createJavaConsumerConnector(consumerProp)
  private val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)
  private val executor = Executors.newFixedThreadPool(threadNum.toInt)

  def execute(topic: String, outputTopic: String): Unit = {

    logger.info("Begin execute etl consumer!")
    val topicCountMap = new util.HashMap[String, Integer]()
    // Asking for threadNum streams matches the pool size, so each stream can get its own thread.
    topicCountMap.put(topic, new Integer(threadNum))
    val consumerMap = consumer.createMessageStreams(topicCountMap)
    val streams = consumerMap.get(topic)
    var threadInfo = 0
    try {
      for (i <- 0 until streams.size()) {
        this.executor.execute(new LogProcessing(streams.get(threadInfo), threadInfo, outputTopic))
        threadInfo += 1
      }
    } catch {
      case e: Exception =>
        logger.info("GetData from kafka appear error!, {}", e)
    }
  }
}
