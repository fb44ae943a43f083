package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SupportSQLiteQuery
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

/**
 * Results come back as LiveData except loadBriefByGuidOrUrl and getList, which return directly.
 */
abstract class SectionDao : IUpdatableBaseDao<Section>() {
    @Deprecated("Zmizi az se prekope switch to map")
    abstract fun loadFullsByGuid(guid: Long): LiveData<List<SectionFull>>

    abstract fun loadFullPre21(guid: Long): LiveData<List<SectionFull>>

    abstract fun loadFullByQuery(query: SupportSQLiteQuery?): LiveData<List<SectionFull>>

    /**
     * Synchronous lookup; a nullable result means no section may match either key.
     */
    abstract fun loadBriefByGuidOrUrl(guid: Long, url: String?): SectionBrief?

    abstract fun loadBriefByType(type: Int): LiveData<List<SectionBrief>>

    abstract fun loadBriefByGuid(guid: Long): LiveData<SectionBrief>

    abstract fun loadBriefByUrl(url: String?): LiveData<SectionBrief>

    abstract override fun getList(guids: List<Long>): List<Section>
}
