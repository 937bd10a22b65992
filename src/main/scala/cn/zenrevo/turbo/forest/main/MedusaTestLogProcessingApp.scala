/*
 * Runs the older-API Medusa consumer on the test configuration, passing the test consumer topics
 * and test output topic from Context.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.MedusaETLConsumerOlderAPI
import cn.zenrevo.turbo.forest.global.GlobalKeys

object MedusaTestLogProcessingApp {

  def main(args: Array[String]): Unit = {
    MedusaETLConsumerOlderAPI.execute(
      Context.getString(GlobalKeys.MEDUSA_TEST_ETL_CONSUMER_TOPICS),
      Context.getString(GlobalKeys.MEDUSA_TEST_ETL_OUT_TOPIC)
    )
  }

}
