/*
 * Room queries over Item that return ItemFull with its dates, contacts and attributes.
 * @Transaction makes each item and its relation queries read one consistent state. The LiveData
 * variants emit again whenever the tables change, while loadByGuidOrUrl and getList run on the
 * caller's thread.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class ItemDao : IUpdatableBaseDao<Item>() {
    /** Synchronous; matches either key. */
    @Transaction
    @Query("SELECT * FROM Item WHERE guid = :guid OR url = :url LIMIT 1")
    abstract fun loadByGuidOrUrl(guid: Long, url: String?): ItemFull?

    @Transaction
    @Query("SELECT * FROM Item WHERE guid = :guid")
    abstract fun loadFullByGuid(guid: Long): LiveData<ItemFull?>

    /**
     * There is no ORDER BY, so the results need not follow the order of guids.
     */
    @Transaction
    @Query("SELECT * FROM Item WHERE guid IN (:guids)")
    abstract fun loadFullsByGuids(guids: List<Long>): LiveData<List<ItemFull>>

    @Transaction
    @Query("SELECT * FROM Item WHERE url IN (:urls)")
    abstract fun loadFullsByUrls(urls: List<String>): LiveData<List<ItemFull>>

    @Transaction
    @Query("SELECT * FROM Item WHERE sectionGuid = :sectionGuid")
    abstract fun loadFullsBySection(sectionGuid: Long): LiveData<List<ItemFull>>

    /**
     * Matches substrings, so "ost" finds "Kostel". SQLite LIKE ignores case only for ASCII
     * letters.
     */
    @Transaction
    @Query("SELECT * FROM Item WHERE title LIKE '%' || :text || '%'")
    abstract fun searchByTitle(text: String): LiveData<List<ItemFull>>

    @Query("SELECT * FROM Item WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Item>
}
