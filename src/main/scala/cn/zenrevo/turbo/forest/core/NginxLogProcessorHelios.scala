/*
 * Runs one Kafka consumer loop that decodes nginx log records for the Helios product line and
 * routes each decoded JSON message, by its product and HTTP method tags, to one of four processing
 * frames. Each event carries method, product and the output topic as headers. run holds the loop,
 * and shutdown, called from another thread, stops it so that run closes the consumer.
 */
package cn.zenrevo.turbo.forest.core

import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.{KafkaConfig, LogUtils}
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

class NginxLogProcessorHelios(topic: String, outputTopic: String) extends Runnable {
  private val logger = LogManager.getLogger(this.getClass)
  import collection.JavaConversions._
  private val closed: AtomicBoolean = new AtomicBoolean(false)
  /**
   * Each instance owns its consumer, which Kafka does not make thread-safe, so each processor
   * needs its own thread.
   */
  private val consumer = new KafkaConsumer(KafkaConfig.nginxEtlConsumerNewProps)

  private val pollTime = Context.getString(GlobalKeys.NGINX_ETL_CONSUMER_HELIOS_POLL_TIME_MS)

  override def run(): Unit = {
    try {
      println("-------------Thread.currentThread().getName:"+Thread.currentThread().getName)
      while (true) {
        if (closed.get) {
          //closed
          return
        }
        // Subscribed again before every poll to the same single topic.
        consumer.subscribe(Arrays.asList(topic))
        val records = consumer.poll(pollTime.toLong)
        if (records.size > 0) {
          for (record <- records) try {
            // A null value throws here and, like a JSON or decode failure, skips only that record.
            val value = record.value().toString
            val jsonObj = new JSONObject(value)
            val message = jsonObj.optString("message")
            // A missing message field reaches the decoder as an empty string, because optString
            // returns "".
            val valueProcessed = LogUtils.decodeNginxLog(message, GlobalKeys.HELIOS_PRODUCT_LINE)

            if (valueProcessed != null && valueProcessed != "") {
              val messageObj: JSONObject = new JSONObject(valueProcessed)
              val tagsObj = messageObj.getJSONObject("tags")
              val method = tagsObj.optString("method")
              val product = tagsObj.optString("product")

              val event = new JsonEvent(messageObj)
              event.setHeader("method", method)
              event.setHeader("product", product)
              event.setHeader("topic",outputTopic)

              // Only medusa or helios combined with GET or POST picks a frame; any other product
              // and method pair is dropped without a log.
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
      // A record without a "tags" object is skipped above; any other error ends this thread after
      // the consumer is closed.
      case e: Throwable => e.printStackTrace()
    } finally {
      consumer.close()
    }
  }

  /**
   * wakeup makes a blocked or later poll throw WakeupException, which the outer catch prints
   * before finally closes the consumer, and closed stops the loop at its next check.
   */
  def shutdown() = {
    closed.set(true)
    consumer.wakeup()
  }
}
