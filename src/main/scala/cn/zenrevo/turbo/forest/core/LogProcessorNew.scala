/*
 * Runnable that, on each loop pass, builds a new KafkaConsumer from etlConsumerNewProps, polls one
 * topic once with ETL_POLL_TIME, routes each record's inner message JSON to one of four processing
 * frames by its tags' product and method, then closes the consumer. A failing record is logged and
 * skipped; a failure of the whole pass is printed and the loop begins a new pass. shutdown sets
 * the closed flag checked at the top of each pass and wakes the current consumer.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.atomic.AtomicBoolean

import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.logging.log4j.LogManager
import org.json.JSONObject
import cn.zenrevo.turbo.forest.utils.KafkaConfig
import cn.zenrevo.turbo.forest.global.GlobalKeys

class LogProcessorNew(topic: String, outputTopic: String) extends Runnable {
  private val logger = LogManager.getLogger(this.getClass)

  private val closed: AtomicBoolean = new AtomicBoolean(false)
  /**
   * Replaced on every pass so that shutdown reaches the consumer of the pass now running.
   */
  private var consumer: KafkaConsumer[String,String] = null

  override def run(): Unit = {
    println("==================================")
    println(Thread.currentThread().getName)
    println("**********************************")
    while(true){
      // The flag is checked only between passes, so a pass already polling finishes first unless
      // woken.
      if(this.closed.get()){
        return
      }else {
        try {
          // a fresh consumer is created for every poll and closed in finally
          this.consumer = new KafkaConsumer[String, String](KafkaConfig.etlConsumerNewProps)
          import java.util.Arrays
          consumer.subscribe(Arrays.asList(topic))
          // poll waits up to ETL_POLL_TIME ms, so the group join and the first fetch can answer.
          // An empty batch skips straight to the next iteration.
          val records = consumer.poll(GlobalKeys.ETL_POLL_TIME)
          import scala.collection.JavaConversions._
          println(records.size)
          if(records.size != 0){
            println(records.size)
            for (record <- records) try {
              val value: String = record.value().toString
              val jsonObj = new JSONObject(value)
              // A missing message key gives an empty string, so the record is only logged.
              val message = jsonObj.optString("message")
              println(message)
              if (message != null && message != "") {
                val messageObj = new JSONObject(message)
                // A missing "tags" throws; the catch below skips only this record, and the rest of
                // the batch goes on.
                val tagsObj = messageObj.getJSONObject("tags")
                val method = tagsObj.optString("method")
                val product = tagsObj.optString("product")
                val event = new JsonEvent(messageObj)
                event.setHeader("method", method)
                event.setHeader("product", product)
                event.setHeader("topic", this.outputTopic)
                // Other product or method values fall through with no action.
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
          // A WakeupException from shutdown lands here; finally closes the consumer and the next
          // pass returns on the closed flag.
          case e: Exception => e.printStackTrace()
          case _ => println("Unknown Exception......")
        }
        finally consumer.close()
      }
    }
  }

  def shutdown(): Unit = {
    closed.set(true)
    this.consumer.wakeup()
  }
}
