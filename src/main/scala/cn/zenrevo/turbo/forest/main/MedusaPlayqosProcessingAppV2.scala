/*
 * Version-2 playqos launcher: logs a start marker, then runs MedusaPlayqosConsumerAPIV2 on the V2
 * input topics and output topic.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.MedusaPlayqosConsumerAPIV2
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

object MedusaPlayqosProcessingAppV2 {

  /**
   * Created once when the object initializes, so main can log before any configuration lookup.
   */
  private val logger = LogManager.getLogger(this.getClass)

  def main(args: Array[String]): Unit = {
    logger.info("------------------start MedusaPlayqosProcessingApp v2")
    MedusaPlayqosConsumerAPIV2.execute(
      Context.getString(GlobalKeys.MEDUSA_PLAYQOS_CONSUMER_INPUT_TOPICS_V2),
      Context.getString(GlobalKeys.MEDUSA_PLAYQOS_OUT_TOPIC_V2)
    )
  }

}
