/*
 * Holds one shared instance each of the two processor classes, created once when this object is
 * first accessed.
 */
package cn.zenrevo.turbo.forest.utils

import cn.zenrevo.turbo.forest.processors.{Write2KafkaProducerNewProcessor, Write2KafkaProducerProcessor}

/**
  *  写入kafka的处理器
  *
  */
object Write2KafkaUtil {

  val write2KafkaProducerProcessor = new Write2KafkaProducerProcessor

  val write2KafkaProducerNewProcessor = new Write2KafkaProducerNewProcessor
}
