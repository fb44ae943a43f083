package cz.jalmevel.cityguide.model

import androidx.room.PrimaryKey
import java.io.Serializable

/** A section as lists and toolbars show it; the Room entity preparator.Section adds nothing to it. */
open class SectionBrief : Serializable {
    @PrimaryKey
    var guid: Long = 0
    var title: String? = null
    /** "#RRGGBB" */
    var color: String? = null
    var url: String? = null
    var type: Int = 0
    var iconUrl: String? = null
}
