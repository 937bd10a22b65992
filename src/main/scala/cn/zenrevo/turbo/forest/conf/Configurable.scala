package cn.zenrevo.turbo.forest.conf

/**
  * 存在传统意义上的配置项的组件实现
  */
trait Configurable {
  /**
    * 指定组件自身的配置方式,
    * 如配置文件形式，自身配置逻辑等，
    * 不做强制限制
    */
  def config: Unit
}
