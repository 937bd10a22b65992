/*
 * Flattens collected JSON log records, renames some fields and checks field values before the logs
 * are stored. processing reads the tags object and sends the message to a processing frame chosen
 * by product and method; for POST it returns the entries of the body's logs array as strings.
 * logFlattening expands the nested logs array into one JSON object per entry, copying the shared
 * time fields, baseInfo and params into each. infoRevise empties a log whose contentType,
 * accessArea or accessLocation has a bad value, and processInfoRevise and processFieldRename wrap
 * these steps on string or copied input.
 */
package cn.zenrevo.turbo.forest.core

import org.apache.logging.log4j.LogManager
import org.json.{JSONObject, JSONArray}
import scala.collection.JavaConversions._
import scala.collection.mutable.ListBuffer
import cn.zenrevo.turbo.forest.global._

/**
  *
  * 处理日志json串的基本操作
  */
object ProcessLog {

    /**
     * Used only by infoRevise, which logs a line when a launcher log passes both entry-field
     * checks.
     */
    private val logger = LogManager.getLogger(getClass)

    /**
     * Anchored at both ends, so the whole value must be letters, digits or underscores; for
     * example "home_1" matches and "home-1" does not.
     */
    private val regexWord = """^\w+$""".r
    /**
     * Like regexWord but also allows hyphens, so a contentType such as "tv-hot" passes while "tv
     * hot" fails.
     */
    private val regexContentType = """^[\w\-]+$""".r

