/*
 * Builds one old-style Kafka consumer connector and a fixed thread pool when the object
 * initialises. execute asks the connector for threadNum streams of the topic and hands each stream
 * to a ThorProbeProcessing task, together with its index and outputTopic.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.Executors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.KafkaConfig
import kafka.consumer.{Consumer, ConsumerConfig}
import org.apache.logging.log4j.LogManager

object ThorProbeConsumerAPI {
  private val logger = LogManager.getLogger(this.getClass)
  private val consumerProp = new ConsumerConfig(KafkaConfig.etlConsumerProps)
  private val consumer = Consumer.createJavaConsumerConnector(consumerProp)
  private val threadNum = Context.getString(GlobalKeys.ETL_CONSUMER_THREAD_NUM)
  private val executor = Executors.newFixedThreadPool(threadNum.toInt)
  def execute(topic : String,outputTopic :String): Unit ={
    logger.info("Begin execute etl consumer!")
    logger.info("topic : "+topic+" outputTopic : "+outputTopic)
    val topicCountMap = new java.util.HashMap[String, Integer]
    // The requested stream count is parsed from the same setting as the pool size, so every stream
    // gets its own thread.
    topicCountMap.put(topic, new Integer(threadNum))
    // The old high-level connector allows message streams to be created only once, so execute is
    // meant to be called once.
    val consumerMap = consumer.createMessageStreams(topicCountMap)
    val streams = consumerMap.get(topic)
    var threadInfo = 0
    try {
      // threadInfo advances with i, so the tasks get indexes 0 to n-1, each matching its stream.
      for (i <- 0 until streams.size()) {
        executor.execute(new ThorProbeProcessing(streams.get(threadInfo),threadInfo,outputTopic))
        threadInfo +=  1
      }
    }catch {
      // Failures while submitting tasks are only logged, and streams that were already started
      // keep running.
      case e:Exception => logger.info("GetData from kafka appear error!, {}",e)
    }
  }



}
