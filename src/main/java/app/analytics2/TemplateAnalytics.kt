/*
 * Builds template-related tracking parameters by mapping a position key to its label and adding
 * the item name to it.
 */
package app.analytics2

/**
 * 模板模块有关的埋点
 */
object TemplateAnalytics : AnalyticsTracker() {

    private val templateNames = mapOf("template_list" to "首页",
            "template" to "pro专属模板",
            "filter" to "pro专属滤镜",
            "background" to "pro专属背景",
            "sticker" to "pro专属贴纸",
            "font" to "pro专属字体",
            "brush" to "pro专属颜色",
            "setting" to "设置",
            "ad" to "保存页面移除广告")
    /**
     * 根据位置name和item name生成埋点参数
     */
    fun buildTemplateEntry(position: String, entityName: String?): Pair<String, String> {
        // Position "font" with entity "A" gives Pair(label, "label:A"), and a null entity gives
        // Pair(label, label); an unknown position gives Pair("", ""), whatever the entity is.
        val placeName = templateNames[position] ?: ""
        val argument = if (placeName.isEmpty()) ""
        else if (entityName == null) placeName
        else "$placeName:$entityName"
        return Pair(placeName, argument)
    }

}
