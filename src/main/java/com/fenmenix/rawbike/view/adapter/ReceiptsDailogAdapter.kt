package com.fenmenix.rawbike.view.adapter

import android.os.AsyncTask
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.responsemodel.ReceiptDialogList
import com.fenmenix.rawbike.utils.CommonMethods
import java.net.URL
import java.net.URLConnection

/**
 * Lists receipt dates with a download button. A click passes that row's link and position to
 * OnClickDownloadReceipt.
 */
class ReceiptsDailogAdapter(
    var list: ArrayList<ReceiptDialogList>,
    var onClickDownloadReceipt:OnClickDownloadReceipt
) :
    RecyclerView.Adapter<ReceiptsDailogAdapter.ViewHolder>() {
    var size:String? = ""
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ReceiptsDailogAdapter.ViewHolder {
        // in this method we are inflating the layout
        // on below line we are creating a variable for
        // our layout inflater and passing our context to it.
        val layoutInflater = LayoutInflater.from(parent.context)
        // on below line we are inflating our layout
        // file for our recycler view items.
        val listItem = layoutInflater.inflate(R.layout.layout_receipt_dialog_adapter, parent, false)

        return ReceiptsDailogAdapter.ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
       return  list.size
    }

    /**
     * Ids equal positions, so an id stays tied to a row only while the list order is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is never reused for a different row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvDate=itemView.findViewById<TextView>(R.id.mTvDate)
        val mTvSize=itemView.findViewById<TextView>(R.id.mTvSize)
        val mImgDownload=itemView.findViewById<ImageView>(R.id.mImgDownload)

    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
      holder.mTvDate.text=list[position].date
        holder.mImgDownload.setOnClickListener {
            onClickDownloadReceipt.onClickDownload(list[position].link,position)
        }


    }

    /**
     * Reads the content length of a URL off the main thread and writes the formatted size into
     * textView.
     */
    inner class DownloadFileFromURL(var textView: TextView) :
        AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()

        }

        /**
         * Reads the file size in a background thread
         */
        override fun doInBackground(vararg f_url:String ):String? {
            try {
                // Only the first URL argument is used.
                val url = URL(f_url[0])
                val conection: URLConnection = url.openConnection()
                conection.connect()
                // getting file length
                val lenghtOfFile: Int = conection.getContentLength()
                Log.d("Length: ", lenghtOfFile.toString())
                return lenghtOfFile.toString()


            } catch (e: Exception) {

            }
// Reached only when an exception was caught, so any failure gives a null result.
return null
        }


        /**
         * Shows the formatted file size
         */
        override fun onPostExecute(file_url: String?) {
           // onPostExecute runs on the main thread, so textView can be updated here. The result is
           // also kept in the adapter's size field.
           size=file_url

           // A failed request gives a null result and leaves the size unshown.
           textView.text=CommonMethods().filesize((size ?: return).toInt())
        }

    }

interface OnClickDownloadReceipt
{
    fun onClickDownload(link: String,pos:Int)
}

}
