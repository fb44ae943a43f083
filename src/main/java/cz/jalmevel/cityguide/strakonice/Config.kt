/*
 * Configures the Strakonice build by overriding the shared config's properties with fixed values.
 * Three base addresses are declared first. The feed, defect and booking endpoints are built from
 * them with string templates. Properties initialise in declaration order, so the bases must stay
 * above the overrides that use them.
 */
package cz.jalmevel.cityguide.strakonice

import cz.jalmevel.cityguide.model.Dashboard
import cz.jalmevel.cityguide.model.DefaultLocation

class Config : cz.jalmevel.cityguide.config.Config() {

    val dataBaseUrl: String = "https://app.city.example/data/city"
    val servicesBaseUrl: String = "https://app.city.example/services/city"
    val zavadyBaseUrl: String = "https://zavady.city.example/services/city"

    /**
     * The production and test feeds differ only by the extra test path segment under the same
     * base.
     */
    override var preparatorUrl: String = "$dataBaseUrl/output/current/cs/database.xml"
    override var preparatorTestUrl: String = "$dataBaseUrl/test/output/current/cs/database.xml"
    override var iconSet: Int = 2
    override var iconSetList: List<String> = listOf("00", "2", "1")
    override var showBottomTabBar: Boolean = true
    /**
     * Both defect endpoints share the defect base; booking and survey endpoints share the services
     * base.
     */
    override var ticketSendUrl: String = "$zavadyBaseUrl/send_report"
    override var ticketListUrl: String = "$zavadyBaseUrl/my_defects"
    override var surveysUrl: String = "$servicesBaseUrl/surveys"
    /**
     * The trailing slash is part of the value, unlike the other endpoints, which append a path
     * segment.
     */
    override var clientBaseUrl: String = "$servicesBaseUrl/"
    override var bookingDaysUrl: String = "$servicesBaseUrl/available_days"
    override var bookingTermsUrl: String = "$servicesBaseUrl/available_terms"
    override var bookingSendUrl: String = "$servicesBaseUrl/reserve"
    override var defaultLocation: DefaultLocation = DefaultLocation(49.26313760, 13.88106150, false)
    override var dashboard: Dashboard = Dashboard(columns = 2)
    override var toolbarType: Int = 2
    override var showToolbarDefaultColor = true
    override var deeplinkUrl = "https://links.city.example"
    override var deeplinkFallbackUrl: String = "https://maker.example/city"
    override var defectClient: String = "strakonice"
    override var iosPackage: String = "cz.jalmevel.cityguide.strakonice"
    override var hideFilterImage: Boolean = true

    /**
     * The tint value travels inside the string as a query parameter.
     */
    override var iconBackgroundIconUrl: String? = "assets://brambora?tint=CCCDEC"
    /**
     * dp runs during construction, so each inset is a value fixed when Config is created.
     */
    override var iconBackgroundInset: List<Int> = listOf(dp(2))
    override var iconInset: List<Int> = listOf(dp(12))
    /**
     * Fixed Czech labels kept in list order, with Jiné last.
     */
    override var defectCategories: List<String> = listOf(
            "Správa komunikací (silnice, chodníky)",
            "Veřejné osvětlení",
            "Veřejná zeleň",
            "Úklid města",
            "Svoz odpadu",
            "Jiné"
        )
    }
