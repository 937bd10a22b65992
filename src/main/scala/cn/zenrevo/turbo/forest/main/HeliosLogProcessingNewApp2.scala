/*
 * Launches HeliosETLConsumerNewAPI2 with the Helios consumer topics and output topic looked up
 * from Context; main ignores its arguments.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.HeliosETLConsumerNewAPI2
import cn.zenrevo.turbo.forest.global.GlobalKeys

object HeliosLogProcessingNewApp2 {

  def main(args: Array[String]): Unit = {
    HeliosETLConsumerNewAPI2.execute(
      Context.getString(GlobalKeys.HELIOS_ETL_CONSUMER_TOPICS),
      Context.getString(GlobalKeys.HELIOS_ETL_OUT_TOPIC)
    )
  }

}
