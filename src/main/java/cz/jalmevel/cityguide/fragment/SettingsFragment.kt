/*
 * Builds the settings screen as a dynamic widget list, rebuilt each time the update-URL LiveData
 * of a new CityguidePreparatorRepository emits. Each rebuild walks c.settingsCategories.map and
 * adds widget groups by category key: notification switches, a version row, debug buttons, a
 * database-clear button or an application-update button. The finished model then replaces the
 * adapter's data. Notification switches take their background from the sectionColor set in
 * prepareNavigation. Toggling a switch writes straight to OneSignal, to the activity's private
 * preferences or to beacon scanning, depending on its key.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.os.Build
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.onesignal.OneSignal

import cz.jalmevel.beaconscan.BeaconScanUtils
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.utils.OneSignalHandler
import cz.jalmevel.cityguide.widget.SwichWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

class SettingsFragment : SectionWidgetFragment() {

	/**
	 * The sectionColor set here is reused later by addNotifCategory as the switch background
	 * colour.
	 */
	override fun prepareNavigation(activity: FragmentActivity) {
		sectionTitle = "Nastavení"
		sectionColor = appContext.getETColor(R.color.primaryEtColor)

		(activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
		(activity as? MainActivity)?.hideStatusBar(false)
		(activity as? MainActivity)?.handleBottomNavigation(true)
	}

	override fun showData() {
		val preparatorRepository = CityguidePreparatorRepository()
		// The fragment is the lifecycle owner, and every emitted URL rebuilds the whole list from
		// scratch, so the rows always reflect the latest URL value.
		preparatorRepository.updateContentUrlLiveData.observe(
			this,
			Observer<String> { updateUrlStr ->
				val adapterModel = MyDynamicWidgetListModel().apply {
					// Rows follow the map's iteration order, and category keys the when does not
					// match add nothing.
					for ((category, categoryValues) in c.settingsCategories.map) {
						when (category) {
							"notifikace" -> addNotifications(this, categoryValues)
							"notifikace_pisek" -> addNotificationsPisek(this, categoryValues)
							"verze" -> addVersion(this, updateUrlStr)
							"debug" -> addDebugButton(this, updateUrlStr)
							"cleandb" -> addCleanDbButton(this)
							"aplikace" -> addApplication(this)
						}
					}
				}

				w.adapter?.updateData(adapterModel)
			}
		)
	}

	private fun addNotificationsPisek(adapterModel: MyDynamicWidgetListModel, categoryValues: Map<String, String>?) {
	}

	private fun addNotifications(adapterModel: MyDynamicWidgetListModel, categoryValues: Map<String, String>?) {
		// A null result counts as no subscriptions, so every tag-based switch starts unchecked.
		val subscribedSegments = OneSignalHandler.getSubscribedSegments() ?: emptyList()

		val tw = W.baseTextWidget("Notifikace")
		tw.textSizePx = getDp(18f)
		adapterModel.add(tw)

		// When the category values are null, only the header and the closing separator are added.
		if (categoryValues != null)
			for ((categoryKey, categoryValue) in categoryValues) {
				addNotifCategory(categoryKey, categoryValue, adapterModel, subscribedSegments)
			}

		W.separatorWidget().apply { adapterModel.add(this) }
	}

	private fun addNotifCategory(
		categoryKey: String, categoryValue: String, adapterModel: MyDynamicWidgetListModel,
		subscribedSegments: List<String?>
	) {
		// A separator goes before each switch, so N categories give a header, N
		// separator-plus-switch pairs and then the closing separator from addNotifications.
		W.separatorWidget().apply { adapterModel.add(this) }

		// Lazy, so the preferences are fetched only when the "$all" branch first reads or writes
		// them.
		val sharedPrefs by lazy { activity!!.getPreferences(Context.MODE_PRIVATE) }

		// "$all" is the global opt-out switch, "$beacon" toggles beacon scanning, other keys are OneSignal tags
		val selected = when (categoryKey) {
			"\$all" -> sharedPrefs.getBoolean("cz.jalmevel.OPT_OUT_NOTIFICATIONS", true)
			"\$beacon" -> BeaconScanUtils.getBeaconScanEnabled(appContext)
			else -> subscribedSegments.contains(categoryKey)
		}

		val w = SwichWidget()
		w.title = categoryValue
		w.checked = selected
		w.backgroundColor = sectionColor
		// Each branch sends the new state to a different place, so the checked state shown on the
		// next rebuild comes from that same place.
		w.onCheckedChange = { value ->
			when (categoryKey) {
				"\$beacon" -> {
					// Switching on goes through the Bluetooth dialog, whose second callback sets
					// the switch back to unchecked.
					if (value) {
						(activity as? MainActivity)?.let {
							BeaconScanUtils.enableBluetoothDialogShow(
								it,
								{ it.requestLocationPermissionForBeacons() },
								{ w.setCheckedFun(false) }
							)
						}
					} else {
						// Nothing is stopped if the fragment has no context at that moment.
						context?.let { BeaconScanUtils.stopBeaconScanning(it) }
					}
				}
				"\$all" -> {
					// The same value is then stored under the key that the "$all" case reads when
					// the list is rebuilt.
					OneSignal.setSubscription(value)

					sharedPrefs.apply {
						val edit = edit()
						edit.putBoolean("cz.jalmevel.OPT_OUT_NOTIFICATIONS", value)
						edit.apply()
					}
				}
				else -> {
					// Tags are sent as 1 or 0; for example, turning on key "x" sends x=1. On the
					// next rebuild, the checked state comes from the subscribed segments and not
					// from this call.
					OneSignalHandler.sendTag(categoryKey, if (value) {1} else {0})
				}
			}
		}

		adapterModel.add(w)
	}

	private fun addVersion(adapterModel: MyDynamicWidgetListModel, preparatorUpdateUrl: String?) {
		// Without an update URL, no version row is added.
		val versionWidget = preparatorUpdateUrl?.let { W.versionWidget(it) }
		if (versionWidget != null) {
			versionWidget.setOnClickListener(VersionClickListener(this, preparatorUpdateUrl))
			adapterModel.add(versionWidget)
		}
	}

	private fun addApplication(adapterModel: MyDynamicWidgetListModel) {
		val tw = W.baseTextWidget("Aplikace")
		tw.textSizePx = getDp(18f)
		adapterModel.add(tw)

		W.roundedButton("Aktualizovat", ApplicationUpdateClickListener(this)).apply { adapterModel.add(this) }

		SpaceWidget().apply {
			heightPx = getDp(10)
			adapterModel.add(this)
		}
	}

	private fun addCleanDbButton(adapterModel: MyDynamicWidgetListModel) {
		W.roundedButton("Vymazat DB", CleanDbClickListener(this)).apply { adapterModel.add(this) }
	}

	private fun addDebugButton(adapterModel: MyDynamicWidgetListModel, updateUrl: String?) {
		// Outside dev or debug builds, the whole debug group, header included, is left out.
		if (!DevPrefs.isDevOrDebug()) {
			return
		}

		val tw = W.baseTextWidget("Debug")
		tw.textSizePx = getDp(18f)
		adapterModel.add(tw)

		// The app-data clearing button is added only on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			W.roundedButton("Vymazat data aplikace", ClearAppDataClickListener).apply { adapterModel.add(this) }

		// The import button needs a non-empty c.importDebugUrls and an attached activity.
		if (c.importDebugUrls.isNotEmpty() && activity != null)
			W.roundedButton("Importovat XML", ImportXmlClickListener(this)).apply { adapterModel.add(this) }

		W.roundedButton("Aktualizovat z testu", UpdateFromTestClickListener(this, updateUrl)).apply {
			adapterModel.add(this)
		}

		W.roundedButton("Prohlédnout ikony") {
			navigator?.navigateToDebugIcon()
		}.apply { adapterModel.add(this) }
	}

	/**
	 * The input field is prefilled with c.preparatorUrl, and the positive listener receives both
	 * the builder and the field to read the entered URL.
	 */
	fun showEditDialog() {
		val alert = AlertDialog.Builder(requireActivity())
		alert.setTitle("Nový zdroj")
		alert.setMessage("Zadejte URL ke zdroji")

		val input = EditText(requireActivity())
		input.layoutParams = LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT
		)
		input.setText(c.preparatorUrl)
		alert.setView(input)

		alert.setPositiveButton("OK", EditDialogPositiveListener(alert, input))

		alert.setNegativeButton("Zrušit", EditDialogNegativeListener)

		alert.show()
	}
}