    /**
     * Manual check: flattens the second sample message and prints OK once for each flattened entry
     * whose videoName, copied up from params, equals the literal.
     */
    def main(args: Array[String]) {
        val jsonStr1 = "{\"md5\":\"dbc26cb50421f485d9a1dbcd3d430a33\",\"baseInfo\":\"{\\\"apkVersion\\\":\\\"3.0.9\\\",\\\"groupId\\\":\\\"775\\\",\\\"accountId\\\":\\\"\\\",\\\"appEnterWay\\\":\\\"native\\\",\\\"promotionChannel\\\":\\\"yidian\\\",\\\"userId\\\":\\\"8b3d676b085f802b781b7a3b1757ea81\\\",\\\"apkSeries\\\":\\\"MoreTV_TVApp3.0_Medusa_YunOS2\\\",\\\"productModel\\\":\\\"le32d58s\\\",\\\"versionCode\\\":\\\"309\\\",\\\"buildDate\\\":\\\"20160822\\\",\\\"uploadTime\\\":\\\"20160830144419\\\",\\\"weatherCode\\\":\\\"101280601\\\"}\",\"ts\":1472539459666,\"logs\":\"[{\\\"logVersion\\\":\\\"02\\\",\\\"happenTime\\\":1472539293096,\\\"params\\\":{\\\"videoSid\\\":\\\"3fqsjlstg6su\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"3fqskm1chjik\\\",\\\"contentType\\\":\\\"comic\\\",\\\"videoName\\\":\\\"新版猫和老鼠[41]\\\"},\\\"uuid\\\":\\\"bde3fbb0-e21b-425f-91a3-210ac397cce1\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"start\\\",\\\"logType\\\":\\\"start_end\\\"}]\",\"version\":\"01\"}"
        val jsonStr2 = "{\"md5\":\"ebf9cf426697c064e65af02a2806a042\",\"baseInfo\":\"{\\\"apkVersion\\\":\\\"3.0.9\\\",\\\"groupId\\\":\\\"674\\\",\\\"accountId\\\":\\\"\\\",\\\"appEnterWay\\\":\\\"native\\\",\\\"promotionChannel\\\":\\\"general\\\",\\\"userId\\\":\\\"5420841726988e0ce1bc2be2f4f831a5\\\",\\\"apkSeries\\\":\\\"MoreTV_TVApp3.0_Medusa\\\",\\\"productModel\\\":\\\"Hi3798CV100\\\",\\\"versionCode\\\":\\\"309\\\",\\\"buildDate\\\":\\\"20160715\\\",\\\"uploadTime\\\":\\\"20160803154047\\\",\\\"weatherCode\\\":\\\"101020300\\\"}\",\"ts\":1470210047766,\"logs\":\"[{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"pageType\\\":\\\"猫头图\\\"},\\\"happenTime\\\":1470209804523,\\\"eventId\\\":\\\"medusa-startPageView-startpage\\\",\\\"logType\\\":\\\"event\\\"},{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"videoSid\\\":\\\"tvn88q235h2d\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"tvn88q235h2d\\\",\\\"contentType\\\":\\\"hot\\\",\\\"videoName\\\":\\\"房子地板带电 分分钟烤熟鸡蛋\\\"},\\\"uuid\\\":\\\"b4df8e97-3c6d-4894-bd59-cfdb89b4ab26\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"end\\\",\\\"logType\\\":\\\"start_end\\\"},{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"videoSid\\\":\\\"fhlnjktvfhab\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"fhlnjktvfhab\\\",\\\"contentType\\\":\\\"hot\\\",\\\"videoName\\\":\\\"提前下车被拒绝 乘客从车窗跳出去\\\"},\\\"uuid\\\":\\\"c2b7605a-9b59-4e80-a906-8be08dbdf3d8\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"end\\\",\\\"logType\\\":\\\"start_end\\\"},{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"videoSid\\\":\\\"tvn88q23459v\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"tvn88q23459v\\\",\\\"contentType\\\":\\\"hot\\\",\\\"videoName\\\":\\\"萝莉拳击手动作帅翻全场\\\"},\\\"uuid\\\":\\\"a56c1040-c792-4975-a1b1-ff5c5d2772fe\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"end\\\",\\\"logType\\\":\\\"start_end\\\"},{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"videoSid\\\":\\\"fhlnjktvfhab\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"fhlnjktvfhab\\\",\\\"contentType\\\":\\\"hot\\\",\\\"videoName\\\":\\\"提前下车被拒绝 乘客从车窗跳出去\\\"},\\\"uuid\\\":\\\"a955711b-5be4-41c3-aa61-be36a7b746b0\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"end\\\",\\\"logType\\\":\\\"start_end\\\"},{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"videoSid\\\":\\\"fhmoqrrucepq\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"fhmoqrrucepq\\\",\\\"contentType\\\":\\\"hot\\\",\\\"videoName\\\":\\\"射击队“玲丽”组合一喜一忧\\\"},\\\"uuid\\\":\\\"7a9dd0d1-2e21-44a9-8e3a-d496fda457d1\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"end\\\",\\\"logType\\\":\\\"start_end\\\"},{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"videoSid\\\":\\\"fhmoqrrucepq\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"fhmoqrrucepq\\\",\\\"contentType\\\":\\\"hot\\\",\\\"videoName\\\":\\\"射击队“玲丽”组合一喜一忧\\\"},\\\"uuid\\\":\\\"0aba55e5-111f-42bf-92ec-9ec205045a0f\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"end\\\",\\\"logType\\\":\\\"start_end\\\"},{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"videoSid\\\":\\\"fhmoqroqd4p8\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"fhmoqroqd4p8\\\",\\\"contentType\\\":\\\"hot\\\",\\\"videoName\\\":\\\"奥运村食堂 可容5千人就餐\\\"},\\\"uuid\\\":\\\"fb345f57-92f8-45eb-ba97-a4246f36fae0\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"end\\\",\\\"logType\\\":\\\"start_end\\\"},{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"videoSid\\\":\\\"fhmoqrs9ceop\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"fhmoqrs9ceop\\\",\\\"contentType\\\":\\\"hot\\\",\\\"videoName\\\":\\\"梦之队里约训练遭遇首重考验\\\"},\\\"uuid\\\":\\\"dbdef245-191c-4ae0-b817-d92695ce8ebc\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"end\\\",\\\"logType\\\":\\\"start_end\\\"},{\\\"logVersion\\\":\\\"01\\\",\\\"params\\\":{\\\"videoSid\\\":\\\"fhlnjktvfhab\\\",\\\"operation\\\":\\\"pause\\\",\\\"episodeSid\\\":\\\"fhlnjktvfhab\\\",\\\"contentType\\\":\\\"hot\\\",\\\"videoName\\\":\\\"提前下车被拒绝 乘客从车窗跳出去\\\"},\\\"uuid\\\":\\\"1466f4c1-37af-4b35-b055-f102ab8f74a1\\\",\\\"actionId\\\":\\\"medusa-play-play-pause\\\",\\\"status\\\":\\\"end\\\",\\\"logType\\\":\\\"start_end\\\"}]\",\"version\":\"01\"}"

        // The sample's logs and baseInfo fields hold JSON text, not nested objects, which is the
        // form logFlattening parses.
        val result = logFlattening(new JSONObject(jsonStr2))

        result.foreach(i => {
            if (i.optString("videoName") == "射击队“玲丽”组合一喜一忧") {
                println("OK")
            }
        })
    }

