package cn.zenrevo.turbo.forest.utils

import cn.zenrevo.turbo.forest.global.LogKeys
import org.apache.commons.codec.digest.DigestUtils
import org.json.{JSONArray, JSONObject}

object LogVerificationUtil {

  /**
   * The MD5 hex of the verification text, compared with the md5 the client sent.
   */
  def getKey(version: String, verificationStr: String): String = {
    DigestUtils.md5Hex(verificationStr)
  }

  /**
   * Clients send logs and baseInfo as JSON text; they are put back into the body parsed, as the
   * later processors read them with optJSONArray / optJSONObject.
   */
  def logsTransform(bodyInfo: JSONObject): Unit = {
    bodyInfo.put(LogKeys.LOG_POST_LOGS, new JSONArray(bodyInfo.optString(LogKeys.LOG_POST_LOGS)))
    bodyInfo.put(LogKeys.LOG_BASEINFO, new JSONObject(bodyInfo.optString(LogKeys.LOG_BASEINFO)))
  }
}
