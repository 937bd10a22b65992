/*
 * Builds and initializes processors from chainStr once at construction; execute then feeds an
 * event through them in order.
 */
package cn.zenrevo.turbo.forest.chain

import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.utils.ChainUtil

class ProcessorChain(val chainStr: String) {

  private val chain: Array[Processor] = init

  def init = {
    val initChain: Array[Processor] = ChainUtil.getChain(chainStr)
    initChain.foreach(_.init())
    initChain
  }

  def length = chain.length

  def execute(event: Event) = {
    for(p <- chain){
      // The flag is rechecked before each processor, so once one clears it, every later processor
      // is skipped.
      val doNextLink: Boolean = event.getDoNextLink
      if(doNextLink){
        p.process(event)
      }
    }
  }

  def destroy(): Unit = chain.foreach(_.destroy())

}
