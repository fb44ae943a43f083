// Click listeners of the settings screen (SettingsFragment).
package cz.jalmevel.cityguide.fragment

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.et_kutils.appContext

// Updates the content from the url, with the fragment's progress (if given) and a toast of the outcome.
private fun updateWithToast(url: String, fragment: SettingsFragment? = null) {
    // With no fragment, as from the edit dialog, no progress indicator is shown, but the toast
    // still appears because it uses the application context.
    fragment?.w?.showLoading()
    CityguidePreparatorRepository().update(url) { error ->
        fragment?.w?.hideLoading()
        // The repository calls back on the main thread, so hiding the indicator and showing the
        // toast can touch the UI here.
        val text = if (error == null) "Aktualizováno" else "Aktualizace selhala: ${error.message}"
        Toast.makeText(appContext, text, Toast.LENGTH_LONG).show()
    }
}

class VersionClickListener(val fragment: SettingsFragment, val updateUrl: String?) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showEditDialog()
    }
}

class EditDialogPositiveListener(val alertBuilder: AlertDialog.Builder, val input: EditText) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val url = input.text.toString()
        // The in-memory config gets the new url before the update starts, so later taps on the
        // application update button also use it.
        c.preparatorUrl = url
        // App reads this key back at start
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("preparatorUrl", url).apply()
        // No fragment is passed here, so this update reports only through the toast.
        updateWithToast(url)
    }
}

object EditDialogNegativeListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

class ApplicationUpdateClickListener(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Downloads again from whatever url is configured now, which the edit dialog may have
        // changed.
        updateWithToast(c.preparatorUrl, fragment)
    }
}

class UpdateFromTestClickListener(val fragment: SettingsFragment, val updateUrl: String?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Runs the same update, but from the test url.
        updateWithToast(c.preparatorTestUrl, fragment)
    }
}

class ImportXmlClickListener(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Lists the debug import urls, and choosing one updates from the url at that index.
        AlertDialog.Builder(fragment.requireActivity())
            .setTitle("Importovat XML")
            .setItems(c.importDebugUrls.toTypedArray()) { _, which -> updateWithToast(c.importDebugUrls[which], fragment) }
            .show()
    }
}

class CleanDbClickListener(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Tables are emptied on a background thread, and the toast appears only after that
        // finishes.
        CityguidePreparatorRepository().cleanDb {
            Toast.makeText(appContext, "Databáze vymazána", Toast.LENGTH_LONG).show()
        }
    }
}

// API 19+ (the caller checks KITKAT)
object ClearAppDataClickListener : View.OnClickListener {
    /**
     * Wipes all of the app's data, including preferences and the database, and the system then
     * stops the app.
     */
    override fun onClick(v: View?) {
        (appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
    }
}
