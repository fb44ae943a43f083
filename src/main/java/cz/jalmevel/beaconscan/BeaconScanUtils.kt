// Beacon scanning switch (a SharedPreferences flag) and the dialog that turns Bluetooth on.
package cz.jalmevel.beaconscan

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context

import androidx.appcompat.app.AlertDialog

object BeaconScanUtils {
    private const val PREFS = "beaconscan"
    private const val KEY_ENABLED = "beaconScanEnabled"

    fun getBeaconScanEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    fun setBeaconScanEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    fun startBeaconScanning(context: Context) = setBeaconScanEnabled(context, true)

    fun stopBeaconScanning(context: Context) = setBeaconScanEnabled(context, false)

    fun enableBluetoothDialogShow(activity: Activity, onEnabled: () -> Unit, onCancel: () -> Unit) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter?.isEnabled == true) {
            onEnabled()
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("Bluetooth")
            .setMessage("Pro vyhledávání majáků je potřeba zapnout Bluetooth. Zapnout?")
            .setPositiveButton("Ano") { _, _ ->
                adapter?.enable()
                onEnabled()
            }
            .setNegativeButton("Ne") { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .show()
    }
}
