/*
 * Publishes event bodies to Kafka as JSON strings. process takes the target topic from the body's
 * topic field and strips it from the payload, while processException sends the body unchanged to
 * the topic named in the event header. init builds the producer from KafkaConfig, destroy closes
 * it, and sendData2Kafka rebuilds it when it is gone.
 */
package cn.zenrevo.turbo.forest.processors

import java.util.Properties

import cn.zenrevo.turbo.forest.core.{Processor, Event}
import cn.zenrevo.turbo.forest.utils.{KafkaConfig, EventHeadersUtil}
import org.apache.logging.log4j.LogManager
import org.apache.kafka.clients.producer.{ProducerRecord, KafkaProducer}

class  MedusaPlayqosWrite2KafkaProducerProcessor extends Processor{

  private val logger = LogManager.getLogger(getClass)
  private var kafkaProps:Properties = null
  private var kafkaProducer:KafkaProducer[String, String] = null

  override def init() : Unit = {
    kafkaProps = KafkaConfig.medusaPlayqoswrite2KafkaProps
    kafkaProducer = new KafkaProducer[String, String](kafkaProps)
  }

  override def process(event: Event) {
    val jsonObject = event.getBody
    // getString throws when topic is absent, and process does not catch it.
    val topic = jsonObject.getString("topic")
    jsonObject.remove("topic")
    val info = jsonObject.toString()
    logger.info(s"---------------in write to kafka,topic:$topic,info:$info")
    sendData2Kafka(info,topic)
  }


  def processException(event:Event): Unit ={
    try {
      val info = event.getBody.toString
      val topic = EventHeadersUtil.getHeaderContent(event,"topic")
      sendData2Kafka(info,topic)
    } catch{
      case e: Exception => logger.error("Sending the exception log to kafka is failed! {}", e)
    }
  }

  override def destroy() {
    // sendData2Kafka builds a new producer if the processor is used again
    if (kafkaProducer != null) kafkaProducer.close()
    kafkaProducer = null
  }

  //把处理完的日志数据发送到Kafka
  def sendData2Kafka(info:String,topic:String): Unit ={
    // The key is the send time in milliseconds; send is asynchronous and its result is not checked
    // here.
    val key = System.currentTimeMillis().toString
    val data = new ProducerRecord[String, String](topic,key, info)
    if(kafkaProducer == null){
      kafkaProducer = new KafkaProducer(kafkaProps)
    }
    kafkaProducer.send(data)
  }

}
