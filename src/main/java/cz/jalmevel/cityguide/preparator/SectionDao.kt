/*
 * Room queries for sections. Full loads return SectionFull and run inside a transaction. Brief
 * loads return SectionBrief, as LiveData that callers observe or as a plain value for a one-off
 * lookup.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

/**
 * Extends IUpdatableBaseDao for Section; getList at the end supplies the base's batch lookup by
 * guids.
 */
@Dao
abstract class SectionDao : IUpdatableBaseDao<Section>() {
    @Deprecated("Zmizi az se prekope switch to map")
    @Transaction
    @Query("SELECT * FROM Section WHERE guid = :guid")
    abstract fun loadFullsByGuid(guid: Long): LiveData<List<SectionFull>>

    /**
     * Same query as the deprecated loader; both return a list even though a single guid is given.
     */
    @Transaction
    @Query("SELECT * FROM Section WHERE guid = :guid")
    abstract fun loadFullPre21(guid: Long): LiveData<List<SectionFull>>

    /**
     * Room cannot tell which tables a raw query reads, so all five entities are listed to make the
     * LiveData refresh when any of them changes.
     */
    @Transaction
    @RawQuery(observedEntities = [Section::class, Item::class, Date::class, Contact::class, Attribute::class])
    abstract fun loadFullByQuery(query: SupportSQLiteQuery): LiveData<List<SectionFull>>

    /**
     * Takes the first row matching either key; with url null only the guid can match, because =
     * NULL is never true in SQL.
     */
    @Query("SELECT * FROM Section WHERE guid = :guid OR url = :url LIMIT 1")
    abstract fun loadBriefByGuidOrUrl(guid: Long, url: String?): SectionBrief?

    @Query("SELECT * FROM Section WHERE type = :type")
    abstract fun loadBriefByType(type: Int): LiveData<List<SectionBrief>>

    @Query("SELECT * FROM Section WHERE guid = :guid")
    abstract fun loadBriefByGuid(guid: Long): LiveData<SectionBrief>

    @Query("SELECT * FROM Section WHERE url = :url")
    abstract fun loadBriefByUrl(url: String?): LiveData<SectionBrief>

    /**
     * Returns a plain list, not LiveData; guids with no row are simply absent from the result.
     */
    @Query("SELECT * FROM Section WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Section>
}
