/*
 * Lets the user pick a map marker symbol and colour for one device and saves the pair as a single
 * "<symbol>_<color>" name. onCreate builds the symbol list. onCreateView then reads the device
 * from the arguments and wires the back button, and initFindViews parses the device's current
 * category to preselect a symbol, loads that symbol's colours from ShowMarkerColors and hands off
 * to setColorRecycler to preselect the colour. Clicks from the two adapters update selectedSymbol
 * and selectedColor, and the confirm button compares the result with the starting pair to decide
 * between closing and sending an update. A successful update reopens EditDeviceFragment for the
 * same device.
 */
package com.fenmenix.rawbike.view.fragments.editdevices

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.controller.webservices.DeviceWebServices
import com.fenmenix.rawbike.controller.webservices.ResponseCallback
import com.fenmenix.rawbike.modal.requestmodel.DeviceUpadteMarkerRequest
import com.fenmenix.rawbike.modal.requestmodel.IconsColorDataRequest
import com.fenmenix.rawbike.modal.requestmodel.IconsSymbolDataRequest
import com.fenmenix.rawbike.modal.responsemodel.GetPositionArrayData
import com.fenmenix.rawbike.utils.SharedPrefs
import com.fenmenix.rawbike.utils.ShowMarkerColors
import com.fenmenix.rawbike.view.adapter.ChooseColorIconAdapter
import com.fenmenix.rawbike.view.adapter.ChooseSymbolAdapter
import com.fenmenix.rawbike.view.adapter.onClickColor
import com.fenmenix.rawbike.view.adapter.onClickSymbol
import com.fenmenix.rawbike.view.dialogs.ErrorMessageDialog
import com.fenmenix.rawbike.view.dialogs.ProgressDialog
import java.util.Locale

