/*
 * Turns URL strings into a ParsedUrl that holds the original text, scheme, authority and a
 * query-parameter sanitizer, then acts on it. handleSpecials either performs an action for
 * "cityguide" links with the authorities open, phone or link, or opens external links in a browser
 * or a Chrome custom tab. getSectionFragment maps a URL or SectionBrief to the Fragment to
 * display, falling back to the section's general list fragment. When a section is needed and none
 * is passed in, the lookup goes through the database using the "guid" parameter.
 */
package cz.jalmevel.cityguide

import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

import cz.jalmevel.cityguide.fragment.AboutFragment
import cz.jalmevel.cityguide.fragment.AdvancedMapFragment
import cz.jalmevel.cityguide.fragment.DeeplinkDemoFragment
import cz.jalmevel.cityguide.fragment.DefectsListFragment
import cz.jalmevel.cityguide.fragment.FeelingMapFragment
import cz.jalmevel.cityguide.fragment.PinpointFragment
import cz.jalmevel.cityguide.fragment.ProfileFragment
import cz.jalmevel.cityguide.fragment.SearchListFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.VideoFragment
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.observeOnce

import java.net.URI

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import timber.log.Timber

class SchemeHandler {
  companion object {
    /**
     * Returns null for null or empty input. A malformed URL is logged and rethrown as a plain
     * Exception, so callers must catch it.
     */
    fun parseUrl(url: String?): ParsedUrl? {
      if (url.isNullOrEmpty())
        return null
      val uri: URI
      try {
        uri = URI.create(url)
      } catch (iae: java.lang.IllegalArgumentException) {
        Timber.e("Invalid url: $url")
        throw Exception("Url couldnt be parsed")
      }
      val sanitizer = UrlQuerySanitizer()
      // Lets getValue return any query parameter without registering each name first.
      sanitizer.allowUnregisteredParamaters = true
      sanitizer.parseUrl(url)
      return ParsedUrl(url, uri.scheme, uri.authority, sanitizer)
    }

    // The dialog is shown for links leaving the app and for opening third-party apps
    fun shouldShowLeaveDialog(url: ParsedUrl?): Boolean {
      return c.useLeaveAppDialog && url != null
          && (url.scheme != "cityguide" || url.authority == "open")
    }

    /**
     * Returns false for null or an unknown cityguide authority, so the caller can treat the URL as
     * navigation instead. Otherwise it returns true even if the action later fails, because the
     * handlers report failures with a toast and "link" completes asynchronously.
     */
    fun handleSpecials(url: ParsedUrl?, navigator: NavigationController): Boolean {
      if (url == null)
        return false
      if (url.scheme == "cityguide") {
        when (url.authority) {
          "open" -> handleOpen(url.params)
          "phone" -> handlePhone(url.params)
          "link" -> handleLink(url.params, navigator)
          else -> return false
        }
      } else if (url.authority?.contains("facebook") == true
          || url.authority?.contains("youtube") == true
          || url.authority?.contains("instagram") == true
      ) {
        // Substring match on the authority, so a host such as m.youtube.com also opens externally.
        IntentUtils.startSafe(appContext, IntentUtils.browseURL(url.orig, true))
      } else {
        ChromeTabUtils.launch(
          url.orig,
          getETColor(appContext, R.color.primaryEtColor)
        )
      }
      return true
    }

    fun getSectionFragment(swc: SectionBrief? = null, parsedUrl: ParsedUrl? = null): Fragment? {
      // With no parsed URL, the section's own url is parsed. An empty or unparseable url yields
      // the section's list fragment, or null when no section was given.
      val pUrl = parsedUrl ?: try {
        parseUrl(swc?.url) ?: return swc?.getGeneralListFragment()
      } catch (e: Exception) {
        return swc?.getGeneralListFragment()
      }
      // Section looked up by the "guid" query parameter, null when missing or not found
      val sec: SectionBrief? by lazy {
        // Lazy, so the database is only queried when a branch reads sec, and, because of swc ?:
        // sec, only when swc is null. A missing or non-numeric guid throws and ends as null.
        try {
          val guid = pUrl.params.getValue("guid").toLong()
          var section: SectionBrief? = null
          // runBlocking blocks the calling thread until the IO child finishes, so section is
          // assigned before it is returned.
          runBlocking {
            launch(Dispatchers.IO) {
              section = App.database.sectionDao().loadBriefByGuidOrUrl(guid, null)
            }
          }
          section
        } catch (e: Exception) {
          return@lazy null
        }
      }
      return when (pUrl.scheme == "cityguide") {
        // Any non-cityguide URL shows a section list, for example an https section url.
        false -> (swc ?: sec)?.getGeneralListFragment()
        else -> when (pUrl.authority) {
          "section", "oldsurvey" -> (swc ?: sec)?.getGeneralListFragment()
          "defects" -> DefectsListFragment()
          "noticeboard" -> PinpointFragment()
          "search" -> SearchListFragment()
          "demo_deeplink" -> DeeplinkDemoFragment()
          "video" -> VideoFragment.newInstance(pUrl.params.getValue("url"))
          "mapbox" -> (swc ?: sec)?.let { AdvancedMapFragment.newInstance(it) }
          "feelingMap" -> (swc ?: sec)?.let { FeelingMapFragment.newInstance(it) }
          "home" -> appContext.getFragmentX(R.string.dashboard_default_class)
          "about" -> AboutFragment()
          "settings" -> SettingsFragment()
          "profile" -> ProfileFragment()
          else -> (swc ?: sec).also {
            // An unknown authority with no section found returns null. Dev and debug builds also
            // show a toast.
            if (it == null && DevPrefs.isDevOrDebug())
              Toast.makeText(
                appContext,
                "Sekce ($swc, $pUrl) nebyla nalezena",
                Toast.LENGTH_SHORT
              ).show()
          }?.getGeneralListFragment()
        }
      }
    }

    private fun SectionBrief.getGeneralListFragment(): Fragment? {
      // The section travels to the fragment serialized in a Bundle under BUNDLE_KEY_SECTION.
      return appContext.getFragmentX(
        R.string.list_default_class,
        Bundle().apply { putSerializable("BUNDLE_KEY_SECTION", this@getGeneralListFragment) })
    }

    private fun handlePhone(params: UrlQuerySanitizer) {
      try {
        val number = params.getValue("number") ?: throw Exception("Number parameter not found")
        IntentUtils.startSafe(appContext, IntentUtils.callPhoneNumber(number))
      } catch (ex: Exception) {
        Toast.makeText(appContext, "Nelze vytočit požadované číslo", Toast.LENGTH_SHORT).show()
      }
    }

    private fun handleOpen(params: UrlQuerySanitizer) {
      try {
        val androidPackage =
          params.getValue("androidPackage") ?: throw Exception("AndroidPackage parameter not found")
        // An installed app is launched. Otherwise its store page is opened instead.
        val intent = appContext.packageManager.getLaunchIntentForPackage(androidPackage)?.apply {
          addCategory(Intent.CATEGORY_LAUNCHER)
        } ?: openAppStore(androidPackage)
        IntentUtils.startSafe(appContext, intent)
      } catch (ex: Exception) {
        Toast.makeText(appContext, "Nelze otevřít aplikaci třetí strany.", Toast.LENGTH_SHORT).show()
      }
    }

    private fun handleLink(params: UrlQuerySanitizer, navigator: NavigationController) {
      // Defaults apply when a parameter is absent or, for guid, not a number.
      val guid = params.getValue("guid")?.toLongOrNull() ?: -1L
      val url = params.getValue("url") ?: "-1"
      GlobalScope.launch(Dispatchers.IO) {
        // An item match wins over a section match, and only when neither exists is an error shown.
        val details = db.itemDao().loadByGuidOrUrl(guid, url)
        if (details != null) {
          navigator.navigateToDetail(details)
        } else {
          val section = db.sectionDao().loadBriefByGuidOrUrl(guid, url)
          if (section != null) {
            navigator.navigate(section)
          } else {
            val msg =
              if (DevPrefs.isDevOrDebug())
                "Takovy item ani sekce neexistuje ($guid, $url)"
              else {
                // Release builds log the detailed error and show a generic message. Dev builds
                // show the details in the toast.
                val error = Exception("Takovy item ani sekce neexistuje ($guid, $url)")
                Timber.e(error)
                "Při otevírání požadovaného obsahu došlo k chybě."
              }
            // The toast is posted from the main thread, since this code runs on an IO thread.
            GlobalScope.launch(Dispatchers.Main) {
              Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
            }
          }
        }
      }
    }

    private fun openAppStore(applicationId: String): Intent {
      return Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("market://details?id=$applicationId")
        // NEW_TASK is set because the intent is started from the application context rather than
        // an activity.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
      }
    }
  }
}
