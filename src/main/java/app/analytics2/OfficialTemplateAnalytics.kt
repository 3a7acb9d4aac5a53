/*
 * Logs a click on an official template, with the template id.
 */
package app.analytics2

object OfficialTemplateAnalytics : AnalyticsTracker() {

    fun trackTemplateClick(id: String) {
        logEvent("点击官方模板", Pair("模板id", id))
    }


}
