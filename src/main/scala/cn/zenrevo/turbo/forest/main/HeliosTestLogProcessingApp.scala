/*
 * Runs the older-API Helios consumer against the test settings: the test consumer topics and test
 * output topic read from Context.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.HeliosETLConsumerOlderAPI
import cn.zenrevo.turbo.forest.global.GlobalKeys

object HeliosTestLogProcessingApp {

  def main(args: Array[String]): Unit = {
    HeliosETLConsumerOlderAPI.execute(
      Context.getString(GlobalKeys.HELIOS_TEST_ETL_CONSUMER_TOPICS),
      Context.getString(GlobalKeys.HELIOS_TEST_ETL_OUT_TOPIC)
    )
  }

}
