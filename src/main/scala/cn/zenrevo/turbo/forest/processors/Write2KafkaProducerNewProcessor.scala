/*
 * Writes event content to Kafka with a producer built from KafkaConfig.write2KafkaNewProps.
 * process sends to the topic in the "topic" header: GET sends the whole body as one record, POST
 * sends each non-null logs entry as its own record. processSpecialLog does the same but sends to
 * "<product>-<outTopic>", and for POST only entries whose contentType is "mv". destroy closes the
 * producer and sets it to null, and sendData2Kafka rebuilds it, reloading the properties itself,
 * so a send also works after destroy. processException sends the raw body to the header topic and
 * only logs failures.
 */
package cn.zenrevo.turbo.forest.processors

import java.util.Properties

import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.global.{GlobalVariable, LogKeys}
import cn.zenrevo.turbo.forest.utils.{EventHeadersUtil, ExceptionUtil, KafkaConfig}
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.logging.log4j.LogManager

import scala.collection.JavaConversions._

/**
  * 配置拆分功能，log发送到kafka指定的topic中
  */
class Write2KafkaProducerNewProcessor extends Processor {
  private val logger = LogManager.getLogger(this.getClass)
  private var kafkaProps: Properties = _
  private var kafkaProducer: KafkaProducer[String, String] = _
  private var num: Int = _

  /**
    * 初始化kafkaProps,kafkaProducer 参数
    */
  override def init(): Unit = {
    kafkaProps = KafkaConfig.write2KafkaNewProps
    kafkaProducer = new KafkaProducer[String, String](kafkaProps)
  }

  /**
    * 发送到kafka,如果是GET的话，直接发送；如果是POST的话，解析之后循环发送
    */
  override def process(event: Event): Unit = {
    logger.info("========================" + EventHeadersUtil.getHeaderContent(event, "topic"))
    logger.info("Begin process write2kafka processor:{}", System.currentTimeMillis())
    // One topic from the header is used for every record of the event.
    val topic = EventHeadersUtil.getHeaderContent(event, "topic")
    try {
      // A method other than GET or POST sends nothing but still logs the success line.
      if (EventHeadersUtil.getHeaderContent(event, "method") == GlobalVariable.GET) {
        val info = event.getBody.toString
        logger.info("The sending info is,{}", info)
        sendData2Kafka(info, topic)
      } else if (EventHeadersUtil.getHeaderContent(event, "method") == GlobalVariable.POST) {
        try {
          val logsInfo = event.getBody.optJSONArray(LogKeys.LOG_POST_LOGS)
          //获取logs数组
          if (logsInfo != null) {
            // JavaConversions lets the JSONArray be looped over directly, and each element is sent
            // as its toString text.
            for (log <- logsInfo) {
              if (log != null) {
                // The per-entry try logs a failed entry at info and moves on; with three entries
                // where the second fails, the first and third are still sent.
                try {
                  val info = log.toString
                  logger.info(info)
                  sendData2Kafka(info, topic)
                } catch {
                  case e: Exception =>
                    logger.info("Log from Logs appear error!,{}", e)
                }
              }
            }
          }
        } catch {
          // This catch swallows POST errors, so only GET failures reach the outer catch and
          // dealException.
          case e: Exception =>
            logger.info("*********************Exception********************", e)
        }
      }
      logger.info("Having sended the data to kafka!")
    } catch {
      case e: Exception =>
        logger.error("Sending data to kafka is failed! Exception,{}", e)
        // Reported as a write2kafka fault, with false as the last argument.
        ExceptionUtil.dealException(event, GlobalVariable.LOG_WRITE2KAFKA_FAULT, GlobalVariable.LOG_WRITE2KAFKA_PROCESSOR, GlobalVariable.LOG_WRITE2KAFKA_FAULT, false)
    }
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

  def processSpecialLog(event: Event, outTopic: String): Unit = {
    // The product header is read outside the try, so a null value makes concat throw to the caller
    // before anything is sent.
    val product = EventHeadersUtil.getHeaderContent(event, "product")
    // For example, product "p1" with outTopic "mv" gives topic "p1-mv".
    val topic = product.concat("-").concat(outTopic)
    try {
      // A GET body is sent whole without checking contentType; the caller checks it.
      if (EventHeadersUtil.getHeaderContent(event, "method") == GlobalVariable.GET) {
        val info = event.getBody.toString
        sendData2Kafka(info, topic)
      } else if (EventHeadersUtil.getHeaderContent(event, "method") == GlobalVariable.POST) {
        try {
          val logsInfo = event.getBody.optJSONArray(LogKeys.LOG_POST_LOGS)
          //获取logs数组
          if (logsInfo != null) {
            // Indexes are used with optJSONObject, which gives null for non-object entries, so
            // those entries are skipped instead of throwing.
            for (i <- 0 until logsInfo.length()) {
              val log = logsInfo.optJSONObject(i)
              if (log != null) {
                try {
                  val contentType = log.optString("contentType")
                  // Only mv entries go to the special topic; the rest of the array is ignored
                  // here.
                  if (contentType == "mv") {
                    val info = log.toString
                    logger.info(info)
                    sendData2Kafka(info, topic)
                  }
                } catch {
                  case e: Exception =>
                    logger.info("{}", e)
                }
              }
            }
          }
        } catch {
          case e: Exception =>
            logger.error("{}", e)
        }
      }
      logger.info("Having sended the data to kafka!")
    } catch {
      case e: Exception =>
        logger.error("Sending data to kafka is failed! Exception,{}", e)
        // As in process, only GET failures reach dealException; POST failures are caught and
        // logged above.
        ExceptionUtil.dealException(event, GlobalVariable.LOG_WRITE2KAFKA_FAULT, GlobalVariable.LOG_WRITE2KAFKA_PROCESSOR, GlobalVariable.LOG_WRITE2KAFKA_FAULT, false)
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
      // Reloading the properties lets a send rebuild the producer after destroy without calling
      // init again.
      kafkaProps = KafkaConfig.write2KafkaNewProps
      kafkaProducer = new KafkaProducer[String, String](kafkaProps)
    }
    kafkaProducer.send(data)
  }

}
