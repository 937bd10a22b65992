/*
 * Builds a processor chain from the comma-separated class names stored under the given Context
 * key, creating each one in the listed order through its no-argument constructor.
 */
package cn.zenrevo.turbo.forest.utils

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.Processor

object ChainUtil {
    def getChain(chain:String):Array[Processor]={
        val chainStr=Context.getString(chain)
        val chainArr=chainStr.split(",")
        chainArr.map{
            x=>
                val clazz=Class.forName(x)
                clazz.newInstance().asInstanceOf[Processor]
        }
    }

}
