/*
 * Fetches document categories (cards) and documents from a SOAP web service, saves them through
 * the shared DatabaseHelper, and reads them back from that cache. The fetch methods read the
 * service settings and user ID from default SharedPreferences. Each fetch parses every entry of
 * the response into the shared cards or docs field, saves the whole list only after every entry
 * has parsed, and returns that field. When the device is offline, a toast is posted to the main
 * looper, so the fetches can run off the UI thread. The cache methods look up the helper again on
 * every call and replace the fields with whatever the database returns.
 */
package com.pelnerel.trackitassessment.docdate

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Toast

import com.pelnerel.trackitassessment.docdate.model.db.Document
import com.pelnerel.trackitassessment.docdate.model.db.DocumentCard
import com.pelnerel.trackitassessment.utilities.DatabaseHelper
import com.pelnerel.trackitassessment.utilities.DatabaseManager
import com.pelnerel.trackitassessment.utilities.FirebasePostException
import com.pelnerel.trackitassessment.utilities.Utilities
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper

import org.ksoap2.serialization.SoapObject

class DocDateRepository {
    private var preferences: SharedPreferences? = null
    /**
     * Filled by fetchDocCards and swapped out by getCachedCards, and both return this field
     * itself. A list returned by one fetch is therefore cleared and refilled by the next fetch on
     * the same instance, unless getCachedCards has replaced the field in between.
     */
    private var cards = ArrayList<DocumentCard>()
    lateinit var response: SoapObject
    private var databaseHelper: DatabaseHelper? = null

    private var docs = ArrayList<Document>()

    @Throws(Exception::class)
    private fun parseParentCard(soapPrimitive: SoapObject) {
        val docCard = DocumentCard()
        docCard.cardId = soapPrimitive.getAttributeAsString("ID")
        docCard.cardName = soapPrimitive.getAttributeAsString("DOC_NAME")
        docCard.parentId = soapPrimitive.getAttributeAsString("PARENT_ID")
        docCard.hasChild = soapPrimitive.getAttributeAsString("Has_Child")
        cards.add(docCard)
    }

    // Adds every nested card, descending into those marked as having children.
    @Throws(Exception::class)
    private fun parseChildCards(soap: SoapObject) {
        // Parsing runs depth-first, so each child follows its parent before the next sibling: A
        // holding B (Has_Child "Yes", holding C) and D gives A, B, C, D. The "Yes" check ignores
        // case, and any property that is not a SoapObject fails the cast and throws.
        val childCount = soap.propertyCount
        for (i in 0 until childCount) {
            val childSoap = soap.getProperty(i) as SoapObject
            val card = DocumentCard().apply {
                cardId = childSoap.getAttributeAsString("ID")
                cardName = childSoap.getAttributeAsString("DOC_NAME")
                parentId = childSoap.getAttributeAsString("PARENT_ID")
                hasChild = childSoap.getAttributeAsString("Has_Child")
            }
            cards.add(card)
            if (card.hasChild.equals("Yes", true)) {
                parseChildCards(childSoap)
            }
        }
    }

    fun fetchDocCards(context: Context): ArrayList<DocumentCard> {
        // Clearing first means an offline call returns an empty list.
        cards.clear()

        preferences = PreferenceManager.getDefaultSharedPreferences(context)

        if (Utilities.isOnline(context)) {
            try {
                val url = preferences?.getString("vigilManagerWebServiceURL", "")
                val username = preferences?.getString("vigilManagerWebServiceUsername", "")
                val password = preferences?.getString("vigilManagerWebServicePassword", "")
                val pId = preferences?.getString("newLoggedPId", "")

                response = VigilManagerWebServicesHelper.getDocCategories(url, username, password, pId)

                // The first property of the response is a container whose properties are the
                // top-level category entries.
                val getDocType = response.getProperty(0) as SoapObject
                val docCount = getDocType.propertyCount
                for (i in 0 until docCount) {
                    val soapPrimitive = getDocType.getProperty(i) as SoapObject
                    parseParentCard(soapPrimitive)
                    // Top-level entries are always scanned for children whatever their Has_Child
                    // value; only nested entries need "Yes" to be scanned further.
                    parseChildCards(soapPrimitive)
                }

                println("Cards Found >${cards.size}")
                saveCards(cards)
            } catch (e: Exception) {
                // After a failure the cards parsed before it are still returned, but they are not
                // saved, because saveCards is never reached.
                FirebasePostException.postException(e)
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
            }
        }

        return cards
    }