class EditIconFragment : Fragment(), onClickSymbol,
    onClickColor {

    var mRecyclerSymbol: RecyclerView? = null
    var mRecyclerColor: RecyclerView? = null
    /**
     * Filled once in setSymbols; onClickSymBolIcon reads the pos it receives back into this list.
     */
    var listSymbols: ArrayList<IconsSymbolDataRequest> = ArrayList()
    /**
     * Replaced rather than appended to whenever a symbol is chosen, so onClcikColorIcon's pos
     * indexes the colour set of the current symbol.
     */
    var listColor: ArrayList<IconsColorDataRequest> = ArrayList()
    private var mTvConfirm: TextView? = null
    var iv_back: ImageView? = null
    private var devicesData: GetPositionArrayData? = null
    /**
     * One sixth of the screen width in pixels, set in initFindViews before either adapter is built
     * and passed to both; a 1080-pixel-wide screen gives 180.
     */
    var width: Int? = null
    private var mAdpaterColor: ChooseColorIconAdapter? = null
    private var selectMarkerName: String? = null
    /**
     * The "<symbol>_<color>" name the device had when the screen opened; it stays null if the
     * device's colour is not found, so any confirm then differs from it.
     */
    private var alreadyselectMarkerName: String? = null
    /**
     * Current picks, changed by the adapter click callbacks; selectedSymbol starts as "default"
     * from setSymbols.
     */
    private var selectedSymbol: String? = null
    private var selectedColor: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onCreateView so listSymbols is ready when initFindViews looks up the
        // device's symbol.
        setSymbols()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_edit_icon, container, false)
        // Must come before initFindViews, which reads devicesData.category; a missing arguments
        // bundle throws here.
        getArgumentsData()
        initManageToolbar(view)
        initFindViews(view)



        return view
    }

    fun getArgumentsData() {
        devicesData =
            arguments!!.getSerializable("DEVICE_DATA") as GetPositionArrayData
    }

    /**
     * Needs listColor and selectedSymbol from initFindViews. For example, category "Car_Red" gives
     * colorName "red"; if "red" is in listColor its position is preselected and
     * alreadyselectMarkerName becomes "car_red". A category without "_" falls back to "blue".
     */
    fun setColorRecycler() {
        var selectedColorPos = 0
        var colorName = "blue"
        // category is stored as "<symbol>_<color>"
        if (devicesData!!.category.contains("_")) {
            colorName = devicesData!!.category.split("_")[1].lowercase(Locale.getDefault())
        }


        // There is no break, so with duplicate names the last match wins; with no match position 0
        // is highlighted but selectedColor is left unchanged.
        for (i in listColor.indices) {
            if (colorName == listColor[i].colorName) {
                selectedColorPos = i
                selectedColor = listColor[i].colorName
                alreadyselectMarkerName = selectedSymbol + "_" + selectedColor
            }
        }
        mRecyclerColor?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mAdpaterColor = ChooseColorIconAdapter(
            activity!!,
            selectedColorPos,
            this,
            selectedSymbol!!,
            width!!
        )
        mAdpaterColor!!.updateData(listColor)


        mRecyclerColor!!.adapter = mAdpaterColor
        // Posted 100 ms later so the scroll runs after the new adapter has had a chance to lay out
        // its items.
        Handler().postDelayed({ mRecyclerColor!!.smoothScrollToPosition(selectedColorPos) }, 100)
    }


    private fun initFindViews(itemView: View?) {
        mRecyclerSymbol = itemView?.findViewById(R.id.mRecyclerSymbol)

        mRecyclerColor = itemView?.findViewById(R.id.mRecyclerColor)
        mTvConfirm = itemView?.findViewById(R.id.mTvConfirm)
        val displayMetrics = resources.displayMetrics
        val height = displayMetrics.heightPixels
        width = displayMetrics.widthPixels / 6

        mTvConfirm!!.setOnClickListener {
            // Built on each tap from the current picks and compared as a plain string with the
            // starting pair.
            selectMarkerName = selectedSymbol + "_" + selectedColor
            // An unchanged selection, or one with no colour, just closes the screen without a
            // network call.
            if (alreadyselectMarkerName != selectMarkerName) {

                if (selectedColor != null) {
                    updateDeviceMarker()
                } else {
                    requireActivity().supportFragmentManager.popBackStack()
                }


            } else {
                requireActivity().supportFragmentManager.popBackStack()
            }

        }


        val mImgGreyBg = itemView?.findViewById<ImageView>(R.id.mImgGreyBg)

        // Parsed the same way as the colour in setColorRecycler: "Car_Red" gives "car", which
        // matches position 2 of listSymbols; without "_" the symbol is "default".
        var selectedSymbolPos = 0
        var symbolName = "default"
        if (devicesData!!.category.contains("_")) {
            symbolName = devicesData!!.category.split("_")[0].lowercase(Locale.getDefault())
        }


        for (i in listSymbols.indices) {
            if (symbolName == listSymbols[i].symbolName) {
                selectedSymbolPos = i
                selectedSymbol = symbolName
            }
        }


        mRecyclerSymbol?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerSymbol?.adapter = ChooseSymbolAdapter(activity!!, selectedSymbolPos, listSymbols, width!!, this)


        // Same delayed scroll as for the colour list.
        Handler().postDelayed({ mRecyclerSymbol!!.smoothScrollToPosition(selectedSymbolPos) }, 100)


        val icColormap = ShowMarkerColors()
        // Colours depend on the symbol, so they are loaded by its uppercase name, e.g. "CAR".
        // setColorRecycler then builds the colour adapter from this list.
        listColor = icColormap.showCustomMarkers(symbolName.uppercase(Locale.getDefault()))

        setColorRecycler()


    }


    private fun initManageToolbar(itemView: View?) {
        iv_back = itemView?.findViewById(R.id.iv_back)
        iv_back?.setOnClickListener { requireActivity().supportFragmentManager.popBackStack() }

    }

    fun setSymbols() {
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_ic_default, "default"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_bicycle_blue, "bicycle"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_car_blue, "car"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_boat_blue, "boat"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_jetski_blue, "jetski"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_monstertruck_blue, "monstertruck"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_motorcycle_blue, "bike"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_pet_blue, "pet"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_rv_lightblue, "rv"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_sailboat_blue, "sailboat"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_scooter_blue, "scooter"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_tractor_blue, "tractor"))
        listSymbols.add(IconsSymbolDataRequest(R.drawable.svg_truck_blue, "truck"))

        selectedSymbol = listSymbols[0].symbolName
    }

    fun setColor() {
        listColor.add(IconsColorDataRequest(R.drawable.svg_ic_default, "blue"))
        listColor.add(IconsColorDataRequest(R.drawable.svg_default_green, "green"))
        listColor.add(IconsColorDataRequest(R.drawable.svg_default_grey, "grey"))
        listColor.add(IconsColorDataRequest(R.drawable.svg_default_lightblue, "lightblue"))
        listColor.add(IconsColorDataRequest(R.drawable.svg_default_orange, "orange"))
        listColor.add(IconsColorDataRequest(R.drawable.svg_default_pink, "pink"))
        listColor.add(IconsColorDataRequest(R.drawable.svg_default_purple, "purple"))
        listColor.add(IconsColorDataRequest(R.drawable.svg_default_red, "red"))
        listColor.add(IconsColorDataRequest(R.drawable.svg_default_yellow, "yellow"))

        selectedColor = listColor[0].colorName
    }

    override fun onClickSymBolIcon(pos: Int) {

        // Swaps in the colour set for the new symbol. selectedColor keeps its previous name until
        // a colour is tapped, so confirming right away pairs the new symbol with the old colour
        // name.
        selectedSymbol = listSymbols[pos].symbolName

        val icColormap = ShowMarkerColors()
        listColor = icColormap.showCustomMarkers(selectedSymbol!!.uppercase(Locale.getDefault()))
        mAdpaterColor!!.updateData(listColor)


    }

    override fun onViewWidthColor(width: Int) {

    }

    override fun onViewWidthSymbol(width: Int) {

    }


    override fun onClcikColorIcon(pos: Int) {
        selectedColor = listColor[pos].colorName
    }


    private fun updateDeviceMarker() {
        // Every branch of responseCallback closes this dialog.
        ProgressDialog.showDialog(activity!!)

        // Sends the device id with the combined name built by the confirm listener; the stored
        // access token must exist or the !! throws.
        DeviceWebServices.updateDeviceMarker(
            activity!!,
            SharedPrefs.getString("ACCESS_TOKEN")!!,
            DeviceUpadteMarkerRequest(devicesData!!.id, selectMarkerName!!),
            responseCallback
        )
    }


    val responseCallback: ResponseCallback = object : ResponseCallback {
        override fun onSuccess(response: Any) {
            ProgressDialog.hideDialog()
            // A reply that comes after the user left this screen changes no screen.
            if (!isAdded) return
            // Drops this screen first, then opens EditDeviceFragment with the same devicesData
            // object this screen received and adds it to the back stack.
            requireActivity().supportFragmentManager.popBackStack()
            val fragment: Fragment = EditDeviceFragment()
            val bundle = Bundle()
            bundle.putSerializable("DEVICE_DATA", devicesData)
            fragment.arguments = bundle
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit()
        }

        override fun onFailure(throwable: Throwable) {
            // A failure only hides the progress dialog; the screen stays open with the current
            // picks.
            ProgressDialog.hideDialog()

        }

        override fun onError(error: String) {
            ProgressDialog.hideDialog()
            // Same guard as onSuccess, since showing the dialog needs the activity.
            if (!isAdded) return
            ErrorMessageDialog.showDialog(activity!!, error)


        }
    }


}
