/*
 * Logs a start marker, then launches MedusaPlayqosConsumerAPI with the configured playqos input
 * topics and output topic.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.MedusaPlayqosConsumerAPI
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

object MedusaPlayqosProcessingApp {

  private val logger = LogManager.getLogger(this.getClass)
  def main(args: Array[String]): Unit = {
    logger.info("------------------start MedusaPlayqosProcessingApp")
    // Both settings are looked up only after the start message is logged, and before execute runs.
    MedusaPlayqosConsumerAPI.execute(
      Context.getString(GlobalKeys.MEDUSA_PLAYQOS_CONSUMER_INPUT_TOPICS),
      Context.getString(GlobalKeys.MEDUSA_PLAYQOS_OUT_TOPIC)
    )
  }

}
