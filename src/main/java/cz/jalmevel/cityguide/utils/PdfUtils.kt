// Opens a PDF attachment: the stored file in a PDF viewer, else its url in the browser.
package cz.jalmevel.cityguide.utils

import android.content.Intent
import android.net.Uri

import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.notBlank

object PdfUtils {
    fun showPdf(attr: Attribute) {
        // A stored file, when getLocalFileFromPath returns one, is used in preference to the url.
        val file = PreparatorUtils.getLocalFileFromPath(attr.path?.value)
        if (file != null) {
            // NEW_TASK is needed because the start uses the application context rather than an
            // activity.
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/pdf")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            IntentUtils.startSafe(appContext, intent)
        } else {
            // A null or blank url opens nothing, and a root-relative url is prefixed with the
            // default root first.
            attr.url.notBlank()?.let { IntentUtils.startSafe(appContext, IntentUtils.browseURL(absolutizeUrlIfConfigured(it), true)) }
        }
    }
}
