/*
 * Shows document category cards, each with its name plus a background and icon that reflect
 * whether the card is selected and whether it has children. The adapter reads the shared
 * MutableLiveData list directly, so the row count and every bind use its current value. A tap on a
 * row goes to the owning fragment, which opens a card or resets to the root, and to the hosting
 * activity, which must implement the fragment's CardClickListener or the cast throws.
 */
package com.pelnerel.trackitassessment.docdate.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.trackitassessment.R
import com.pelnerel.trackitassessment.docdate.DocCategoriesFragment
import com.pelnerel.trackitassessment.docdate.model.db.DocumentCard

class DocFolderAdapter(
    private val docFoldersFragment: DocCategoriesFragment,
    private var foldersData: MutableLiveData<ArrayList<DocumentCard>>,
    activity: FragmentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Kept as an Activity so that binds can look up colors through its resources.
     */
    private var activity: Activity = activity

    class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: LinearLayout = itemView.findViewById(R.id.rootItem)
        val nameView: TextView = itemView.findViewById(R.id.docFolderText)
        val iconView: ImageView = itemView.findViewById(R.id.folderIcon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.doc_folder_item, parent, false)
        return FolderViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list value gives zero rows instead of throwing.
        return foldersData.value?.size ?: 0
    }
//Binding data to ViewHolder:

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val folderViewHolder = holder as FolderViewHolder
//The adapter binds data to each folder item. For example, it sets the folder's name (nameView.text) and adjusts the background color and icon based on whether the folder is selected or not.
        folderViewHolder.nameView.text = foldersData.value!![position].cardName

        folderViewHolder.rootLayout.setOnClickListener(View.OnClickListener {
            // The position is read again at click time, because the one passed to onBindViewHolder
            // can be stale after items move.
            val position = folderViewHolder.bindingAdapterPosition
            var folderData = foldersData.value!![position]

            // A second tap on the selected card at position 0 goes back to the root and skips the
            // activity notification. A selected card at any other position falls through and is
            // opened again.
            if (folderData.selected) {
                if (position == 0) {
                    docFoldersFragment.resetToRoot()
                    return@OnClickListener
                }
            }
            // Only the data flag is set here. The gray background and back arrow appear once this
            // row is bound again.
            foldersData.value!![position].selected = true
            // The check ignores case, so "yes" also counts as having children. Both branches
            // notify the activity with the same card.
            if (folderData.hasChild.equals("Yes", true)) {
                docFoldersFragment.openCard(foldersData.value!![holder.adapterPosition])
                (docFoldersFragment.requireActivity() as DocCategoriesFragment.CardClickListener).onCardClicked(
                    folderData)
            } else {
                (docFoldersFragment.requireActivity() as DocCategoriesFragment.CardClickListener).onCardClicked(
                    folderData)
            }


        })
        if (foldersData.value!![position].selected)
        {
            // On selected rows the back arrow works as a button that resets to the root.
            folderViewHolder.rootLayout.setBackgroundColor(activity.resources.getColor(R.color.android_gray_light_3))
            folderViewHolder.iconView.setImageResource(R.drawable.ic_arrow_back)
            folderViewHolder.iconView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    docFoldersFragment.resetToRoot()
                }
            })
        } else {
            folderViewHolder.rootLayout.setBackgroundColor(activity.resources.getColor(R.color.white))
            // The listener is cleared because this holder may be recycled from a selected row that
            // set one.
            folderViewHolder.iconView.setOnClickListener(null)
            folderViewHolder.iconView.isClickable = false
            // Unselected cards show an add icon when they have children and an attachment icon
            // otherwise.
            if (foldersData.value!![position].hasChild.equals("Yes", true)) {
                folderViewHolder.iconView.setImageResource(R.drawable.ic_add)
            } else {
                folderViewHolder.iconView.setImageResource(R.drawable.ic_attachment_file)
            }
        }
    }
}
