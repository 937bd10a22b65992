/*
 * Entry point that reads the consumer topics and the output topic from Context by GlobalKeys and
 * passes both strings to MedusaETLConsumerNewAPI2.execute.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.MedusaETLConsumerNewAPI2
import cn.zenrevo.turbo.forest.global.GlobalKeys

object MedusaLogProcessingNewApp2 {

  /**
   * Command-line arguments are ignored; both topic settings come only from Context lookups.
   */
  def main(args: Array[String]): Unit = {
    // Same topic keys as MedusaLogProcessingApp, run through MedusaETLConsumerNewAPI2 instead.
    MedusaETLConsumerNewAPI2.execute(
      Context.getString(GlobalKeys.MEDUSA_ETL_CONSUMER_TOPICS),
      Context.getString(GlobalKeys.MEDUSA_ETL_OUT_TOPIC)
    )
  }
}
