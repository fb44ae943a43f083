/*
 * Shows one item's detail screen as a single widget list built from an ItemFull and its typed
 * attributes. newInstance packs the item, its guid, a section color and a share flag into the
 * arguments. showData reads those arguments and either passes the stored item straight to logic,
 * waits for viewModel.itemPois first, or loads the item by guid through viewModel.itemEager and
 * itemEagerObserver. logic adds widgets to one MyDynamicWidgetListModel in display order, hands
 * the model to the adapter and ends the loading state that onViewCreated started. The
 * click-listener factories it uses each receive the model, this fragment, the item, the hero photo
 * and the POIs.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.PdfUtils
import cz.jalmevel.cityguide.utils.absolutizeUrlIfConfigured
import cz.jalmevel.cityguide.widget.ListItemWidgetPoi
import cz.jalmevel.cityguide.widget.RatingCommentaryWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.EtColorRes
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.NetworkUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.notBlank
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab
import cz.jalmevel.widget.dynamics.MyDynamicWidgetListModel

import timber.log.Timber

/**
 * The screen's colors live in sectionColor and sectionColorDark, which onActivityCreated fills
 * from the arguments; the spinner, icons, links and buttons all read sectionColor.
 */
class DetailFragment: BaseDynamicWidgetFragmentV2() {

