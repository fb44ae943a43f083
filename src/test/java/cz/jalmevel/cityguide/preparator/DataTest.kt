/*
 * Checks the preparator import end to end under Robolectric, with stub HTTP servers standing in
 * for the city's. A full update from the sample fills the database and stores the files and GPX
 * track it names. A later response with only a delete command removes that one item, and a missing
 * URL reaches the update callback as an IOException. The read and write helpers drive TikXml
 * through an okio Buffer to check XML round trips and strict parsing.
 */
package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.TikXml
import cz.jalmevel.cityguide.TestServer
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.et_importer.util.PreparatorUtils
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.CityServer
import java.io.File
import java.io.IOException
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * A relative path is resolved against the working directory, so these tests have to run from
     * the project root that holds stubs/data.
     */
    private val sample = File("stubs/data/database.xml").readText()

    /**
     * With strict false, TikXml skips elements the model doesn't map; with strict true the same
     * input throws an IOException, as unknownElementThrowsOnlyWhenStrict checks.
     */
    private fun read(xml: String, strict: Boolean = false) = TikXml.Builder().exceptionOnUnreadXml(strict).build()
        .read(Buffer().writeUtf8(xml), CityguidePreparatorResponse::class.java)

    private fun write(response: CityguidePreparatorResponse) =
        Buffer().also { TikXml.Builder().build().write(it, response) }.readUtf8()

    @Test
    fun updateStoresTheSampleAndItsFiles() {
        TestServer.point()
        val repository = CityguidePreparatorRepository()
        // Starts as a non-null placeholder, so the wait below can only pass once the callback
        // hands back null, which this test treats as success; a failure leaves a Throwable in
        // place.
        var result: Throwable? = Exception("not done")
        repository.update(c.preparatorUrl) { result = it }
        assertTrue(idleUntil { result == null })
        assertEquals(c.preparatorUrl, repository.updateContentUrlLiveData.value)

        val item = db.itemDao().loadByGuidOrUrl(101, null)!!
        assertEquals(11, item.attributes.size)
        assertEquals(listOf(1, 2, 3), item.contacts.map { it.type })
        assertNotNull(item.dates.single().startDate)
        assertNotNull(PreparatorUtils.getLocalFileFromPath("sample.pdf"))
        assertEquals(5, PreparatorUtils.getGpxFile("track.gpx")!!.treks!![0].trekSegments!![0].trekPoints!!.size)
        // Lookups by guid, by url, and for neither
        assertEquals(101L, db.itemDao().loadByGuidOrUrl(-1, "http://127.0.0.1/mista/101")?.guid)
        assertNull(db.itemDao().loadByGuidOrUrl(-1, "-1"))
        assertEquals("Akce", db.sectionDao().loadBriefByGuidOrUrl(2, null)?.title)
        assertEquals(3L, db.sectionDao().loadBriefByGuidOrUrl(-1, "cityguide://section?guid=3")?.guid)
        assertNull(db.sectionDao().loadBriefByGuidOrUrl(-1, "-1"))
    }

    @Test
    fun deleteCommandRemovesAnItemAndAFailedDownloadSaysSo() {
        TestServer.point()
        // The blocking update loads the sample first, so guids 104 and 105 exist before the delete
        // command arrives.
        CityguidePreparatorRepository().updateBlocking(c.preparatorUrl)
        val dir = Files.createTempDirectory("cmd").toFile()
        File(dir, "database.xml").writeText(
            "<cityguidePreparatorResponse><commands><command type=\"delete\" guid=\"105\"/></commands></cityguidePreparatorResponse>")
        val server = CityServer(dir).start()
        CityguidePreparatorRepository().updateBlocking("${server.baseUrl}/data/database.xml")
        server.stop()
        // Guid 105 is gone while 104 remains, so the command deletes one guid rather than
        // replacing the stored data.
        assertNull(db.itemDao().loadByGuidOrUrl(105, null))
        assertNotNull(db.itemDao().loadByGuidOrUrl(104, null))

        // Unlike the first test, this wait is for a non-null result, because failure is the
        // expected outcome here.
        var result: Throwable? = null
        CityguidePreparatorRepository().update("${TestServer.server.baseUrl}/data/missing.xml") { result = it }
        assertTrue(idleUntil { result != null })
        assertTrue(result is IOException)
    }

    @Test
    fun writtenXmlReadsBackToTheSameContent() {
        // The second pass is compared with the first rather than with the sample text, since
        // TikXml's output need not keep the sample's formatting; once written, write(read(x)) has
        // to be stable.
        val first = write(read(sample))
        assertEquals(first, write(read(first)))
        val again = read(first)
        assertEquals(listOf(101L, 102L, 103L, 104L, 105L), again.entities!!.items.map { it.guid })
        assertTrue(again.entities!!.items[0].attributes[7].value!!.contains("\"name\":\"Jana Nováková\""))
        assertEquals(999L, again.commands!!.commands.single().guid)
    }

    @Test
    fun unknownElementThrowsOnlyWhenStrict() {
        val xml = "<cityguidePreparatorResponse><unknown><x/></unknown>" +
            "<entities><section guid=\"7\" title=\"S\"/></entities></cityguidePreparatorResponse>"
        assertThrows(IOException::class.java) { read(xml, strict = true) }
        assertEquals(7L, read(xml).entities!!.sections.single().guid)
    }
}
