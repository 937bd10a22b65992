/*
 * Consumes JSON records from a Kafka topic, decodes the nginx log held in their "message" field
 * for the medusa product line, and sends the result to one of the shared ProcessingFrameSet
 * chains, chosen by the record's product tag and HTTP method. run polls in a loop until shutdown
 * sets the closed flag, and the finally block closes the consumer. shutdown also wakes the
 * consumer so that a blocked poll returns. Medusa crash logs are first checked against an MD5 of a
 * keyed concatenation of their fields. A failure in one record is logged and that record is
 * skipped without stopping the loop.
 */
package cn.zenrevo.turbo.forest.core

import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.{KafkaConfig, LogUtils}
import org.apache.commons.codec.digest.DigestUtils
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

import scala.collection.JavaConverters._

/**
 * Each instance owns its own KafkaConsumer, which must stay on the thread that runs it.
 * outputTopic is only copied into each event's "topic" header.
 */
class NginxLogProcessorMedusa(topic : String, outputTopic :String) extends Runnable {
  private val logger = LogManager.getLogger(this.getClass)
  /**
   * Written by shutdown on another thread and read at the start of each loop pass, so the write
   * must be visible across threads.
   */
  private val closed = new AtomicBoolean(false )
  private val consumer = new KafkaConsumer(KafkaConfig.nginxEtlMedusaConsumerNewProps)
  /**
   * Kept as text and converted with toLong at every poll, so a non-numeric value throws there and
   * run ends through the outer catch.
   */
  private val pollTime = Context.getString(GlobalKeys.NGINX_ETL_CONSUMER_MEDUSA_POLL_TIME_MS)
  override def run(): Unit = {
    try {
    while (true) {
      // A return inside the try still runs the finally block, so the consumer is closed on this
      // path too.
      if(closed.get()){
        return
      }
      consumer.subscribe(Arrays.asList(topic))
      // Waits up to pollTime milliseconds. After shutdown calls wakeup, poll throws instead, and
      // the outer catch ends the loop.
      val records = consumer.poll(pollTime.toLong)
      // The try around each record means bad JSON, or a missing "tags" object, skips only that
      // record.
      for (record <- records.asScala) try {
          val value = record.value().toString
          val jsonObj = new JSONObject(value)
          val message = jsonObj.optString("message")
          val valueProcessed = LogUtils.decodeNginxLog(message, GlobalKeys.MEDUSA_PRODUCT_LINE)
          // decodeNginxLog may return null or an empty string, and both are treated as no log.
          if (valueProcessed != null && valueProcessed != "") {
            val messageObj = new JSONObject(valueProcessed)
            // getJSONObject throws if "tags" is missing or is not an object, and the record is
            // then skipped.
            val tagsObj = messageObj.getJSONObject("tags")
            val method = tagsObj.optString("method")
            val product = tagsObj.optString("product")
            val event = new JsonEvent(messageObj)
            event.setHeader("method", method)
            event.setHeader("product", product)
            event.setHeader("topic", outputTopic)
            // Only medusa (crash, GET or POST) and helios (GET or POST) are routed. Any other
            // product or method is dropped without a log line.
            if (product == "medusa") {
              val logType = messageObj.optString("logType")
              if (logType == "crashlog") {
                // crash日志处理
                val crashKey = messageObj.optString("CRASH_KEY")
                // A missing USER_CRASH_DATE adds nothing to the string that is hashed below.
                val createDate = if(messageObj.opt("USER_CRASH_DATE") == null) "" else messageObj.opt("USER_CRASH_DATE").toString
                val mac = messageObj.optString("MAC")
                val productCode = messageObj.optString("PRODUCT_CODE")
                // The parts are joined with no separators, in this order. For example, crashKey
                // "a", an absent date, MAC "b" and code "c" give CRASH_KEY + "abc", and MD5 must
                // equal the hash of that string.
                val verificationStr = GlobalKeys.CRASH_KEY + crashKey + createDate+ mac+ productCode
                val verificationKey = DigestUtils.md5Hex(verificationStr)
                val md5 = messageObj.optString("MD5")
                // md5Hex gives lowercase hex, so the MD5 field must be lowercase to match. A crash
                // log that fails the check is dropped silently.
                if (md5 == verificationKey) {
                  val stackTraceStr = messageObj.optString("STACK_TRACE")
                  val stackTraceMd5 = DigestUtils.md5Hex(stackTraceStr)
                  // Crashes with identical stack traces get the same STACK_TRACE_MD5. A missing
                  // trace hashes the empty string.
                  messageObj.put("STACK_TRACE_MD5",stackTraceMd5)
                  // The method header is forced to GET because crash logs go down the medusa GET
                  // chain whatever their original method.
                  event.setHeader("method","GET")
                  ProcessingFrameSet.medusaGetProcessingFrame.execute(event)
                }
              } else if (method == "GET") {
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
          }else{
            logger.info("The logs is null! ")
          }
        } catch { case e: Exception => logger.error("The record is skipped, it failed: {}", e) }
      }

  } catch {
      // Catches a WakeupException raised by poll after shutdown, and any other failure outside the
      // per-record try, which ends run.
      case e: Exception =>{
        e.printStackTrace()
      }
      // Catches the remaining Throwables, such as Errors, and prints only a generic message.
      case _ =>println("unknown exception")
    }finally {
      // Runs on every exit path, so the consumer is released however the loop ends.
      consumer.close()
    }

  }

  /**
   * The flag covers a thread that is between polls, and wakeup, the consumer's thread-safe call,
   * interrupts one that is blocked in poll.
   */
  def shutdown(): Unit = {
    closed.set(true)
    consumer.wakeup()
  }

}
