/*
 * Builds lists of colored marker icons for one vehicle or object type. A call takes an upper-case
 * type name and matches it against thirteen fixed keys. On a match it appends nine pairs of
 * drawable resource id and color name to a list held on the instance, then returns that same list
 * object. Nothing clears the list, so state carries across calls: a second call on one instance
 * appends after the first call's entries. A caller that needs exactly nine entries must use a
 * fresh instance for each call.
 */
package com.fenmenix.rawbike.utils

import com.fenmenix.rawbike.R
import com.fenmenix.rawbike.modal.requestmodel.IconsColorDataRequest

import java.util.ArrayList
import java.util.Locale

/**
 * Has no configuration; all output comes from the hard-coded branches in showCustomMarkers and the
 * mutable list field.
 */
class ShowMarkerColors {
    /**
     * Shared accumulator that every path of showCustomMarkers returns. It is public and nullable,
     * so assigning null from outside makes the next call throw NullPointerException at the first
     * list!! access. Because the returned object is this field, any change a caller makes to the
     * result also shows up here.
     */
    var list : ArrayList<IconsColorDataRequest>? = ArrayList<IconsColorDataRequest>()
    /**
     * Picks one branch by exact, case-sensitive string equality and returns list. For example, a
     * fresh instance called with "CAR" returns nine entries, the first pairing the blue car
     * drawable with "blue". A call with "Car" or "car" matches no branch and returns the list
     * unchanged, which is empty on a fresh instance.
     */
    fun showCustomMarkers(name : String) : ArrayList<IconsColorDataRequest>{
        // Each key is the literal uppercased with the device default locale, so name must already
        // be in that upper-case form. Under a Turkish default locale, for instance, the letter i
        // uppercases to a dotted capital I, so this key becomes "BİCYCLE" rather than "BICYCLE".
        if(name == "Bicycle".uppercase(Locale.getDefault())){
            // Each entry pairs a drawable resource id with a lowercase color name. Every branch
            // adds its nine entries in the same order, so on a fresh instance index 0 is always
            // blue and index 8 is always yellow, whatever the type.
            list!!.add(IconsColorDataRequest(R.drawable.svg_bicycle_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_bicycle_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_bicycle_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_bicycle_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_bicycle_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_bicycle_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_bicycle_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_bicycle_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_bicycle_yellow,"yellow"))
            return list!!
        }else if(name == "Boat".uppercase(Locale.getDefault())){
            // Same nine-color sequence as the bicycle branch, using the boat drawables. Each
            // branch returns right after its adds, so one call appends the entries of only one
            // type.
            list!!.add(IconsColorDataRequest(R.drawable.svg_boat_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_boat_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_boat_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_boat_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_boat_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_boat_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_boat_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_boat_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_boat_yellow,"yellow"))
            return list!!
        }else if(name == "Car".uppercase(Locale.getDefault())){
            list!!.add(IconsColorDataRequest(R.drawable.svg_car_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_car_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_car_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_car_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_car_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_car_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_car_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_car_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_car_yellow,"yellow"))
            return list!!
        }else if(name == "Default".uppercase(Locale.getDefault())){
            // The blue entry here uses svg_ic_default, while the other eight entries follow the
            // svg_default_ plus color pattern.
            list!!.add(IconsColorDataRequest(R.drawable.svg_ic_default,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_default_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_default_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_default_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_default_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_default_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_default_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_default_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_default_yellow,"yellow"))
            return list!!
        }else if(name == "Jetski".uppercase(Locale.getDefault())){
            // Jetski follows the common pattern, with svg_jetski_ drawables paired with the same
            // nine color names.
            list!!.add(IconsColorDataRequest(R.drawable.svg_jetski_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_jetski_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_jetski_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_jetski_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_jetski_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_jetski_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_jetski_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_jetski_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_jetski_yellow,"yellow"))
            return list!!
        }else if(name == "MonsterTruck".uppercase(Locale.getDefault())){
            list!!.add(IconsColorDataRequest(R.drawable.svg_monstertruck_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_monstertruck_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_monstertruck_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_monstertruck_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_monstertruck_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_monstertruck_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_monstertruck_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_monstertruck_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_monstertruck_yellow,"yellow"))
            return list!!
        }else if(name == "Bike".uppercase(Locale.getDefault())){
            // The key "BIKE" selects the svg_motorcycle drawables, so a caller that wants these
            // icons must pass the bike key, not a motorcycle name.
            list!!.add(IconsColorDataRequest(R.drawable.svg_motorcycle_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_motorcycle_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_motorcycle_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_motorcycle_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_motorcycle_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_motorcycle_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_motorcycle_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_motorcycle_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_motorcycle_yellow,"yellow"))
            return list!!
        }else if(name == "Pet".uppercase(Locale.getDefault())){
            list!!.add(IconsColorDataRequest(R.drawable.svg_pet_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_pet_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_pet_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_pet_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_pet_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_pet_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_pet_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_pet_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_pet_yellow,"yellow"))
            return list!!
        }else if(name == "RV".uppercase(Locale.getDefault())){
            // The two-letter key is compared like the others, so only the exact string "RV"
            // reaches this branch.
            list!!.add(IconsColorDataRequest(R.drawable.svg_rv_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_rv_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_rv_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_rv_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_rv_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_rv_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_rv_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_rv_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_rv_yellow,"yellow"))
            return list!!
        }else if(name == "Sailboat".uppercase(Locale.getDefault())){
            list!!.add(IconsColorDataRequest(R.drawable.svg_sailboat_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_sailboat_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_sailboat_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_sailboat_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_sailboat_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_sailboat_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_sailboat_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_sailboat_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_sailboat_yellow,"yellow"))
            return list!!
        }else if(name == "Scooter".uppercase(Locale.getDefault())){
            list!!.add(IconsColorDataRequest(R.drawable.svg_scooter_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_scooter_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_scooter_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_scooter_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.sg_scooter_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_scooter_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_scooter_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_scooter_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_scooter_yellow,"yellow"))
            return list!!
        }else if(name == "Tractor".uppercase(Locale.getDefault())){
            list!!.add(IconsColorDataRequest(R.drawable.svg_tractor_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_tractor_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_tractor_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_tractor_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_tractor_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_tractor_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_tractor_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_tractor_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_tractor_yellow,"yellow"))
            return list!!
        }else if(name == "Truck".uppercase(Locale.getDefault())){
            // Truck and MonsterTruck are separate keys, and because equality is exact,
            // "MONSTERTRUCK" never falls into this branch.
            list!!.add(IconsColorDataRequest(R.drawable.svg_truck_blue,"blue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_truck_green,"green"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_truck_grey,"grey"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_truck_lightblue,"lightblue"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_truck_orange,"orange"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_truck_pink,"pink"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_truck_purple,"purple"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_truck_red,"red"))
            list!!.add(IconsColorDataRequest(R.drawable.svg_truck_yellow,"yellow"))
            return list!!
        }
        // Reached when name matches none of the thirteen keys, including an empty string. No
        // entries are added and the list is returned as it is: empty on a fresh instance, but
        // still holding earlier entries otherwise.
        return list!!
    }
}
