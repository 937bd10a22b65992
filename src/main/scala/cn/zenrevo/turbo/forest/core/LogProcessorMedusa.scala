/*
 * Runnable that polls one topic with the newer KafkaConsumer, built from the Medusa consumer
 * properties, and routes each record's inner message JSON to one of four processing frames by the
 * product and method in its tags. The poll timeout comes from the Helios poll-time key in Context.
 * shutdown, called from another thread, sets the closed flag and wakes the consumer, so run leaves
 * its loop and closes the consumer in finally.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.atomic.AtomicBoolean

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.logging.log4j.LogManager
import org.json.JSONObject
import cn.zenrevo.turbo.forest.utils.KafkaConfig

class LogProcessorMedusa(topic: String, outputTopic: String) extends Runnable {
  private val logger = LogManager.getLogger(this.getClass)
  private val closed: AtomicBoolean = new AtomicBoolean(false)
  private val consumer = new KafkaConsumer(KafkaConfig.etlMedusaConsumerNewProps)
  /**
   * Kept as a string and converted at each poll; a non-numeric value throws there and ends run.
   */
  private val pollTime = Context.getString(GlobalKeys.ETL_CONSUMER_HELIOS_POLL_TIME_MS)

  override def run(): Unit = {
    try {
      while (true) {
        if (closed.get()) {
          return
        }
        import java.util.Arrays
        // Subscribe is repeated on each pass with the same one-topic list, replacing the earlier
        // subscription.
        consumer.subscribe(Arrays.asList(this.topic))
        val records = consumer.poll(pollTime.toLong)
        import scala.collection.JavaConversions._
        for (record <- records) try {
          val value = record.value().toString
          val jsonObj = new JSONObject(value)
          // optString yields an empty string when the key is missing, so such records reach the
          // logged branch.
          val message = jsonObj.optString("message")
          if (message != null && message != "") {
            val messageObj = new JSONObject(message)
            val tagsObj = messageObj.getJSONObject("tags")
            val method = tagsObj.optString("method")
            val product = tagsObj.optString("product")
            val event = new JsonEvent(messageObj)
            event.setHeader("method", method)
            event.setHeader("product", product)
            event.setHeader("topic", this.outputTopic)
            if (product == "medusa") {
              if (method == "GET") {
                ProcessingFrameSet.medusaGetProcessingFrame.execute(event)
              }
              else if (method == "POST") {
                ProcessingFrameSet.medusaPostProcessingFrame.execute(event)
              }
            }
            else if (product == "helios") {
              if (method == "GET") {
                ProcessingFrameSet.heliosGetProcessingFrame.execute(event)
              }
              else if (method == "POST") {
                ProcessingFrameSet.heliosPostProcessingFrame.execute(event)
              }
            }
          } else {
            logger.info("The logs is null! ")
          }
        } catch { case e: Exception => logger.error("The record is skipped, it failed: {}", e) }
      }
    }
    catch {
      // A bad record is skipped above; the WakeupException sent by shutdown ends the whole run.
      // finally then closes the consumer.
      case e: Exception => e.printStackTrace()
      // This case also catches throwables that are not Exceptions, such as Errors.
      case _ => println("unknown exception")
    }
    finally consumer.close()
  }

  def shutdown(): Unit = {
    closed.set(true)
    consumer.wakeup()
  }
}
