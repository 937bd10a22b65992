/*
 * Runs one Kafka consumer in a polling loop. Each record's value is parsed as JSON, and its
 * "message" string is parsed as JSON again. The method and product fields of that message's "tags"
 * object become headers on a JsonEvent, together with the output topic. The event then goes to one
 * of four ProcessingFrameSet frames, for medusa or helios with GET or POST, and every other
 * combination is dropped. Calling shutdown from another thread ends the loop, and the consumer is
 * closed when run exits.
 */
package cn.zenrevo.turbo.forest.core

import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.KafkaConfig
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.logging.log4j.LogManager
import org.json.JSONObject
import scala.collection.JavaConversions._

/**
  * Function: 从kafka消费日志，按product和method分发到对应的处理链
  */
class LogProcessorNew2(topic: String, outputTopic: String) extends Runnable {
  private val logger = LogManager.getLogger(this.getClass)
  /**
   * Set by shutdown and checked at the top of each loop pass, so the loop stops before the next
   * poll.
   */
  private val closed = new AtomicBoolean(false)
  private val consumer = new KafkaConsumer(KafkaConfig.etlConsumerNewProps)
  /**
   * Poll timeout in milliseconds, held as a string and converted with toLong at each poll; a
   * non-numeric value throws on the first poll and ends run.
   */
  private val pollTime = Context.getString(GlobalKeys.ETL_CONSUMER_HELIOS_POLL_TIME_MS)

  override def run(): Unit = {
    try {
      println("-------------Thread.currentThread().getName:" + Thread.currentThread().getName)
      while (true) {
        if (closed.get()) {
          return
        }
        consumer.subscribe(Arrays.asList(topic))
        val records = consumer.poll(pollTime.toLong)
        if(records.size>0){
          // The try wraps each record on its own, so a JSON parse error or a frame failure is
          // logged and the loop moves on to the next record.
          for (record <- records) try {
            val value = record.value().toString
            val jsonObj = new JSONObject(value)
            val message = jsonObj.optString("message")
            // optString returns "" when "message" is absent, so an absent message and an empty one
            // both reach the else branch.
            if (message != null && message != "") {
              val messageObj = new JSONObject(message)
              // A message without a tags object throws here, and only this record is skipped.
              val tagsObj = messageObj.getJSONObject("tags")
              val method = tagsObj.optString("method")
              val product = tagsObj.optString("product")

              val event = new JsonEvent(messageObj)
              event.setHeader("method", method)
              event.setHeader("product", product)
              event.setHeader("topic", outputTopic)

              // Matching is exact and case-sensitive: method "get" or product "Medusa" runs no
              // frame.
              if (product == "medusa") {
                if (method == "GET") {
                  ProcessingFrameSet.medusaGetProcessingFrame.execute(event)
                } else if (method == "POST") {
                  ProcessingFrameSet.medusaPostProcessingFrame.execute(event)
                }
              } else if (product == "helios") {
                if (method == "GET") {
                  ProcessingFrameSet.heliosGetProcessingFrame.execute(event)
                } else if (method == "POST") {
                  ProcessingFrameSet.heliosPostProcessingFrame.execute(event)
                }
              }
            } else {
              logger.info("The logs is null! ")
            }
          } catch { case e: Exception => logger.error("The record is skipped, it failed: {}", e) }
        }
      }
    } catch {
      // A WakeupException that poll throws after shutdown lands here, as does any other failure
      // outside a record, and the thread ends.
      case e: Throwable =>
        e.printStackTrace()
    } finally {
      // Runs on every exit from run, whether normal return or exception.
      consumer.close()
    }
  }

  def shutdown() = {
    closed.set(true)
    // Makes a blocked poll throw at once, so the thread does not sit out the full poll timeout
    // before it sees the flag.
    consumer.wakeup()
  }
}
