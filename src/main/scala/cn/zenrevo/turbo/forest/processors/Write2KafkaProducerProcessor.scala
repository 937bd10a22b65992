/*
 * Sends processed events to Kafka through one String-keyed producer that init builds from
 * KafkaConfig.write2KafkaProps and destroy closes. process picks a path by the "method" header: a
 * GET sends the whole body to the topic in the "topic" header, and a POST sends each entry of the
 * body's logs array as its own message. processSpecialLog does the same into a
 * "<product>-<outTopic>" topic, but for POST it forwards only objects whose contentType is "mv".
 * Every send goes through sendData2Kafka, which rebuilds the producer when it is null.
 */
package cn.zenrevo.turbo.forest.processors

import java.util.Properties
import kafka.javaapi.producer.Producer
import kafka.producer.{KeyedMessage, ProducerConfig}
import org.apache.logging.log4j.LogManager
import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.global.{GlobalVariable, LogKeys}
import cn.zenrevo.turbo.forest.utils.{EventHeadersUtil, ExceptionUtil, KafkaConfig}
import scala.collection.JavaConversions.iterableAsScalaIterable

/**
 * 经过处理器处理以后的数据
 */
class Write2KafkaProducerProcessor extends Processor {
  private val logger = LogManager.getLogger(this.getClass)
  private var kafkaProps: Properties = _
  private var kafkaProducerConfig: ProducerConfig = _
  /**
   * Shared by all send paths; it is null before init and after destroy.
   */
  private var kafkaProducer: Producer[String, String] = _

  override def init(): Unit = {
    kafkaProps = KafkaConfig.write2KafkaProps
    kafkaProducerConfig = new ProducerConfig(kafkaProps)
    kafkaProducer = new Producer[String, String](kafkaProducerConfig)
  }

  override def process(event: Event) {
    //处理当前event
    logger.info("Begin process write2kafka processor:{}", System.currentTimeMillis())
    val topic = EventHeadersUtil.getHeaderContent(event, "topic")
    try {
      // A method other than GET or POST sends nothing, but the success message on the last line of
      // the try is still logged.
      if (EventHeadersUtil.getHeaderContent(event, "method") == GlobalVariable.GET) {
        val info=event.getBody.toString
        logger.info("The sending info is,{}",info)
        sendData2Kafka(info, topic)
        println("Having sending the date into new topic!")
      } else if (EventHeadersUtil.getHeaderContent(event, "method") == GlobalVariable.POST) {
        try {
          val logsInfo = event.getBody.optJSONArray(LogKeys.LOG_POST_LOGS)
          if(logsInfo != null) {
            // The JavaConversions import lets the array be looped with for. A failing element is
            // logged and the loop moves on to the next one.
            for (log <- logsInfo) {
              try{
                if(log != null){
                  val info = log.toString
                  sendData2Kafka(info, topic)
                  println("Having sending the date into new topic!")
                }

              }catch{
                case e:Exception => logger.info("Log from Logs appear error!,{}",e)
              }
            }
          }
        }catch{
          // Failures while reading the logs array stop here, so they never reach dealException.
          case e:Exception => logger.info("*********************Exception********************",e)
        }
      }
      logger.info("Having sended the data to kafka!")
    } catch {
      // Reached by failures in the header lookups or in the GET send, since the POST path catches
      // its own exceptions.
      case e: Exception =>
        logger.error("Sending data to kafka is failed! Exception,{}", e)
        ExceptionUtil.dealException(event, GlobalVariable.LOG_WRITE2KAFKA_FAULT, GlobalVariable.LOG_WRITE2KAFKA_PROCESSOR, GlobalVariable.LOG_WRITE2KAFKA_FAULT, false)
    }
  }
  /**
   * Resends the whole body to the topic named in the header; a failure is only logged.
   */
  def processException(event:Event): Unit ={
    try{
      val info=event.getBody.toString
      val topic=EventHeadersUtil.getHeaderContent(event,"topic")
      sendData2Kafka(info,topic)
    }catch{
      case e1:Exception => logger.error("Sending the exception log to kafka is failed! {}", e1)
    }
  }
  def processSpecialLog(event:Event,outTopic:String): Unit ={
    val product=EventHeadersUtil.getHeaderContent(event,"product")
    // For example, product "shop" and outTopic "err" give the topic "shop-err".
    val topic=product.concat("-").concat(outTopic)
    try {
      if (EventHeadersUtil.getHeaderContent(event, "method") == GlobalVariable.GET) {
        val info=event.getBody.toString
        logger.info(info)
        sendData2Kafka(info, topic)
      } else if (EventHeadersUtil.getHeaderContent(event, "method") == GlobalVariable.POST) {
        try {
          val logsInfo = event.getBody.optJSONArray(LogKeys.LOG_POST_LOGS)
          if(logsInfo != null) {
            for (i <- 0 until logsInfo.length()) {
              // optJSONObject gives null for entries that are not JSON objects, so those entries
              // are skipped.
              val log =logsInfo.optJSONObject(i)
              if(log!=null){
                try{
                  if(log.optString("contentType")=="mv"){
                    val info=log.toString
                    sendData2Kafka(info,topic)
                  }
                }catch{
                  case e:Exception => logger.info("{}",e)
                }
              }
            }
          }
        }catch{
          case e:Exception => logger.error("{}",e)
        }
      }
      logger.info("Having sended the data to kafka!")
    } catch {
      case e: Exception =>
        logger.error("Sending data to kafka is failed! Exception,{}", e)
        ExceptionUtil.dealException(event, GlobalVariable.LOG_WRITE2KAFKA_FAULT, GlobalVariable.LOG_WRITE2KAFKA_PROCESSOR, GlobalVariable.LOG_WRITE2KAFKA_FAULT, false)
    }
  }

  override def destroy() = {
    // sendData2Kafka builds a new producer if the processor is used again
    if (kafkaProducer != null) kafkaProducer.close()
    kafkaProducer = null
  }

  /**
   * The key is the send time in milliseconds, so messages sent within the same millisecond share a
   * key. The producer is rebuilt from KafkaConfig.write2KafkaProps whenever it is null.
   */
  def sendData2Kafka(info:String,topic:String):Unit={
    val key=System.currentTimeMillis().toString
    val data = new KeyedMessage[String, String](topic, key, info)
    if (kafkaProducer == null) {
      kafkaProps = KafkaConfig.write2KafkaProps
      kafkaProducerConfig = new ProducerConfig(kafkaProps)
      kafkaProducer = new Producer[String, String](kafkaProducerConfig)
    }
    kafkaProducer.send(data)
  }
}
