/*
 * Holds one ProcessorChain per chain key, built once when the object is first used.
 * NginxLogProcessorMedusa calls the medusa and helios GET/POST chains from all its worker threads
 * at once.
 */
package cn.zenrevo.turbo.forest.core

import cn.zenrevo.turbo.forest.chain.ProcessorChain
import cn.zenrevo.turbo.forest.global.GlobalKeys

object ProcessingFrameSet {

  val medusaGetProcessingFrame = new ProcessorChain(GlobalKeys.CHAIN_KEY_MEDUSA_GET)

  val medusaPostProcessingFrame = new ProcessorChain(GlobalKeys.CHAIN_KEY_MEDUSA_POST)

  val heliosGetProcessingFrame = new ProcessorChain(GlobalKeys.CHAIN_KEY_HELIOS_GET)

  val heliosPostProcessingFrame = new ProcessorChain(GlobalKeys.CHAIN_KEY_HELIOS_POST)

  val thorProbeProcessingFrame = new ProcessorChain(GlobalKeys.CHAIN_KEY_THOR_PROBE)

  val medusaPlayqosProcessingFrame=new ProcessorChain(GlobalKeys.CHAIN_KEY_MEDUSA_PLAYQOS)
}
