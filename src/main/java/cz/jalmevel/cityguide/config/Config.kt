package cz.jalmevel.cityguide.config

import cz.jalmevel.cityguide.model.Dashboard
import cz.jalmevel.cityguide.model.DefaultLocation
import cz.jalmevel.et_kutils.getDp

/** Settings rows: category -> its values (tag -> label), in display order. */
class SettingsCategories(val map: LinkedHashMap<String, Map<String, String>?>)

/**
 * Shared config of every city build; a city's Config overrides what differs.
 */
open class Config {
    open var preparatorUrl: String = ""
    open var preparatorTestUrl: String = ""
    open var importDebugUrls: List<String> = listOf()
    open var defaultRootUrl: String = ""
    open var iconSet: Int = 1
    open var iconSetList: List<String> = listOf()
    open var showBottomTabBar: Boolean = false
    open var ticketSendUrl: String = ""
    open var ticketListUrl: String = ""
    open var surveysUrl: String = ""
    open var clientBaseUrl: String = ""
    open var bookingDaysUrl: String = ""
    open var bookingTermsUrl: String = ""
    open var bookingSendUrl: String = ""
    open var defaultLocation: DefaultLocation = DefaultLocation(49.0, 14.0, false)
    open var dashboard: Dashboard = Dashboard(columns = 2)
    open var toolbarType: Int = 1
    open var toolbarSize: Int = 200
    open var showToolbarDefaultColor: Boolean = false
    open var showToolbarLogo: Boolean = false
    open var deeplinkUrl: String = ""
    open var deeplinkFallbackUrl: String = ""
    open var defectClient: String = ""
    open var iosPackage: String = ""
    open var hideFilterImage: Boolean = false
    open var iconBackgroundIconUrl: String? = null
    open var iconBackgroundInset: List<Int> = listOf()
    open var iconInset: List<Int> = listOf()
    open var defectCategories: List<String> = listOf()
    open var useLeaveAppDialog: Boolean = true
    open var shareEnabled: Boolean = true
    open var computeStatusBarColorDetail: Boolean = true
    open var settingsCategories: SettingsCategories = SettingsCategories(linkedMapOf(
        "notifikace" to mapOf("\$all" to "Povolit notifikace", "aktuality" to "Aktuality", "kultura" to "Kultura",
            "\$beacon" to "Upozornění v okolí (beacony)"),
        "aplikace" to null,
        "verze" to null,
        "cleandb" to null,
        "debug" to null
    ))

    fun dp(v: Int): Int = getDp(v)
}
