/*
 * Checks a body's integrity before it moves on: it builds a string from ts, the baseInfo and logs
 * text and a fixed key, derives a value from it with LogVerificationUtil.getKey chosen by version,
 * and compares that with the body's md5. A match hands the body to
 * LogVerificationUtil.logsTransform; a mismatch or any exception sends the event to
 * ExceptionUtil.dealException as a verification fault, and a null body goes there as a null log.
 */
package cn.zenrevo.turbo.forest.processors

import cn.zenrevo.turbo.forest.core.{Processor, Event}
import cn.zenrevo.turbo.forest.global.GlobalVariable
import cn.zenrevo.turbo.forest.utils.{LogVerificationUtil, ExceptionUtil}
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

class LogVerificationProcessor extends Processor {

  private val logger = LogManager.getLogger(getClass)

  private val key = "YOUR_VERIFICATION_KEY"

  override def init(): Unit = {

  }

  override def process(event: Event): Unit = {
    logger.info("Begin process logVerification processor:{}", System.currentTimeMillis())
    val bodyInfo: JSONObject = event.getBody
    //如果body为空，将流程直接导向下游
    if(bodyInfo == null){
      logger.error("The logs is null! ")
      ExceptionUtil.dealException(event, GlobalVariable.NULL_LOG, GlobalVariable.LOG_VERIFICATION_PROCESSOR, GlobalVariable.NULL_LOG, throwable = false)
    }
    else {
      val version = bodyInfo.optString("version")
      //进行key的获取、拼接
      try{
        // optString serializes nested JSON, so the exact text of baseInfo and logs, including key
        // order, is part of the compared string; a missing ts reads as 0.
        val baseInfo = bodyInfo.optString("baseInfo")
        val logs = bodyInfo.optString("logs")
        val ts = bodyInfo.optLong("ts")
        val md5 = bodyInfo.optString("md5")
        val verificationStr = s"$ts$baseInfo$logs$key"
        logger.info(version)
        val verificationKey = LogVerificationUtil.getKey(version,verificationStr)
        if (verificationKey == md5) {
          LogVerificationUtil.logsTransform(bodyInfo)
        }
        else{
          ExceptionUtil.dealException(event, GlobalVariable.LOG_VERIFICATION_FAULT, GlobalVariable.LOG_VERIFICATION_PROCESSOR, GlobalVariable.LOG_VERIFICATION_FAULT)
        }
      } catch{
          case e:Exception =>
            logger.error("Log verification failed!")
            ExceptionUtil.dealException(event, GlobalVariable.LOG_VERIFICATION_FAULT, GlobalVariable.LOG_VERIFICATION_PROCESSOR, GlobalVariable.LOG_VERIFICATION_FAULT)
        }
    }
  }

  override def destroy(): Unit = {

  }
}
