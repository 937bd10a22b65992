/*
 * Starts MedusaETLConsumerOlderAPI with the Medusa consumer topics and output topic read from
 * Context; command-line arguments are not used.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.MedusaETLConsumerOlderAPI
import cn.zenrevo.turbo.forest.global.GlobalKeys

object MedusaLogProcessingApp {

  def main(args: Array[String]): Unit = {
    MedusaETLConsumerOlderAPI.execute(
      Context.getString(GlobalKeys.MEDUSA_ETL_CONSUMER_TOPICS),
      Context.getString(GlobalKeys.MEDUSA_ETL_OUT_TOPIC)
    )
  }

}
