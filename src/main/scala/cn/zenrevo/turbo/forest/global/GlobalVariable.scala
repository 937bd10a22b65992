/*
 * Holds process-wide values on one singleton object: a mutable stop flag, the two HTTP method
 * names, one group of error tags and one group of processing-step names.
 */
package cn.zenrevo.turbo.forest.global

object GlobalVariable {
  /**
   * Starts false; as a var on an object, one assignment is seen by every reader in the same JVM.
   */
  var stop: Boolean = false

  val POST = "POST"
  val GET = "GET"

  //自定义错误字段

  val NULL_LOG = "emptyLog"
  val JSON_FAULT = "jsonException"
  val LOG_VERIFICATION_FAULT = "logVerificationFault"
  val LOG_DECODER_FAULT = "logDecoderFault"
  val LOG_FIELDRENAME_FAULT = "fieldRenameFault"
  val LOG_INFOREVISE_FALUT = "infoReviseFault"
  val LOG_FORMAT_FAULT = "formattingFault"
  val LOG_FLATTEN_FAULT = "logFlattenFault"
  val LOG_WRITE2KAFKA_FAULT="write2KafkaFault"
  val LOG_SPECIAL_CONTENT_STORAGE_FAULT = "specialContentStorageFault"
  val LOG_PLAYQOS_FAULT = "playQosFault"

  //处理processor名

  val LOG_VERIFICATION_PROCESSOR = "LogVerificationProcessor"
  val LOG_DECODER_PROCESSOR = "DecoderProcessor"
  val LOG_FIELDRENAME_PROCESSOR = "FieldRenameProcessor"
  val LOG_INFOREVISE_PROCESSOR = "InfoReviseProcessor"
  val LOG_FORMAT_PROCESSOR = "FormattingProcessor"
  val LOG_FLATTEN_PROCESSOR = "LogFlattenProcessor"
  val LOG_WRITE2KAFKA_PROCESSOR="Write2KafkaProcessor"
  val LOG_ETL_CONSUMER = "LogETL"
  val LOG_PLAYQOS_PROCESSOR = "PlayQosProcessor"
  val LOG_SPECIAL_CONTENT_STORAGE_PROCESSOR = "SpecialLogStorageProcessor"
}