    /**
      * 日志处理中心方法：该方法为日志处理的入口
      * 根据日志的头信息将日志转发至不同的处理模块
      *
      * @param jsonStr 采集的日志 json
      * @return List[String]: 处理后的日志List
      *         当返回null时，该条日志为无效日志
      * @note List[String] 中为什么要包含String而不是JsonObject，为了兼容处理逻辑返回null
      *       的情况
      *
      */
    def processing(jsonStr: String): List[String] = {
        try {

            // Empty input gives null, which callers read as an invalid log, as the note above
            // explains.
            if (jsonStr == null || jsonStr == "") return null

            val messageObj = new JSONObject(jsonStr)
            // getJSONObject throws when tags is missing or is not an object; the catch below turns
            // that into a null result.
            val tagsObj = messageObj.getJSONObject("tags")
            val method = tagsObj.optString("method")
            val product = tagsObj.optString("product")

            val event = new JsonEvent(messageObj)
            event.setHeader("method", method)
            event.setHeader("product", product)

            // Only the two product and method pairs tested here are processed; any other message
            // falls through to the null at the end.
            if (product == "helios" && method == "GET") {
                ProcessingFrameSet.heliosGetProcessingFrame.execute(event)
                // GET yields one string, the whole processed body.
                return List(event.getBody.toString) //使用该方法转换为不可变List
            } else if (product == "helios" && method == "POST") {

                ProcessingFrameSet.heliosPostProcessingFrame.execute(event)
                if (event == null) return null

                // optJSONArray gives null when the body has no logs array, and then an empty list
                // is returned instead of null.
                val logsInfo = event.getBody.optJSONArray(LogKeys.LOG_POST_LOGS)
                var result: List[String] = Nil
                if (logsInfo != null) {
                    // Each entry is prepended, so the list is in reverse array order: entries [a,
                    // b, c] give List(c, b, a).
                    for (log <- logsInfo) {
                        result = log.toString :: result
                    }
                }
                return result
            }
            null //非 helios 头文件日志暂时全部过滤
        } catch {
            // Any exception from parsing or from a processing frame is swallowed and reported as
            // an invalid log by returning null.
            case e: Exception => {
                null
            }
        }
    }