    @Throws(java.lang.Exception::class)
    private fun parseDocument(soapPrimitive: SoapObject) {
        val document = Document()
        document.docId = soapPrimitive.getAttributeAsString("ID")
        document.docName = soapPrimitive.getAttributeAsString("DOCUMENT_NAME")
        document.itemType = soapPrimitive.getAttributeAsString("ITEM_NAME")
        // The DOC_TYPE_ID attribute is stored as the document's parentId.
        document.parentId = soapPrimitive.getAttributeAsString("DOC_TYPE_ID")
        document.docDate = soapPrimitive.getAttributeAsString("CREATED_DATE")
        document.docVersion = soapPrimitive.getAttributeAsString("DOC_VERSION")
        document.docLink = soapPrimitive.getAttributeAsString("AWS_FILE_NAME")
        docs.add(document)
    }

    /**
     * Works like fetchDocCards but on a flat response with no nesting, so each entry becomes
     * exactly one Document.
     */
    fun fetchDocs(context: Context): ArrayList<Document> {
        docs.clear()
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (Utilities.isOnline(context)) {
            try {
                val url =
                    preferences?.getString("vigilManagerWebServiceURL", "")
                val username =
                    preferences?.getString("vigilManagerWebServiceUsername", "")
                val password =
                    preferences?.getString("vigilManagerWebServicePassword", "")
                val pId = preferences?.getString("newLoggedPId", "")
                response = VigilManagerWebServicesHelper.getDocumentDetails(url, username, password, pId)
                val getDocType = response.getProperty(0) as SoapObject
                val docCount = getDocType.propertyCount
                for (i in 0 until docCount) {
                    val soapPrimitive = getDocType.getProperty(i) as SoapObject
                    parseDocument(soapPrimitive)
                }
                println("Cards Found >" + docs.size)

                saveDocs(docs)
            } catch (e: java.lang.Exception) {
                FirebasePostException.postException(e)
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
            }
        }
        return docs
    }

    private fun saveCards(cards: ArrayList<DocumentCard>) {
        databaseHelper = DatabaseManager.getInstance().helper
        // If the manager has no helper, the safe call skips the save without any error.
        databaseHelper?.addDocCards(cards)
    }

    private fun saveDocs(docs: ArrayList<Document>) {
        databaseHelper = DatabaseManager.getInstance().helper
        databaseHelper?.addDocDetails(docs)
    }

    fun isTableEmpty(tableName: String): Boolean? {
        databaseHelper = DatabaseManager.getInstance().helper
        // Returns null rather than a Boolean when the manager has no helper.
        return databaseHelper?.isTableEmpty(tableName)
    }

    fun clearTables() {
        databaseHelper = DatabaseManager.getInstance().helper
        databaseHelper?.deleteTableData("documentcard")
        databaseHelper?.deleteTableData("document")
    }

    fun getCachedCards(parentID:String): ArrayList<DocumentCard> {
        databaseHelper = DatabaseManager.getInstance().helper
        // With no helper, the cast of null to ArrayList throws instead of returning an empty list.
        cards = databaseHelper?.getDocCards(parentID) as ArrayList<DocumentCard>
        return cards
    }

    fun getCachedDocs(parentID:ArrayList<String>): ArrayList<Document> {
        databaseHelper = DatabaseManager.getInstance().helper
        // Takes several parent IDs in one query. Like getCachedCards, it throws when no helper is
        // available.
        docs = databaseHelper?.getDocDetails(parentID) as ArrayList<Document>
        return docs
    }
}
