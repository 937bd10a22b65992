package cn.zenrevo.turbo.forest.core

trait Processor {

  /**
    * 进行一些确保Processor能正常执行的配置检查
    */
  def init():Unit

  /**
    * Process the event
    * @param event the event to process
    */
  def process(event:Event):Unit

  /**
    * 进行一些Process相关的清理工作
    */
  def destroy():Unit

}
