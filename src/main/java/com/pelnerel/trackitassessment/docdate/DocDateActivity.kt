/*
 * Shows document categories (cards) and their documents in two fragments, and starts a download
 * when a document is tapped. onCreate shows a spinner and launches fetchCardsData, which takes one
 * of three paths: an empty DocumentCard table fetches cards and docs over the network; a set
 * "UserChanged" preference clears the tables and refetches; otherwise the cached top-level cards
 * are read. Card taps collect the card's id and all descendant ids, read the cached docs on IO,
 * then publish them through the companion's docsLiveData and refresh the list fragment. The Update
 * menu item clears everything and refetches with forUpdate set, which re-attaches the fragments.
 */
package com.pelnerel.trackitassessment.docdate

import android.app.ProgressDialog
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.pelnerel.trackitassessment.EventLogger.S3FileTransferHelper
import com.pelnerel.trackitassessment.R
import com.pelnerel.trackitassessment.docdate.model.db.Document
import com.pelnerel.trackitassessment.docdate.model.db.DocumentCard
import com.pelnerel.trackitassessment.utilities.ConnectionDetector
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog
import com.pelnerel.trackitassessment.utilities.Utilities
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocDateActivity : AppCompatActivity(), DocCategoriesFragment.CardClickListener, DocListFragment.DocClickListener {

    /**
     * Created in onCreate and used with !! elsewhere, so those methods must only run after
     * onCreate.
     */
    var repository: DocDateRepository? = null
        private set
    private var progressDialog: MaterialProgressDialog? = null
    private var cardsFragment: DocCategoriesFragment? = null
    private var docsFragment: DocListFragment? = null
    private var documentDownloader: S3FileTransferHelper? = null
    private val categoriesTag: String = "Categories"
    private val docsTag: String = "Docs"
    /**
     * Both lists are replaced by the lists the repository returns rather than filled in place, so
     * a reference taken earlier keeps the old list.
     */
    var cards: ArrayList<DocumentCard> = arrayListOf()
    var docs: ArrayList<Document> = arrayListOf()
    private var connectionDetector: ConnectionDetector? = null
    private var preferences: SharedPreferences? = null
    /**
     * Parents only the coroutines launched with Main + activityJob, which onDestroy cancels; the
     * plain CoroutineScope(...) launches below are not its children.
     */
    private val activityJob = Job()


    companion object {
        // Static and exposed as a plain field for Java callers; onBackPressed reads and resets it.
        @JvmField
        var pendingBackTarget = ""
        // Held in the companion, so these outlive any one activity instance; the getters return
        // these same objects.
        internal val cardsLiveData = MutableLiveData<ArrayList<DocumentCard>>()
        internal val docsLiveData = MutableLiveData<ArrayList<Document>>()

        fun getDocsLiveData(): MutableLiveData<ArrayList<Document>> {
            return docsLiveData
        }

        fun getCardsLiveData(): MutableLiveData<ArrayList<DocumentCard>> {
            return cardsLiveData
        }
    }

    /**
     * Every branch joins or launches its work before touching the fragments, so showFragments sees
     * the new lists on the paths that call it.
     */
    private suspend fun fetchCardsData(forUpdate: Boolean) {
        if (repository?.isTableEmpty("DocumentCard") == true) {
            if (connectionDetector?.isConnectingToInternet() == true) {
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.IO) {
                        // The cleared list is discarded on the next line anyway, since cards is
                        // reassigned to the fetched list.
                        cards.clear()
                        cards = repository!!.fetchDocCards(this@DocDateActivity)
                    }
                    withContext(Dispatchers.IO) {
                        docs = repository!!.fetchDocs(this@DocDateActivity)
                    }
                }.join()
                showFragments(forUpdate)
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show()
            }
        } else if (preferences?.getBoolean("UserChanged", false)!!) {
            if (connectionDetector?.isConnectingToInternet() == true) {
                CoroutineScope(Dispatchers.Main + activityJob).launch {
                    getDataForNewUser()
                }
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show()
                showProgress(false)
            }
            preferences?.edit()?.putBoolean("UserChanged", false)?.apply()
            return
        } else {
            // Only top-level cards, keyed "Parent", are read here; docs stay empty until a card is
            // clicked.
            CoroutineScope(Dispatchers.IO).launch {
                cards = repository!!.getCachedCards("Parent")
            }.join()
            showFragments(forUpdate)
            showProgress(false)
            return
        }
        // Reached only from the empty-table branch, online or offline, since the other two
        // branches return early.
        showProgress(false)
        preferences?.edit()?.putBoolean("UserChanged", false)?.apply()
    }

    /**
     * Depth-first: appends the ids of every descendant of card but not card itself, and recurses
     * only when hasChild is exactly "Yes".
     */
    private fun collectCardIds(card: DocumentCard, list: ArrayList<String>) {
        val cards = repository!!.getCachedCards(card.cardId)
        for (item in cards) {
            list.add(item.cardId)
            if (item.hasChild == "Yes") {
                collectCardIds(item, list)
            }
        }
    }

    /**
     * Same reset as updateData, minus showing the spinner, which the caller's path already
     * manages.
     */
    private suspend fun getDataForNewUser() {
        cardsLiveData.value?.clear()
        docsLiveData.value?.clear()
        CoroutineScope(Dispatchers.IO).launch {
            repository?.clearTables()
        }.join()
        fetchCardsData(false)
        showProgress(false)
    }

    /**
     * The outer launch on Main is not joined, so this returns before the LiveData is set and the
     * fragment refreshed; LiveData.value must be set on the main thread.
     */
    private suspend fun getDocumentsFromDB(parentId: ArrayList<String>) {
        docs.clear()
        CoroutineScope(Dispatchers.IO).launch {
            docs = repository!!.getCachedDocs(parentId)
        }.join()
        CoroutineScope(Dispatchers.Main).launch {
            getDocsLiveData().value = docs
            docsFragment!!.refresh()
        }
    }

    /**
     * true builds a new dialog each call; false dismisses only the most recently created one.
     */
    private fun showProgress(bool: Boolean) {
        if (bool) {
            progressDialog = MaterialProgressDialog(this)
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progressDialog?.setMessage("Fetching doc/date records...")
            progressDialog?.setCancelable(true)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
        } else if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Clearing both the LiveData lists and the tables makes fetchCardsData take its network
     * branch, and forUpdate makes showFragments re-attach the existing fragments.
     */
    private suspend fun updateData() {
        showProgress(true)
        cardsLiveData.value?.clear()
        docsLiveData.value?.clear()
        CoroutineScope(Dispatchers.IO).launch {
            repository?.clearTables()
        }.join()
        fetchCardsData(true)
        showProgress(false)
    }

    /** The company code: the web site address's second-to-last segment (after any trailing slash). */
    fun getSiteName(): String? {
        val vigilManagerWebSiteURL: Array<String>? =
            preferences?.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL))
                ?.trimEnd('/')?.split("/")?.toTypedArray()
        var siteName: String? = null
        if (vigilManagerWebSiteURL != null) {
            siteName = vigilManagerWebSiteURL[vigilManagerWebSiteURL.size - 2].toUpperCase(Locale.getDefault())
        }
        return siteName
    }

    /**
     * The first call finds the fragments by tag, which restores them after recreation, or creates
     * new ones.
     */
    fun showFragments(forUpdate: Boolean) {
        if (cardsFragment == null) {
            cardsFragment = supportFragmentManager.findFragmentByTag(categoriesTag) as DocCategoriesFragment? ?: DocCategoriesFragment()
            docsFragment = supportFragmentManager.findFragmentByTag(docsTag) as DocListFragment? ?: DocListFragment()
        }
        if (forUpdate) {
            // Detach then attach rebuilds each fragment's view; the refresh calls then reload
            // their contents.
            val cardsFrag = supportFragmentManager.findFragmentByTag(categoriesTag) as DocCategoriesFragment?
            val docsFrag = supportFragmentManager.findFragmentByTag(docsTag) as DocListFragment?
            supportFragmentManager.beginTransaction().detach(cardsFrag!!).attach(cardsFrag).commit()
            supportFragmentManager.beginTransaction().detach(docsFrag!!).attach(docsFrag).commit()
            cardsFrag.refreshCards()
            docsFrag.refreshAdapter()
        } else if (!supportFragmentManager.isStateSaved && supportFragmentManager.findFragmentByTag(categoriesTag) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentCards, cardsFragment!!, categoriesTag)
                .add(R.id.fragmentDocs, docsFragment!!, docsTag).commit()
        }
    }

    /**
     * A non-empty pendingBackTarget consumes exactly one back press, which is reset and shows the
     * top folders again, as the opened folder's back arrow does.
     */
    override fun onBackPressed() {
        if (pendingBackTarget.isEmpty()) {
            super.onBackPressed()
        } else {
            pendingBackTarget = ""
            cardsFragment?.resetToRoot()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones at normal size or smaller are locked to landscape.
        if (Utilities.isScreenSizeLowerThanOrEq(Configuration.SCREENLAYOUT_SIZE_NORMAL, this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        setContentView(R.layout.activity_doc_date)
        repository = DocDateRepository()
        connectionDetector = ConnectionDetector(this)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        showProgress(true)
        // Tied to activityJob, so it is cancelled with the activity; cards is published only after
        // fetchCardsData returns.
        CoroutineScope(Dispatchers.Main + activityJob).launch {
            fetchCardsData(false)
            getCardsLiveData().value = cards
        }
    }

    override fun onDestroy() {
        // Cancels only the coroutines launched with activityJob.
        activityJob.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.docdate_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item is matched by its title text, not its id.
        return if (item.title != null && item.title == "Update") {
            if (connectionDetector?.isConnectingToInternet() == true) {
                CoroutineScope(Dispatchers.Main + activityJob).launch {
                    updateData()
                }
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show()
            }
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Runs on IO because the repository reads here block.
     */
    override fun onCardClicked(card: DocumentCard) {
        CoroutineScope(Dispatchers.IO).launch {
            // Example: card A with child B, where B has child C, gives parentId [A, B, C]; direct
            // children are added here and deeper levels by collectCardIds.
            val parentId = arrayListOf<String>()
            if (card != null) {
                parentId.add(card.cardId)
                if (card.hasChild == "Yes") {
                    val cards = repository!!.getCachedCards(card.cardId)
                    cards.forEach {
                        parentId.add(it.cardId)
                        if (it.hasChild == "Yes") {
                            collectCardIds(it, parentId)
                        }
                    }
                }
            }
            // Called from this IO coroutine; getDocumentsFromDB itself switches to Main to
            // publish.
            getDocumentsFromDB(parentId)
        }
    }

    override fun onDocClicked(doc: Document) {
        if (documentDownloader == null) {
            // Built once with the dialog current at the time; dialogs created later by
            // showProgress are not passed to it.
            documentDownloader = S3FileTransferHelper(progressDialog, this, null)
        }
        // Joins site name, "DocumentComplianceFolder" and the doc link with the platform
        // separator, e.g. "ACME/DocumentComplianceFolder/<docLink>"; any exception from the
        // download is printed and swallowed.
        val path = "${getSiteName()}${File.separator}DocumentComplianceFolder${File.separator}${doc.docLink}"
        try {
            documentDownloader!!.downloadDocument(path, doc)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