    companion object {
        /**
         * Bundle keys that newInstance writes and showData, onActivityCreated and
         * onCreateOptionsMenu read back.
         */
        const val ITEM_FULL = "ITEM_FULL"
        const val ITEM_GUID = "ITEM_GUID"
        const val SECTION_COLOR = "SECTION_COLOR"
        const val SHARABLE = "SHARABLE"

        /**
         * ITEM_GUID is written twice when both item and itemGuid are given, and the later itemGuid
         * wins; for example, item.guid 5 with itemGuid 42 stores 42. SHARABLE is only written when
         * not null, so onCreateOptionsMenu can tell an unset flag from an explicit false.
         */
        fun newInstance(
            item: ItemFull? = null,
            itemGuid: Long? = null,
            sectionColor: Int = etColor(R.color.defaultSectionColor),
            sharable: Boolean? = null
        ): DetailFragment {
            val f = DetailFragment()

            // Only logs; the fragment is still returned, and showData then falls back to getLong
            // on a missing key.
            if((item == null) && (itemGuid == null)) Timber.e("Inicializujes Detail bez vstupnich dat")

            val args = Bundle()

            if(item != null) {
                args.putSerializable(ITEM_FULL, item)
                args.putLong(ITEM_GUID, item.guid)
            }

            if(itemGuid != null) {
                args.putLong(ITEM_GUID, itemGuid)
            }

            if(sharable != null) {
                args.putBoolean(SHARABLE, sharable)
            }

            // The color is always stored, so onActivityCreated always reads a value set here, the
            // default section color when none is passed.
            args.putInt(SECTION_COLOR, sectionColor)

            f.arguments = args

            return f
        }
    }
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)

        (activity as MainActivity).supportActionBar?.title = "Detail"
        activity.handleBottomNavigation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // An explicit SHARABLE argument overrides c.shareEnabled; c.shareEnabled is used when the
        // key or the whole bundle is missing.
        val showShare = arguments?.getBoolean(SHARABLE, c.shareEnabled) ?: c.shareEnabled

        if(showShare) {
            // The menu entry uses a share icon tinted with the toolbar menu color, and tapping it
            // calls share.
            createMenuItem("Sdílet",
                Icon("assets://share", appContext.getETColor(R.color.toolbarMenuItemTint)).drawable) {

                share()
            }
        }
    }

    /**
     * The share runs in the observer built by shareObserver once itemEager delivers the item;
     * offline, a toast is shown and nothing is observed.
     */
    fun share() {
        if (NetworkUtils.isOnline()) {
            viewModel.itemEager.observe(this, shareObserver(this))
        } else {
            // Internet access is not available.
            Toast.makeText(appContext, getString(R.string.no_internet) , Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if(arguments != null) {
            // Both colors are assigned before super.onActivityCreated, so any code run from super
            // already sees this section's colors.
            sectionColor = arguments!!.getInt(SECTION_COLOR)

            // When the flag is off, sectionColorDark keeps whatever value it already had.
            if(c.computeStatusBarColorDetail) {
                sectionColorDark = ColorsUtils.darken(sectionColor, 12)
            }
        }

        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tints the indeterminate spinner with the section color; if the bar has no indeterminate
        // drawable, the safe call skips the tint.
        view.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)

        // Loading stays visible until logic has filled the adapter and calls hideLoading.
        w.showLoading()
    }

    /**
     * Replaces the container with the photo pager opened at openGuid and puts it on the back
     * stack, so Back returns to this detail; commitAllowingStateLoss avoids an exception when the
     * commit comes after the activity has saved its state.
     */
    private fun getOpenGalleryClickListener(photosAdapterItems: ArrayList<PhotoPagerFragment.Photo>, openGuid: Long) = View.OnClickListener { v ->

        // Hide Toolbar
        (activity as? MainActivity)?.hideToolbar()

        activity?.supportFragmentManager?.beginTransaction()
            ?.addToBackStack("PhotoPagerFragment")
            ?.replace(
                R.id.container,
                PhotoPagerFragment.newInstance(
                    photosAdapterItems,
                    openGuid
                ),
                "PhotoPagerFragment"
            )
            ?.commitAllowingStateLoss()
    }

    /*
    *
    * LOGIC
    * ++++++++++++++++++++++++++++++++++++++*/
    internal fun logic(item: ItemFull, poisItems: List<ItemFull>? = null) {
        // Widgets are appended in the order they appear on screen; each block below adds its part
        // only when the item has the matching field or attributes.
        val model = MyDynamicWidgetListModel()

        // Holds the first photo with a usable source: its guid, its file URI or URL, and the
        // attribute value that picks the image scale below.
        var photoSelected: Triple<Long, String, String?>? = null //Triplet id, url, value

        val photos = extractAttrs(item, AttributeType.SLIDER_IMAGE)
        val photosAdapterItems = ArrayList<PhotoPagerFragment.Photo>()

        photos?.forEach { attribute ->
            val hasPath = !attribute.path?.value.isNullOrBlank()

            // Photos with neither a non-blank path nor a URL are skipped for the gallery and hero;
            // the slider further down still indexes the unfiltered photos list.
            if(!hasPath && attribute.url.isNullOrBlank()) {
                return@forEach //continue
            }

            val filePath = if(hasPath) attribute.path?.value?.let { path ->
                PreparatorUtils.getLocalFileFromPath(path)?.let { Uri.fromFile(it).toString() }
            } else null

            // Only the first qualifying photo becomes the hero; later photos only go into the
            // gallery list.
            if(photoSelected == null && (filePath != null || attribute.url != null)) {
                photoSelected = Triple(attribute.guid, filePath ?: attribute.url ?: "", attribute.value)
            }

            val photoItem = PhotoPagerFragment.Photo()
            photoItem.id = attribute.guid
            // A local file takes precedence over the URL, so an offline copy is shown when one
            // exists.
            if(filePath != null) photoItem.path = filePath
            else photoItem.url = attribute.url
            photosAdapterItems.add(photoItem)
        }

        /*
        * LIST WIDGETS */
        //Main/Hero image
        photoSelected?.apply {
            // Only the exact value "centerInside" selects CENTER_INSIDE; null or any other value
            // crops.
            val scale = if(third == "centerInside") ImageView.ScaleType.CENTER_INSIDE else ImageView.ScaleType.CENTER_CROP
            model.add(
                W.detailImageWidget(
                    second,
                    scale
                ).apply {
                    // Tapping the hero opens the gallery at the hero's own guid.
                    onClickListener = getOpenGalleryClickListener(photosAdapterItems, first)
                }
            )
        }

        //Nadpis
        model.add(
            TextWidget().apply {
                text = item.title ?: "Detail"
                textSizePx = getDp(24f)
            }
        )

        //Datumy
        for(date in item.dates) {
            // One button per date, each with its own listener built by dateClickListener.
            model.add(
                W.basicButtonWidget().apply {
                    iconUrl = "assets://time"
                    tintColor = sectionColor
                    title = CityguideDateUtils.getFormattedDate(date)
                    textColor = EtColorRes(R.color.gray_darker)
                    onClickListener = dateClickListener(date, model, this@DetailFragment, item, photoSelected, poisItems)
                }
            )
        }

        //Mapa
        val filePath = extractAttrs(item, AttributeType.GPX).firstOrNull()?.path?.value?.isNotBlank() ?: false

        // The coordinates, the flag for a non-blank GPX path and the listener pieces go to lets;
        // when lets yields null, the trimmed place text is shown as a plain button instead, or
        // nothing if the place is null or blank.
        lets(item.longitude, item.latitude, locationLambda(model, filePath, this@DetailFragment, item, photoSelected, poisItems)) ?:
        item.place?.ifBlank { null }?.let { place ->
            model.add(
                W.basicButtonWidget().apply {
                    iconUrl = "assets://poi"
                    tintColor = sectionColor
                    textColor = EtColorRes(R.color.gray_darker)
                    title = place.trim()
                    hideArrow = true
                }
            )
        }

        //CTA
        extractAttrs(item, AttributeType.ACTION_BUTTON).firstOrNull()?.apply {
            // Inside this block c is the local activity and shadows the imported c; the button is
            // added only while attached and when the attribute has a URL.
            val url = this.url
            val c = activity
            if (c != null && url != null) {
                // The button label falls back to the URL when the attribute has no text.
                model.add(getRoundedCTA(this.text ?: url, ctaClickListener(c, url, this, model, this@DetailFragment, item, photoSelected, poisItems)))
            }
        }

        /*
        * RIGHT CTA BUTTON MAPS
        * */
        extractAttrs(item, AttributeType.GPX).firstOrNull()?.path?.let { attribute ->
            model.add(getRoundedCTA("Zobrazit na mapě", mapClickListener(attribute, model, this@DetailFragment, item, photoSelected, poisItems)))
        }

        /*
        * TEXTS
        * */
        if(item.textJson?.isNotBlank() == true) {
            // Text sources are tried in priority order: structured JSON, then HTML converted to
            // that JSON by HTMLParser, then plain text with clickable links.
            model.addAll (
                BlockRenderer.getWidgetsFromJson(item.textJson!!)
            )
        } else if(item.textHtml?.isNotBlank() == true) {
            model.addAll (
                BlockRenderer.getWidgetsFromJson(
                    HTMLParser().parseToString(item.textHtml!!)
                )
            )
        } else {
            item.text?.ifBlank { null }?.also { text ->
                model.add(
                    TextWidgetWithChromeTab().apply {
                        this.text = text
                        this.linkColor = sectionColor
                        this.toolbarColor = sectionColor

                        linespacingMultiplier = 1.5f
                        // Prefixes are stripped by length: "tel:" is four characters and "mailto:"
                        // seven, so "tel:123" dials 123. A path such as "/news/1" is opened as
                        // c.defaultRootUrl followed by "/news/1", and any other URL is opened as
                        // is. Returning true marks the click as handled.
                        onLinkClick = { url, _ ->
                            try {
                                when {
                                    url.startsWith("tel:") -> {
                                        try {
                                            IntentUtils.startSafe(appContext, IntentUtils.callPhoneNumber(url.substring(4)))
                                        } catch (t: Throwable) {
                                            Toast.makeText(appContext, "Číslo není platné.", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                    url.startsWith("mailto:") -> {
                                        try {
                                            IntentUtils.startSafe(appContext, IntentUtils.sendEmail(url.substring(7)))
                                        } catch (e: Exception) {
                                            // failure to open the mail client is ignored
                                        }
                                    }
                                    url.startsWith("/") -> {
                                        ChromeTabUtils.launch(c.defaultRootUrl + url, toolbarColor)
                                    }
                                    else -> {
                                        ChromeTabUtils.launch(url, toolbarColor)
                                    }
                                }
                            } catch (t: Throwable) {
                                // Catches failures from the Chrome tab launches; the phone and
                                // e-mail branches have their own inner catches.
                                Toast.makeText(appContext, "Nelze otevřít odkaz.", Toast.LENGTH_SHORT).show()
                            }

                            true
                        }
                    }

                )
            }
        }

        // ifEmpty rather than ifBlank, so whitespace-only hours still produce the section.
        item.time?.ifEmpty { null }?.also { time ->
            model.add(
                W.detailHeaderSeparatorWidget()
            )

            model.add(
                W.detailHeaderWidget("Úřední hodiny")
            )

            model.add(
                TextWidgetWithChromeTab().apply {
                    this.text = time
                    this.linkColor = sectionColor
                    linespacingMultiplier = 1.5f
                }

            )
        }

        val sliderItems = ArrayList<SlideWidget.SliderItem>()
        // Index 0 is left out of the slider; with three photos the slider gets indices 1 and 2,
        // and with one photo the range is empty and no slider is added.
        for(i in 1 until photos.size) {
            sliderItems.add(
                SlideWidget.SliderItem(
                    title = "",
                    link = "",
                    icon = null,
                    image = photos[i].url,
                    path = photos[i].path?.value,
                    onClickListener = getOpenGalleryClickListener(photosAdapterItems, photos[i].guid)
                )
            )
        }

        // The slider is added only if at least one extra photo exists.
        if(sliderItems.isNotEmpty()) {
            model.add(
                W.slideWidget(sliderItems).apply {
                    paddingTopPx = Defaults.paddingTop
                    paddingBottomPx = Defaults.paddingBottom
                    heightPx = getDp(100)
                    cornerRadiusPx = getDp(10f)
                    spaceBetwenImagesPx = Defaults.paddingRight
                }
            )
        }

        item.url?.let { url ->
            if(url.isNotBlank() && !url.startsWith("piseckem://")) { //app-internal links get no online detail button
                model.add(
                    W.basicButtonWidget().apply {
                        textColor = sectionColor
                        typeFace = Typeface.BOLD
                        tintColor = sectionColor
                        iconUrl = "assets://globe"
                        iconSize = getDp(32)
                        iconRightMargin = getDp(8)
                        title = "Zobrazit online detail"
                        activity?.let {
                            // The listener is set only while the fragment is attached to an
                            // activity; otherwise the button has no click action.
                            onClickListener = onlineDetailClickListener(it, this, url, model, this@DetailFragment, item, photoSelected, poisItems)
                        }
                    }
                )
            }
        }

        // Decided before the loop below so the contact header can be added first; the loop itself
        // also skips blank values.
        val hasContacts = item.contacts.filter {
            !it.value.isNullOrEmpty()
        }.isNotEmpty()

        // The POI section appears only when showData delivered a non-empty POI list.
        if(!poisItems.isNullOrEmpty()) {

            model.add(W.detailHeaderSeparatorWidget())
            model.add(W.detailHeaderWidget(R.string.detail_header_pois))

            poisItems.forEach { poi ->
                model.add(
                    ListItemWidgetPoi().apply {
                        paddingRightPx = getDp(8)
                        paddingLeftPx = getDp(8)
                        paddingTopPx = getDp(8)
                        paddingBottomPx = getDp(8)

                        titleText = poi.title ?: "Bod zájmu"
                        // A thumbnail path is preferred as the row image; without one, the POI's
                        // icon URL is tinted with the section color.
                        poi.thumbnailPath?.also {
                            iconUrl = it.value
                        } ?: run {
                            icon = Icon(poi.iconUrl, sectionColor)
                        }
                        iconTintColor = sectionColor
                        onClickListener = poiClickListener(poi, model, this@DetailFragment, item, photoSelected, poisItems)
                    }
                )
            }
        }

        /*
         * Attachments
         * */

        extractAttrs(item, AttributeType.ATTACHMENT_PDF, AttributeType.ONLINE_IMAGE, AttributeType.FILE_ONLINE)
            .takeIf { it.isNotEmpty() }
            ?.also { attachments ->

                model.add(W.detailHeaderSeparatorWidget())

                model.add(W.detailHeaderWidget(R.string.detail_header_attachments))

                attachments.forEachIndexed { i, attr ->
                    val fileName = attr.text.notBlank() ?: "Příloha č. ${i+1}"

                    // PDFs open through PdfUtils; every other attachment type opens its URL in a
                    // browser.
                    if(attr.type == AttributeType.ATTACHMENT_PDF.value) {
                        model.add(
                            W.detailButtonWidget(
                                title = fileName,
                                iconUrl = "assets://web",
                                color = sectionColor
                            ) {
                                PdfUtils.showPdf(attr)
                            }
                        )

                    } else {
                        model.add(
                            W.detailButtonWidget(
                                title = fileName,
                                iconUrl = "assets://spoon",
                                color = sectionColor
                            ) {
                                // A blank URL yields null; then the dialog appears only in dev or
                                // debug builds, and in other builds the tap does nothing.
                                val url = attr.url.notBlank()?.let { absolutizeUrlIfConfigured(it) }
                                if(url != null) {
                                    IntentUtils.startSafe(appContext, IntentUtils.browseURL(url, true))
                                } else if(DevPrefs.isDevOrDebug()) {
                                    AlertDialog.Builder(activity!!, R.style.FilterDialogTheme)
                                        .setMessage("Atribut nema URL")
                                        .create()
                                        .show()
                                }
                            }
                        )
                    }
                }
            }

        if(hasContacts) {
            model.add(
                W.separatorWidget()
            )
            model.add(
                TextWidget().apply {
                    textSizePx = getDp(18f)
                    textColorRes = R.color.black
                    text = "Kontaktní informace"
                }
            )
        }

        // Contacts of a type other than 1, 2 or 3 are skipped.
        for(contact in item.contacts) {
            // Contacts are skipped when the fragment is detached or the value is blank; the
            // continue in the when below also skips unknown types.
            if(activity == null) continue
            if(contact.value.isNullOrBlank()) continue

            // Icon and action by contact type: 1 phone, 2 e-mail, 3 web
            val pair: Pair<String, () -> Unit> = when(contact.type) {
                1 -> "assets://phone" to { IntentUtils.startSafe(appContext, IntentUtils.callPhoneNumber(contact.value!!)) }
                2 -> "assets://email" to { IntentUtils.startSafe(appContext, IntentUtils.sendEmail(contact.value!!)) }
                3 -> "assets://spoon" to { ChromeTabUtils.launch(contact.value!!, sectionColor) }
                else -> continue
            }

            model.add(
                W.basicButtonWidget().apply {
                    textColor = EtColorRes(R.color.gray_darker)
                    // The button shows the contact's title, or the raw value when the title is
                    // null or blank.
                    title = contact.title?.takeIf { it.isNotBlank() } ?: contact.value!!
                    tintColor = sectionColor
                    iconUrl = pair.first
                    onClickListener = View.OnClickListener { pair.second() }
                }
            )
        }

        /*
        * CONTACTS
        * */
        extractAttrs(item, AttributeType.BUSINESS_CARD)
            .takeIf { it.isNotEmpty() }
            ?.also { contacts ->

                model.add(W.detailHeaderSeparatorWidget())
                model.add(W.detailHeaderWidget(R.string.detail_header_contacts))

                // Cards are sorted by businessCardComparator, and a card is added only when
                // businessCardWidget returns a widget for its JSON value.
                contacts.sortedWith(businessCardComparator).forEach { contact ->
                    contact.value?.let { contactJson ->
                        W.businessCardWidget(contactJson)?.also {
                            model.add(it)
                        }
                    }
                }
            }

        extractAttrs(item, AttributeType.DEFECT_COMMENT)
            .takeIf { it.isNotEmpty() }
            ?.also { comments ->
                model.add(W.detailHeaderSeparatorWidget())
                model.add(W.detailHeaderWidget("Komentáře"))
                // A comment needs both a value, used as author, and a text; if either is null the
                // comment is dropped.
                comments.forEach { comment ->
                    comment.value?.let { author ->
                        comment.text?.let { text ->
                            model.add(W.detailCommentWidget(author, text))
                        }
                    }
                }
            }

        //rating

        if(extractAttrs(item, AttributeType.RATING).isNotEmpty())
            // The braceless if covers this whole chain, so a RATING attribute is required, and
            // each ET_GUID_STRING attribute with a value then gets its own header, rating, button
            // and commentary block.
            extractAttrs(item, AttributeType.ET_GUID_STRING)
                .takeIf { it.isNotEmpty() }
                ?.also {
                    model.add(W.detailHeaderSeparatorWidget())
                    for(attr in it) {
                        attr.value?.also { attrGuid ->
                            model.add(W.detailHeaderWidget("Hodnocení").apply {
                                paddingBottomPx = getDp(0)
                            })

                            // The rating and commentary widgets are created before the button so
                            // ratingClickListener can act on them when tapped.
                            val rating = W.ratingWidget(attrGuid)
                            model.add(rating)

                            val commentary = RatingCommentaryWidget().apply {
                                this.guid = attrGuid
                            }

                            model.add (
                                RoundedButtonWidget().apply {
                                    fillColor = context?.getETColor(R.color.colorPrimary)
                                    textColorRes = R.color.white
                                    heightPx = getDp(50)
                                    widthPx = ViewGroup.LayoutParams.MATCH_PARENT //-1
                                    roundRadiusPx = getDp(30f)
                                    paddingBottomPx = getDp(24)
                                    text = "ohodnotit"
                                    onClickListener = ratingClickListener(rating, commentary, attr, model, this@DetailFragment, item, photoSelected, poisItems)
                                }
                            )

                            model.add(W.detailHeaderWidget("Komentáře").apply {
                                paddingBottomPx = getDp(0)
                            })

                            model.add(commentary)
                        }
                    }
                }

        // The model replaces the adapter data only after every section is added; if there is no
        // adapter, the data is dropped and loading is still hidden.
        w.adapter?.updateData(model)

        w.hideLoading()

        // The item is marked as opened only for icon URLs that openable accepts.
        if(IconStateType.openable(item.iconUrl)) {
            // Marking the item as opened happens after rendering, so it is recorded only once
            // logic has completed.
            CityguidePrefs.itemOpened(item.guid)
        }
    }

    /**
     * Nacte vstupni itemfull BEZ POIs
     * Pokud ma POIS, nacte je a posle je do logic metody k zobrazni
     * Pokud nema POIS zobrazi je bez nich
     * */
    override fun showData() {
        // A stored item with guid -1 counts as missing and goes to the guid branch; for example,
        // newInstance with such an item and itemGuid 42 loads item 42.
        val item: ItemFull? = arguments?.getSerializable(ITEM_FULL) as? ItemFull
        if(item != null && item.guid != -1L) {
            viewModel.itemGuid.postValue(item.guid)
            // The POIS value is split on commas and trimmed, so "a, b" becomes the list a, b,
            // which is posted for the view model to resolve.
            extractAttrs(item, AttributeType.POIS).firstOrNull()?.value?.split(',')?.map { it.trim() }?.also { poisUrls ->
                if(poisUrls.isNotEmpty()) {
                    viewModel.itemPoisUrls.postValue(poisUrls)
                    // logic runs again on every emission of itemPois, rebuilding the whole list
                    // each time.
                    viewModel.itemPois.observe(this, Observer { poisItems ->
                        logic(item, poisItems)
                    })
                } else {
                    // Both fallbacks render the item at once without POIs.
                    logic(item)
                }
            } ?: run {
                logic(item)
            }

        } else {
            // The item is loaded by guid, and itemEagerObserver takes over rendering once
            // itemEager emits.
            arguments?.getLong(ITEM_GUID)?.also {
                viewModel.itemGuid.postValue(it)
                viewModel.itemEager.observe(this, itemEagerObserver(this))
            } ?: run {
                Toast.makeText(appContext, "Požadovaný obsah bohužel není k dispozici.", Toast.LENGTH_SHORT).show()

                activity?.onBackPressed()
            }
        }
    }

    /**
     * Opens the section map with just this item, colored like the section.
     */
    internal fun showMap(title:String, item: ItemFull) {
        navigator?.navigateToSectionMapFragment(
            sectionItems = arrayListOf(item),
            title = title,
            color = sectionColor
        )
    }

    /**
     * With no POIs the map gets an empty item list and shows only the GPX track.
     */
    internal fun showMap(title: String, gpxUrl: String, pois: ArrayList<ItemFull>?) {
        navigator?.navigateToSectionMapFragment(
            sectionItems = pois ?: arrayListOf(),
            title = title,
            color = sectionColor,
            gpxUrl = gpxUrl
        )
    }

    /**
     * A radius of 23dp on a 46dp-high button gives fully rounded ends; fill uses the section color
     * with a thin gray outline.
     */
    private fun getRoundedCTA(textCTA : String, onClick : View.OnClickListener) = RoundedButtonWidget().apply {
        onClickListener = onClick
        text = textCTA
        heightPx = getDp(46)
        roundRadiusPx = getDp(23f)
        widthPx = ViewGroup.LayoutParams.MATCH_PARENT //-1
        strokeWidthPx = getDp(1)
        fillColor = sectionColor
        textColorRes = R.color.white
        strokeColorRes = R.color.gray
        typeface = Typeface.NORMAL
    }

    /**
     * Keeps attributes whose type equals the given type's value; a null item or null attribute
     * list gives an empty list, never null.
     */
    fun extractAttrs(item:ItemFull?, type: AttributeType):List<Attribute> {
        return item?.attributes?.filter {
            it.type == type.value
        } ?: emptyList()
    }

    /**
     * Same filtering for several types at once; a call with a single type resolves to the
     * non-vararg overload above.
     */
    fun extractAttrs(item:ItemFull?, vararg type: AttributeType): List<Attribute> {
        return item?.attributes?.filter {
            it.type in type.map { it.value }
        } ?: emptyList()
    }
}
