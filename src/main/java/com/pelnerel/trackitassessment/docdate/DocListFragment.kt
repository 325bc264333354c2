/*
 * Shows the documents held in DocDateActivity.docsLiveData, or a "no data" view when there are
 * none. onCreateView only sets up the views and attaches no adapter. An adapter appears only once
 * updateListVisibility finds documents, and it creates a new one bound to the same LiveData on
 * every such call. refreshAdapter then notifies whichever adapter was created last.
 */
package com.pelnerel.trackitassessment.docdate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnerel.trackitassessment.R
import com.pelnerel.trackitassessment.docdate.adapters.DocListAdapter
import com.pelnerel.trackitassessment.docdate.model.db.Document

class DocListFragment : Fragment() {

    interface DocClickListener{
        fun onDocClicked(doc: Document)
    }

    private var adapter: DocListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var noDataView: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_docs_list, container, false)

        recyclerView = view.findViewById(R.id.docList)
        noDataView = view.findViewById(R.id.noDataFound)
        var linearLayoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = linearLayoutManager

        val divider  = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
        divider.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.event_logger_divider)!!)
        recyclerView?.addItemDecoration(divider)

        return view
    }

    fun refresh() {
        updateListVisibility()
    }

    fun updateListVisibility() {
        // Before onCreateView has set the views, this changes nothing.
        if (DocDateActivity.docsLiveData.value.isNullOrEmpty() || recyclerView == null) {
            recyclerView?.visibility = View.GONE
            noDataView?.visibility = View.VISIBLE
        } else {
            recyclerView!!.visibility = View.VISIBLE
            noDataView!!.visibility = View.GONE
            // A fresh adapter replaces the previous one on every call that finds documents.
            adapter = DocListAdapter(this, DocDateActivity.docsLiveData, requireActivity())
            recyclerView!!.adapter = adapter
        }
    }

    /**
     * Does nothing until updateListVisibility has created an adapter. It never switches
     * visibility, so moving from empty to non-empty needs updateListVisibility.
     */
    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }
}
