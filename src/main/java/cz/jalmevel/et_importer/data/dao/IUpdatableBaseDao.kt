package cz.jalmevel.et_importer.data.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy

/** Base of the DAOs the import fills: rows by guid, and insert-or-replace. */
abstract class IUpdatableBaseDao<T> {
    abstract fun getList(guids: List<Long>): List<T>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(list: List<T>)
}
