/*
 * Launches ThorProbeConsumerAPI2 with the Thor probe input topics and output topic fetched from
 * Context by their GlobalKeys entries.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.ThorProbeConsumerAPI2
import cn.zenrevo.turbo.forest.global.GlobalKeys

object ThorProbeLogProcessingApp2 {

  def main(args: Array[String]): Unit = {
    ThorProbeConsumerAPI2.execute(
      Context.getString(GlobalKeys.THOR_PROBE_CONSUMER_INPUT_TOPICS),
      Context.getString(GlobalKeys.THOR_PROBE_OUT_TOPIC)
    )
  }

}
