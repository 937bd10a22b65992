/*
 * Validates and normalizes the log records carried by an Event. For a GET request the record is
 * the whole JSON body; for a POST it is each element of the body's log array. process reads the
 * method header, calls infoRevise on each record, and sends a null body or any thrown exception to
 * ExceptionUtil.dealException. infoRevise rejects records whose content type or launcher access
 * fields fail a character-pattern check. On GET a rejection nulls the event body; on POST it
 * empties only that record.
 */
package cn.zenrevo.turbo.forest.processors

import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.global.{GlobalVariable, LogKeys}
import cn.zenrevo.turbo.forest.utils.{EventHeadersUtil, ExceptionUtil}
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

import scala.collection.JavaConversions._

class InfoReviseProcessor extends Processor{

  private val logger = LogManager.getLogger(this.getClass)

  /**
   * Matches only strings made entirely of letters, digits or underscores: "zone_1" matches,
   * "zone-1" does not.
   */
  private val regexWord = """^\w+$""".r
  /**
   * Also allows hyphens, so "text-plain" matches.
   */
  private val regexContentType = """^[\w\-]+$""".r

  override def init(): Unit = {}

  override def process(event: Event): Unit = {
    logger.info("Begin process infoRevise processor:{}",System.currentTimeMillis())

    val jsonObj = event.getBody
    val requestMethod = EventHeadersUtil.getHeaderContent(event, "method")

    if (null == jsonObj) {
      logger.error("The logs is null! ")

      ExceptionUtil.dealException(event, GlobalVariable.NULL_LOG, GlobalVariable.LOG_INFOREVISE_PROCESSOR, GlobalVariable.NULL_LOG, false)

    } else {
      try {
        if(requestMethod == GlobalVariable.GET)
          // Any method other than GET or POST leaves the body unchanged.
          infoRevise(jsonObj, event, requestMethod)else if(requestMethod == GlobalVariable.POST){
        val logs = jsonObj.optJSONArray(LogKeys.LOG_POST_LOGS)
          if (null != logs) {
            for (i <- 0 until logs.length()) {
              if(null != event)
                infoRevise(logs.optJSONObject(i), event, requestMethod)
            }
          }
        }

      } catch {
        case e: Exception =>
          logger.info("The InfoRevise Processor failed! The exception is {}", e)
          ExceptionUtil.dealException(event, GlobalVariable.LOG_INFOREVISE_FALUT, GlobalVariable.LOG_INFOREVISE_PROCESSOR, GlobalVariable.LOG_INFOREVISE_FALUT)
      }
    }

  }

  override def destroy(): Unit = {}

  def infoRevise(json : JSONObject, event : Event, requestMethod : String) = {
    val logType = json.optString(LogKeys.LOG_TYPE)

    //validate contentType field
    val contentType=json.optString(LogKeys.CONTENT_TYPE)
    // optString returns "" for a missing key, so an absent content type is never checked.
    if(!"".equals(contentType)){

        regexContentType.findFirstIn(contentType) match {
          case Some(_) =>

          case None =>{
             //mark the  event is error
             if(requestMethod == GlobalVariable.GET)
                event.setBody(null,true)
             else if(requestMethod == GlobalVariable.POST){
                  // Keys are copied into a list before removal, so the key set is not changed
                  // while it is being iterated. The record stays in the array as an empty object.
                  json.keySet().toList.foreach(key => json.remove(key))
              }
          }
        }
    }

    // This check still runs after a content-type rejection. On POST the emptied record then reads
    // every field as "", so it reaches no branch that changes it.
    logType match {
      case "collect" =>
        val eventType = json.optString(LogKeys.EVENT)
        // Both "live" and "past" collect events are stored as type "live".
        if(eventType == "live" || eventType == "past")
          json.put(LogKeys.LOG_TYPE, "live")
      case "launcher" =>
        val accessArea = json.optString(LogKeys.ACCESS_AREA)
        val accessLocation = json.optString(LogKeys.ACCESS_LOCATION)

        // An empty access area skips both checks. An empty location is accepted once the area is
        // valid.
        if(!"".equals(accessArea)){
            regexWord.findFirstIn(accessArea) match {
              case Some(_) =>
                if(!"".equals(accessLocation)){
                  regexWord.findFirstIn(accessLocation) match {
                    case Some(_) =>
                      logger.info("===Correct====")
                    case None =>
                      //mark the  event is error
                      if(requestMethod == GlobalVariable.GET)
                        event.setBody(null,true)
                      else if(requestMethod == GlobalVariable.POST){
                        json.keySet().toList.foreach(key => json.remove(key))
                      }
                  }

                }
              case None =>
                //mark the  event is error
                if(requestMethod == GlobalVariable.GET)
                  event.setBody(null,true)
                else if(requestMethod == GlobalVariable.POST){
                  json.keySet().toList.foreach(key => json.remove(key))
                }

            }
          }
      // Other log types pass through unchanged.
      case _ =>

    }

  }

}
