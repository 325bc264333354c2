/*
 * Lists documents as a table, with a header row on top and one row per document below it showing
 * name, item type, date and version. Position 0 is always the header, and every other position p
 * maps to document p - 1, so counting, view types, creation and binding all rely on that offset.
 * Tapping a row's attachment button passes its document to the hosting activity, which must
 * implement DocListFragment's DocClickListener. The button then stays blocked for three seconds.
 */
package com.pelnerel.trackitassessment.docdate.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.trackitassessment.R
import com.pelnerel.trackitassessment.docdate.DocListFragment
import com.pelnerel.trackitassessment.docdate.model.db.Document
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DocListAdapter(private val docsListFragment: DocListFragment,
                     private var docsData: MutableLiveData<ArrayList<Document>>?,
                     activity: FragmentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var activity: Activity = activity
    /**
     * View type for position 0. itemViewType marks document rows.
     */
    private var headerViewType = 0
    private val itemViewType = 1

    class DocItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val docNameView: TextView = itemView.findViewById(R.id.docName) //These TextViews are for displaying the document's name, item type, start date, and version.
        val itemTypeView: TextView = itemView.findViewById(R.id.itemType)
        val startDateView: TextView = itemView.findViewById(R.id.startDate)
        val docVersionView: TextView = itemView.findViewById(R.id.docVersion)
        val viewAttachmentButton: Button = itemView.findViewById(R.id.btn_viewAttachment) //Button for viewing the attachment related to the document.
    }


    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val docNameView: TextView = itemView.findViewById(R.id.docName)
        private val itemTypeView: TextView = itemView.findViewById(R.id.itemType)
        private val startDateView: TextView = itemView.findViewById(R.id.startDate)
        private val docVersionView: TextView = itemView.findViewById(R.id.docVersion)
        private val actionView: TextView = itemView.findViewById(R.id.action)
        //These TextViews represent the column headers of the list.

    }

    override fun getItemCount(): Int {
        // The header is counted only when the list has a value. Three documents give 4 rows, an
        // empty list gives 1 row (just the header), and a null value gives 0 rows.
        docsData?.value?.let { return it.size + 1 }
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            headerViewType
        } else {
            itemViewType
        }
    }

    /**
     * Header rows get nothing here. HeaderViewHolder only looks up its views and receives no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == itemViewType) {
            val holder: DocItemViewHolder = holder as DocItemViewHolder
            // The header occupies position 0, so the row at position 3 reads document index 2.
            holder.docNameView.text = docsData?.value!![holder.absoluteAdapterPosition - 1].docName
            holder.itemTypeView.text = docsData?.value!![holder.absoluteAdapterPosition - 1].itemType
            holder.startDateView.text = docsData?.value!![holder.absoluteAdapterPosition - 1].docDate
            holder.docVersionView.text =docsData?.value!![holder.absoluteAdapterPosition - 1].docVersion
            holder.viewAttachmentButton.setOnClickListener(View.OnClickListener {
//This line sets up an onClickListener for the "View Attachment" button within each list item
                holder.viewAttachmentButton.isEnabled = false
                (docsListFragment.requireActivity() as DocListFragment.DocClickListener).onDocClicked(
                    docsData?.value!![holder.absoluteAdapterPosition-1])
                // A new Main-thread scope is started for each click. After 3000 ms it re-enables
                // this holder's button.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(3000)
                    holder.viewAttachmentButton.isEnabled = true
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The header layout is inflated only for view type 0. Any other type gets a document row.
        if (viewType == headerViewType)
        {
            val headerView =
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.doc_details_header, parent,
                        false
                    )
            return HeaderViewHolder(headerView)
        } else {
            val listItemView =
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.doc_details_item, parent,
                        false
                    )
            return DocItemViewHolder(listItemView)
        }
    }
}
