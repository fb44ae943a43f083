/*
 * Defines the Room database over five entity tables, a converter between java.util.Date and a
 * nullable Long, and the DAO for the import's bulk writes. Its inserts overwrite rows that have
 * equal keys. Its deletes take lists of guids, removing child rows by itemGuid and items and
 * sections by guid.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters

/**
 * Room checks this against the stored schema version when the database opens, so any change to the
 * entities needs it raised.
 */
const val DB_VERSION = 28

@Database(
    entities = [Section::class, Item::class, Date::class, Contact::class, Attribute::class],
    version = DB_VERSION,
    exportSchema = false
)
/**
 * Applies to every entity and DAO here; the Date in the entity list is the project's entity, while
 * the converter handles java.util.Date.
 */
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sectionDao(): SectionDao
    abstract fun itemDao(): ItemDao
    abstract fun importDao(): ImportDao
}

/** java.util.Date is stored as epoch milliseconds. */
class DateConverter {
    /**
     * Null maps to null in both directions, so a nullable column keeps its null.
     */
    @TypeConverter
    fun fromDate(date: java.util.Date?): Long? = date?.time

    @TypeConverter
    fun toDate(time: Long?): java.util.Date? = time?.let { java.util.Date(it) }
}

/** What the import writes besides sections and items: their children and the delete command. */
@Dao
interface ImportDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDates(dates: List<Date>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertContacts(contacts: List<Contact>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAttributes(attributes: List<Attribute>)

    /**
     * An empty guid list matches no rows, so nothing is deleted; the same holds for every delete
     * here.
     */
    @Query("DELETE FROM ItemDate WHERE itemGuid IN (:itemGuids)")
    fun deleteDates(itemGuids: List<Long>)

    @Query("DELETE FROM Contact WHERE itemGuid IN (:itemGuids)")
    fun deleteContacts(itemGuids: List<Long>)

    @Query("DELETE FROM Attribute WHERE itemGuid IN (:itemGuids)")
    fun deleteAttributes(itemGuids: List<Long>)

    /**
     * Removes only Item rows; their dates, contacts and attributes are cleared by the itemGuid
     * queries above.
     */
    @Query("DELETE FROM Item WHERE guid IN (:guids)")
    fun deleteItems(guids: List<Long>)

    @Query("DELETE FROM Section WHERE guid IN (:guids)")
    fun deleteSections(guids: List<Long>)
}
