/*
 * Sends each event body to a Kafka topic named by the body's own "topic" field, which is removed
 * before the body is serialized. init builds one KafkaProducer from
 * KafkaConfig.thorProbewrite2KafkaProps, and every send reuses it. destroy closes it and sets it
 * to null, and sendData2Kafka builds a new one from the stored properties when needed.
 * processException instead takes the topic from the event headers, sends the body unchanged and
 * only logs failures.
 */
package cn.zenrevo.turbo.forest.processors

import java.util.Properties

import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.utils.{EventHeadersUtil, KafkaConfig}
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.logging.log4j.LogManager

/**
  * 配置拆分功能，log发送到kafka指定的topic中
  */
class ThorProbeWrite2KafkaProducerProcessor2 extends Processor {
  private val logger = LogManager.getLogger(this.getClass)
  private var kafkaProps: Properties = _
  private var kafkaProducer: KafkaProducer[String, String] = _

  /**
    * 初始化kafkaProps,kafkaProducer 参数
    */
  override def init(): Unit = {
    kafkaProps = KafkaConfig.thorProbewrite2KafkaProps
    kafkaProducer = new KafkaProducer[String, String](kafkaProps)
  }

  /**
    * 从body中取出topic字段并移除，其余内容发送到该topic
    */
  override def process(event: Event): Unit = {
    val jsonObject = event.getBody
    // The topic must be read before remove and the removal done before toString, so the sent JSON
    // no longer carries the field.
    val topic = jsonObject.getString("topic")
    jsonObject.remove("topic")
    val info = jsonObject.toString
    // process has no catch, so a failure here goes to the caller.
    sendData2Kafka(info, topic)
  }

  def processException(event: Event): Unit = {
    try {
      val info = event.getBody.toString
      val topic = EventHeadersUtil.getHeaderContent(event, "topic")
      sendData2Kafka(info, topic)
    } catch {
      case e: Exception => logger.error("Sending the exception log to kafka is failed! {}", e)
    }
  }

  override def destroy(): Unit = {
    // sendData2Kafka builds a new producer if the processor is used again
    if (kafkaProducer != null) kafkaProducer.close()
    kafkaProducer = null
  }

  def sendData2Kafka(info: String, topic: String): Unit = {
    //partition根据当前时间
    val key = System.currentTimeMillis().toString
    val data = new ProducerRecord[String, String](topic, key, info)
    //kafkaProducer为null时重新创建
    if (kafkaProducer == null) {
      kafkaProducer = new KafkaProducer[String, String](kafkaProps)
    }
    // send only queues the record and its Future is not awaited, so delivery errors do not reach
    // the callers' catch blocks.
    kafkaProducer.send(data)
  }

}
