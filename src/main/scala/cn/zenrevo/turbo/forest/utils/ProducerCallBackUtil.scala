package cn.zenrevo.turbo.forest.utils

import org.apache.kafka.clients.producer.{Callback, RecordMetadata}

/** 回调函数 */
class ProducerCallBackUtil extends Callback{

  /**
    * A callback method the user can implement to provide asynchronous handling of request completion. This method will
    * be called when the record sent to the server has been acknowledged. Exactly one of the arguments will be
    * non-null.
    *
    * @param recordMetadata The metadata for the record that was sent (i.e. the partition and offset). Null if an error
    *                       occurred.
    * @param e The exception thrown during processing of this record. Null if no error occurred.
    */
  override def onCompletion(recordMetadata: RecordMetadata, e: Exception): Unit = {
    // Runs on the producer's I/O thread, so this stays short. Successful sends need nothing, and a
    // failed record is only printed, never resent.
    if(e != null)
      e.printStackTrace()
  }
}
