/*
 * Starts one consumer thread per Kafka stream for a configured topic, using the older high-level
 * consumer connector. The configured thread count sets both the number of streams requested and
 * the pool size. Each stream goes to its own Storage2DB task.
 */
package cn.zenrevo.turbo.forest.core

import java.util
import java.util.concurrent.Executors

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.KafkaConfig
import kafka.consumer.{Consumer, ConsumerConfig}
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

object DataStorageConsumerOlderAPI {

  private val logger = LogManager.getLogger(this.getClass)
  private val consumerProps = new ConsumerConfig(KafkaConfig.dataStorageConsumerProps)
  private val consumer = Consumer.createJavaConsumerConnector(consumerProps)

  private val topics = Context.getString(GlobalKeys.DS_CONSUMER_FOREST_TOPIC)
  private val threadNum = Context.getString(GlobalKeys.DS_CONSMER_THREAD_NUM)

  def dataStorage(): Unit ={

    val topicCountMap = new util.HashMap[String, Integer]()
    // The topic is the map key, so asking for threadNum streams yields that many; threadNum must
    // parse as an integer.
    topicCountMap.put(topics, new Integer(threadNum))
    val consumerMap = consumer.createMessageStreams(topicCountMap)
    val streams = consumerMap.get(topics)

    val executor = Executors.newFixedThreadPool(threadNum.toInt)

    var threadInfo = 0;
    for (i <- 0 until streams.size()){
      executor.execute(new Storage2DB(streams.get(threadInfo),threadInfo))
      threadInfo += 1
    }
  }

  val initJsonObj = new JSONObject()

}