    /**
      * 日志展开(将嵌套在logs字段中的日志解析展开并加上baseInfo信息)，生成json形式日志数组
      * 例如：{"key1":"value1","key2":"value2",logs:[{"k1":"v1"},{"k2":"v2"}]}
      * 会生成2个新的{}，每个json串都复制key1和key2的值，logs数组会挨个取出来，放入新生成的json中
      *
      * @param jsonObj 需要展开的日志
      * @return ListBuffer[JsonObject] 展开后生产的新的日志Json对象列表，返回ListBuffer[JsonObject]
      */
    def logFlattening(jsonObj: JSONObject): ListBuffer[JSONObject] = {
        val result = new ListBuffer[JSONObject]
        // logs and baseInfo are stored as JSON text and parsed here; a missing field gives "" from
        // optString, and parsing that throws, so both fields are required.
        val logsInfo = new JSONArray(jsonObj.optString(LogKeys.LOG_POST_LOGS))
        val baseInfo = new JSONObject(jsonObj.optString(LogKeys.LOG_BASEINFO))
        // The four time fields default to "" when absent, and that empty value is still written to
        // every entry.
        val date = jsonObj.optString(LogKeys.LOG_DATE)
        val day = jsonObj.optString(LogKeys.LOG_DAY)
        val datetime = jsonObj.optString(LogKeys.LOG_DATETIME)
        val hour = jsonObj.optString(LogKeys.LOG_HOUR)
        //baseInfo中的happenTime字段不复制到展开后的日志中
        baseInfo.remove("happenTime")

        for (i <- 0 until logsInfo.length()) {
            // Entries are changed in place and returned as they are, so each result still contains
            // its own params field next to the copied keys.
            val log = logsInfo.getJSONObject(i)
            log.put("day", day)
            log.put("date", date)
            log.put("datetime", datetime)
            log.put("hour", hour)

            // Copy order sets precedence: baseInfo keys overwrite the time fields and any
            // same-named entry keys, and params keys copied next overwrite both.
            for (k <- baseInfo.keys()) {
                log.put(k, baseInfo.get(k))
            }
            if (log.has("params")) {
                log.opt(LogKeys.LOG_PARAMS) match {
                    // params given as an object: each key moves up to the entry's top level, with
                    // its value type kept.
                    case j: JSONObject => {
                        val paramsInfo = log.optJSONObject(LogKeys.LOG_PARAMS)
                        if (paramsInfo != null) {
                            for (k <- paramsInfo.keys()) {
                                log.put(k, paramsInfo.get(k))
                            }
                        }
                    }
                    case _ => {
                        //params为"k1=v1,k2=v2"形式的字符串
                        val paramsInfo = log.optString(LogKeys.LOG_PARAMS)
                        // A string is split only when it contains a comma, so a single pair such
                        // as "k1=v1" is not expanded. With "k1=v1, k2=v2" the pieces are trimmed
                        // and k1 and k2 become string fields.
                        if (paramsInfo.contains(",")) {
                            val parmasSplit = paramsInfo.split(",")
                            if (parmasSplit.length >= 1) {
                                for (j <- 0 until parmasSplit.length) {
                                    val parameterInfo = parmasSplit(j).trim
                                    if (parameterInfo.contains("=")) {
                                        val parameterSplit = parameterInfo.split("=")
                                        // Only pieces with exactly one split result on each side
                                        // are kept: "a=b=c" gives three parts and "a=" gives one,
                                        // so both are skipped.
                                        if (parameterSplit.length == 2) {
                                            log.put(parameterSplit(0), parameterSplit(1))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            result += log
        }
        result
    }

    /*
  * 日志清洗：

  （1）contentType：分类信息，包括[movie、tv、zongyi、jilu、mv、yuediao、comic、app、game、sports、xiqu、hot、子频道等]
  条件：contentType的值必须由字母、数字、_或-组成。
  （2）launcher日志：版块、专区使用的入口是accessLocation，而频道使用的入口字段是accessArea，
  其值必须由字母、数字或_组成。
   */

    /**
      *
      * @param jsonStr 待修整的原始日志Json对象
      * @return 修整后的日志Json字符串为"{}"时返回该字符串，否则返回null
      */
    def processInfoRevise(jsonStr: JSONObject): String = {
        // Round-trips through text to get a copy, so the clearing done by infoRevise does not
        // change the caller's object.
        val jsonObj = new JSONObject(jsonStr.toString)

        val logType = jsonObj.optString(LogKeys.LOG_TYPE)
        val res = infoRevise(jsonObj)
        // Returns "{}" only when infoRevise emptied the log; a log that passed the checks gives
        // null.
        if (res == "{}") return res
        return null
    }

    /**
     * Parses the string, applies filedRename for the record's logType and returns the new JSON
     * text.
     */
    def processFieldRename(jsonStr: String): String = {
        val jsonObj = new JSONObject(jsonStr)
        val logType = jsonObj.optString(LogKeys.LOG_TYPE)
        //字段更名(pageview重命名from-->souce、launcher重命名accessArea-->accessAera)
        filedRename(logType, jsonObj)
        jsonObj.toString
    }

    /**
     * Only pageview and launcher logs that already have the old key are changed; other types are
     * left as they are.
     */
    def filedRename(logType: String, jsonObj: JSONObject) = {
        //字段更名(pageview重命名from-->souce、launcher重命名accessArea-->accessAera)
        logType match {
            case "pageview" => if (jsonObj.has("from")) changeFiledName(jsonObj, "from", "source")
            case "launcher" => if (jsonObj.has("accessArea")) changeFiledName(jsonObj, "accessArea", "accessAera")
            case _ =>
        }
    }

    /**
     * optString turns the value into text, so a number 5 is stored under the new name as "5". The
     * new key is written before the old one is removed.
     */
    def changeFiledName(jsonObj: JSONObject, source: String, target: String) = {
        val value = jsonObj.optString(source)
        jsonObj.put(target, value)
        jsonObj.remove(source)
    }

    /**
     * Empties the log in place when a checked field has a bad value, and returns the JSON text,
     * which is "{}" once emptied.
     */
    def infoRevise(json: JSONObject): String = {

        val logType = json.optString(LogKeys.LOG_TYPE)
        val contentType = json.optString(LogKeys.CONTENT_TYPE)
        if (contentType == "") {
            json.keySet().foreach(_ => json.remove("key"))
        } else {
            regexContentType.findFirstIn(contentType) match {
                case Some(s) => {}
                // keySet is copied with toList before removal, so keys are not removed from the
                // set being iterated.
                case None => json.keySet().toList.foreach(key => json.remove(key))
            }
        }

        // logType was read before any clearing, but for a cleared log the event, accessArea and
        // accessLocation reads below give "", so nothing more is written.
        logType match {
            case "collect" => {
                val event = json.optString(LogKeys.EVENT)
                // For collect logs, an event of live or past changes the logType value to live;
                // other events leave it unchanged.
                if (event == "live" || event == "past") {
                    json.put(LogKeys.LOG_TYPE, "live")
                }
            }
            case "launcher" => {
                val accessArea = json.optString(LogKeys.ACCESS_AREA)
                val accessLocation = json.optString(LogKeys.ACCESS_LOCATION)
                // An empty accessArea skips both checks, so the log is kept even if accessLocation
                // is invalid.
                if (accessArea == "") {
                } else {
                    regexWord.findFirstIn(accessArea) match {
                        case Some(s) => {
                            // accessLocation is checked only after accessArea passes, and an empty
                            // accessLocation is accepted; area "home" with location "a b" empties
                            // the log.
                            if (accessLocation == "") {} else {
                                regexWord.findFirstIn(accessLocation) match {
                                    case Some(s) => logger.info("===Correct====")
                                    case None => json.keySet().toList.foreach(key => json.remove(key))
                                }
                            }
                        }
                        case None => json.keySet().toList.foreach(key => json.remove(key))
                    }
                }
            }
            case _ => {
                json.keySet().foreach(_ => json.remove("key"))
            }
        }
        // Callers such as processInfoRevise compare this text with "{}" to detect a log that was
        // emptied.
        return json.toString
    }
}
