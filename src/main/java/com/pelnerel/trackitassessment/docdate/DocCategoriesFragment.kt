/*
 * Shows the document-card tree one level at a time, taking each level from the local cache through
 * the repository. The current level lives in DocDateActivity.cardsLiveData. Each navigation method
 * replaces or edits that list and then notifies DocFolderAdapter. onCreateView must run first,
 * because it creates the adapter that the other methods reach through !!. Opening a card records
 * its name in DocDateActivity.pendingBackTarget, and returning to the root resets that value.
 */
package com.pelnerel.trackitassessment.docdate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelnerel.trackitassessment.R
import com.pelnerel.trackitassessment.docdate.adapters.DocFolderAdapter
import com.pelnerel.trackitassessment.docdate.model.db.DocumentCard

import com.pelnerel.trackitassessment.databinding.FragmentDocCategoriesBinding

class DocCategoriesFragment : Fragment() {

    private var binding: FragmentDocCategoriesBinding? = null
    private var adapter: DocFolderAdapter? = null
    /**
     * Only the cache reads of this repository are used here, so nothing in this fragment starts a
     * network fetch.
     */
    private val repository = DocDateRepository()

    interface CardClickListener{
        fun onCardClicked(card: DocumentCard)
    }

    /**
     * Returns to the top level, where "Parent" is the parent ID that the cached root cards are
     * queried by.
     */
    fun resetToRoot() {
        DocDateActivity.cardsLiveData.value!!.clear()
        DocDateActivity.pendingBackTarget = ""
        DocDateActivity.cardsLiveData.value = repository.getCachedCards("Parent")
        adapter!!.notifyDataSetChanged()
    }

    fun openCard(selectedCard: DocumentCard) {
        DocDateActivity.cardsLiveData.value!!.clear()
        DocDateActivity.pendingBackTarget = selectedCard.cardName
        DocDateActivity.cardsLiveData.value = repository.getCachedCards(selectedCard.cardId)
        // Puts the opened card at index 0 so it heads its own children; a card with two children
        // gives a list of three, the card and then those two.
        DocDateActivity.cardsLiveData.value!!.add(0, selectedCard)
        adapter!!.notifyDataSetChanged()
    }

    fun refreshCards() {
        DocDateActivity.cardsLiveData.value = repository.getCachedCards("Parent")
        // Unlike onCreateView, an empty root here also empties the list in docsLiveData.
        if (DocDateActivity.cardsLiveData.value?.isEmpty() == true) {
            DocDateActivity.docsLiveData.value?.clear()
            Toast.makeText(context, "No data found", Toast.LENGTH_LONG).show()
        }

        adapter!!.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_doc_categories, container, false)

        var linearLayoutManager = LinearLayoutManager(activity)
        binding?.categoryList?.layoutManager = linearLayoutManager
        val divider  = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
                    divider.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.event_logger_divider)!!)
                    binding?.categoryList?.addItemDecoration(divider)

        DocDateActivity.cardsLiveData.value = repository.getCachedCards("Parent")

        if (DocDateActivity.cardsLiveData.value?.isEmpty() == true) {
            Toast.makeText(context, "No data found", Toast.LENGTH_LONG).show()
        }

        // The adapter is built even when the root list is empty, so the navigation methods always
        // have one to notify.
        adapter = DocFolderAdapter(this, DocDateActivity.cardsLiveData, requireActivity())
        binding?.categoryList?.adapter = adapter

        return binding?.root
    }
}
