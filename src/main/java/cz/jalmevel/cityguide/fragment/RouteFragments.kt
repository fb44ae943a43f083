package cz.jalmevel.cityguide.fragment

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.VideoView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.google.gson.JsonParser
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.widget.dynamics.MyDynamicWidgetList
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL
import java.net.URLEncoder

/** App name and version. */
class AboutFragment : SectionWidgetFragment() {
    override var sectionTitle = "O aplikaci"

    override fun showData() {
        val info = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(W.baseTextWidget(getString(R.string.app_name)))
            add(W.baseTextWidget("Verze ${info.versionName ?: ""}"))
        })
        w.hideLoading()
    }
}

/** A search field; items whose title holds the text, a tap opens the detail. */
class SearchListFragment : BaseFragment() {
    override var sectionTitle = "Hledat"
    private val query = MutableLiveData<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = MyDynamicWidgetList(requireContext()).apply { hideLoading() }
        val field = EditText(context).apply {
            hint = "Hledaný text"
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = query.postValue(s.toString())
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
        Transformations.switchMap(query) { db.itemDao().searchByTitle(it) }.observe(viewLifecycleOwner, Observer { items ->
            list.adapter?.updateData(MyDynamicWidgetListModel().apply {
                items.forEach { item ->
                    add(W.basicButtonWidget().apply {
                        title = item.title ?: ""
                        onClickListener = View.OnClickListener { navigator?.navigateToDetail(item) }
                    })
                }
            })
        })
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(field)
            addView(list, LinearLayout.LayoutParams(-1, -1))
        }
    }
}

/** Plays the video at the given url. */
class VideoFragment : BaseFragment() {
    override var sectionTitle = "Video"

    companion object {
        fun newInstance(url: String?) = VideoFragment().apply { arguments = Bundle().apply { putString("url", url) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VideoView(context).apply {
            setVideoURI(Uri.parse(arguments?.getString("url") ?: ""))
            start()
        }
}

/** The cityguide:// links that the app knows, each opened as any link is. */
class DeeplinkDemoFragment : SectionWidgetFragment() {
    override var sectionTitle = "Deeplinky"

    override fun showData() {
        val links = listOf("cityguide://phone?number=123456789", "cityguide://open?androidPackage=${requireContext().packageName}",
            "cityguide://link?guid=1", "cityguide://section?guid=1", "cityguide://mapbox?guid=1", "cityguide://search",
            "cityguide://about", "cityguide://settings", "cityguide://home")
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            links.forEach { link -> add(W.roundedButton(link) { navigator?.openUrl(link) }) }
        })
        w.hideLoading()
    }
}

/** The user's defect reports, from c.ticketListUrl for c.defectClient. */
class DefectsListFragment : SectionWidgetFragment() {
    override var sectionTitle = "Moje závady"

    override fun showData() {
        GlobalScope.launch(Dispatchers.Main) {
            val model = MyDynamicWidgetListModel()
            try {
                val json = withContext(Dispatchers.IO) {
                    URL("${c.ticketListUrl}?client=${URLEncoder.encode(c.defectClient, "UTF-8")}").readText()
                }
                JsonParser.parseString(json).asJsonArray.map { it.asJsonObject }.forEach { d ->
                    model.add(W.baseTextWidget("${d["title"].asString}\n${d["category"]?.asString ?: ""} · ${d["state"]?.asString ?: ""}"))
                    model.add(W.separatorWidget())
                }
            } catch (e: Exception) {
                model.add(W.baseTextWidget("Seznam závad nelze načíst."))
            }
            if (view != null) {
                w.adapter?.updateData(model)
                w.hideLoading()
            }
        }
    }
}

/** Noticeboard. */
class PinpointFragment : BaseFragment() {
    override var sectionTitle = "Nástěnka"
}

class ProfileFragment : BaseFragment() {
    override var sectionTitle = "Profil"
}
