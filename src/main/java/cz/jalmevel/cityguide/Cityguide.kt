package cz.jalmevel.cityguide

import android.content.Context
import android.net.UrlQuerySanitizer
import android.os.Bundle
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.preparator.AppDatabase

val c = cz.jalmevel.cityguide.strakonice.Config()

val db: AppDatabase
    get() = App.database

const val TOOLBAR_DONT_SHOW_BACK = "TOOLBAR_DONT_SHOW_BACK"

class ParsedUrl(val orig: String, val scheme: String?, val authority: String?, val params: UrlQuerySanitizer) {
    override fun toString() = orig
}

/** The fragment whose class name the string resource holds, with the arguments. */
fun Context.getFragmentX(res: Int, args: Bundle? = null): Fragment? =
    (Class.forName(getString(res)).newInstance() as Fragment).apply { arguments = args }
