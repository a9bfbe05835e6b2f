/*
 * Maps a marker's category name and status flag to an Android drawable resource id for its map
 * icon. showCustomMarkers is the only public entry point. Status 1 sends the name to an
 * exact-match table keyed by vehicle type and colour, and any other status sends it to a substring
 * scan that ignores the colour and picks the grey icon of the first type it finds. Both lookups
 * compare against upper-case keys without changing the case of the input, so a lower-case or
 * mixed-case name lands in the fallback. Neither path throws on unknown input, and both end in
 * svg_bicycle_blue.
 */
package com.fenmenix.rawbike.utils

import android.util.Log
import com.fenmenix.rawbike.R

/**
 * Holds no fields, so the result of each call depends only on its arguments, and one instance can
 * serve any number of markers.
 */
class MarkerCategory() {

    /**
     * Returns an R.drawable id and never null. Only status 1 counts as active, while 0, 2 or a
     * negative value all take the inactive path. Example: ("TRUCK_RED", 1) gives svg_truck_red,
     * while ("TRUCK_RED", 0) runs through every earlier key without a hit, matches TRUCK and gives
     * svg_truck_grey.
     */
    fun showCustomMarkers(name: String, status: Int) : Int {
        if(status == 1) {
            return returnActiveIcons(name)
        } else {
            // The name still carries its colour suffix here, and returnInactiveIcons discards it
            // by matching on substrings instead of whole names.
            return returnInactiveIcons(name)
        }


    }

    /**
     * Checks keys from top to bottom with contains() and returns the grey drawable of the first
     * vehicle type found anywhere in the name, so the colour part and any other text are ignored.
     * The check is case-sensitive, so "truck_red" matches no key and falls to the last branch.
     * Because the first hit wins, a key that occurs inside another key must be tested after it.
     */
    private fun returnInactiveIcons(markerCategory: String): Int {
        // Each test rebuilds its key with toUpperCase() before comparing. A name holding two type
        // words, such as both BOAT and CAR, takes whichever key is tested first, which here is
        // BOAT.
        return if(markerCategory.contains("Bicycle".toUpperCase())) {
             R.drawable.svg_bicycle_grey
        } else if(markerCategory.contains("Sailboat".toUpperCase())) {
             // Above "Boat", which "SAILBOAT" also contains.
             R.drawable.svg_sailboat_grey
        } else if(markerCategory.contains("Boat".toUpperCase())) {
             // Only names without SAILBOAT reach this test, so a plain name such as "BOAT_RED"
             // returns svg_boat_grey.
             R.drawable.svg_boat_grey
        }
        else if(markerCategory.contains("Car".toUpperCase())) {
             // Unless BICYCLE, SAILBOAT or BOAT matched first, any name with the letters CAR
             // anywhere in it resolves to the car icon, because every later key is tested after
             // this one.
             R.drawable.svg_car_grey
        }
        else if(markerCategory.contains("Default".toUpperCase())) {
             // Both a bare "DEFAULT" and coloured forms such as "DEFAULT_RED" end here with the
             // grey default icon.
             R.drawable.svg_default_grey
        }
        else if(markerCategory.contains("Jetski".toUpperCase())) {
             R.drawable.svg_jetski_grey
        }
        else if(markerCategory.contains("MonsterTruck".toUpperCase())) {
             // This test must stay above the TRUCK test. "MONSTERTRUCK_BLUE" also contains TRUCK,
             // and reaching that branch first would give svg_truck_grey instead of
             // svg_monstertruck_grey.
             R.drawable.svg_monstertruck_grey
        }
        else if(markerCategory.contains("Bike".toUpperCase())) {
             // BIKE and MOTORCYCLE both map to svg_motorcycle_grey, so their order changes no
             // result. Only a MOTORCYCLE name that does not also contain BIKE reaches the logging
             // branch below.
             R.drawable.svg_motorcycle_grey
        }
        else if(markerCategory.contains("Motorcycle".toUpperCase())) {
            // Writes a debug line under the tag "motorcycle" each time this branch runs and does
            // not affect the returned id.
            Log.d("motorcycle", "grey")
             R.drawable.svg_motorcycle_grey
        }
        else if(markerCategory.contains("Pet".toUpperCase())) {
             R.drawable.svg_pet_grey
        }
        else if(markerCategory.contains("RV".toUpperCase())) {
             // RV is only two letters, so it also matches any longer name containing that pair.
             // Every key above it is tested first and wins when both appear.
             R.drawable.svg_rv_grey
        }
        else if(markerCategory.contains("Scooter".toUpperCase())) {
             R.drawable.svg_scooter_grey
        }
        else if(markerCategory.contains("Tractor".toUpperCase())) {
             // TRACTOR is tested before TRUCK, and neither contains the other, so swapping them
             // would change no result.
             R.drawable.svg_tractor_grey
        }
        else if(markerCategory.contains("Truck".toUpperCase())) {
             // Reached only when no earlier key matched, which by this point rules out every
             // MONSTERTRUCK name.
             R.drawable.svg_truck_grey
        }
        else {
             // Catches empty, unrecognised and lower-case names. It returns svg_bicycle_blue, the
             // same fallback as the active table.
             R.drawable.svg_bicycle_blue
        }
    }


    /**
     * Looks up the whole name, type plus colour suffix, by exact equality against the when
     * branches. For example, "CAR_GREEN" gives svg_car_green, but "Car_Green" or "CAR_GREEN " with
     * a trailing space falls to the fallback. No key can shadow another here as substrings do on
     * the inactive path, so branch order only changes how many comparisons run, not the result.
     * Grey keys are listed too, so an active marker whose name ends in _GREY still shows a grey
     * icon.
     */
    private fun returnActiveIcons(markerCategory: String): Int {

        // Every key is rebuilt with toUpperCase() each time a branch is compared, and the
        // comparison runs top to bottom until the first equal key. Bike and Motorcycle keys share
        // the motorcycle drawables in every colour. The bare "DEFAULT" key and "DEFAULT_BLUE", which
        // the icon editor saves, map to svg_ic_default. Any unknown or empty name returns the blue
        // bicycle.
        return when(markerCategory) {
            "Bicycle_Blue".toUpperCase() -> R.drawable.svg_bicycle_blue
            "Boat_Blue".toUpperCase() -> R.drawable.svg_boat_blue
            "Car_Blue".toUpperCase() -> R.drawable.svg_car_blue
            "Default".toUpperCase(), "Default_Blue".toUpperCase() -> R.drawable.svg_ic_default
            "Jetski_Blue".toUpperCase() -> R.drawable.svg_jetski_blue
            "MonsterTruck_Blue".toUpperCase() -> R.drawable.svg_monstertruck_blue
            "Bike_Blue".toUpperCase() -> R.drawable.svg_motorcycle_blue
            "Motorcycle_Blue".toUpperCase() -> R.drawable.svg_motorcycle_blue
            "Pet_Blue".toUpperCase() -> R.drawable.svg_pet_blue
            "RV_Blue".toUpperCase() -> R.drawable.svg_rv_lightblue
            "Sailboat_Blue".toUpperCase() -> R.drawable.svg_sailboat_blue
            "Scooter_Blue".toUpperCase() -> R.drawable.svg_scooter_blue
            "Tractor_Blue".toUpperCase() -> R.drawable.svg_tractor_blue
            "Truck_Blue".toUpperCase() -> R.drawable.svg_truck_blue
            "Bicycle_Green".toUpperCase() -> R.drawable.svg_bicycle_green
            "Boat_Green".toUpperCase() -> R.drawable.svg_boat_green
            "Car_Green".toUpperCase() -> R.drawable.svg_car_green
            "Default_Green".toUpperCase() -> R.drawable.svg_default_green
            "Jetski_Green".toUpperCase() -> R.drawable.svg_jetski_green
            "MonsterTruck_Green".toUpperCase() -> R.drawable.svg_monstertruck_green
            "Bike_Green".toUpperCase() -> R.drawable.svg_motorcycle_green
            "Motorcycle_Green".toUpperCase() -> R.drawable.svg_motorcycle_green
            "Pet_Green".toUpperCase() -> R.drawable.svg_pet_green
            "RV_Green".toUpperCase() -> R.drawable.svg_rv_green
            "Sailboat_Green".toUpperCase() -> R.drawable.svg_sailboat_green
            "Scooter_Green".toUpperCase() -> R.drawable.svg_scooter_green
            "Tractor_Green".toUpperCase() -> R.drawable.svg_tractor_green
            "Truck_Green".toUpperCase() -> R.drawable.svg_truck_green
            "Bicycle_Grey".toUpperCase() -> R.drawable.svg_bicycle_grey
            "Boat_Grey".toUpperCase() -> R.drawable.svg_boat_grey
            "Car_Grey".toUpperCase() -> R.drawable.svg_car_grey
            "Default_Grey".toUpperCase() -> R.drawable.svg_default_grey
            "Jetski_Grey".toUpperCase() -> R.drawable.svg_jetski_grey
            "MonsterTruck_Grey".toUpperCase() -> R.drawable.svg_monstertruck_grey
            "Bike_Grey".toUpperCase() -> R.drawable.svg_motorcycle_grey
            "Motorcycle_Grey".toUpperCase() -> R.drawable.svg_motorcycle_grey
            "Pet_Grey".toUpperCase() -> R.drawable.svg_pet_grey
            "RV_Grey".toUpperCase() -> R.drawable.svg_rv_grey
            "Sailboat_Grey".toUpperCase() -> R.drawable.svg_sailboat_grey
            "Scooter_Grey".toUpperCase() -> R.drawable.svg_scooter_grey
            "Tractor_Grey".toUpperCase() -> R.drawable.svg_tractor_grey
            "Truck_Grey".toUpperCase() -> R.drawable.svg_truck_grey
            "Bicycle_Lightblue".toUpperCase() -> R.drawable.svg_bicycle_lightblue
            "Boat_Lightblue".toUpperCase() -> R.drawable.svg_boat_lightblue
            "Car_Lightblue".toUpperCase() -> R.drawable.svg_car_lightblue
            "Default_Lightblue".toUpperCase() -> R.drawable.svg_default_lightblue
            "Jetski_Lightblue".toUpperCase() -> R.drawable.svg_jetski_lightblue
            "MonsterTruck_Lightblue".toUpperCase() -> R.drawable.svg_monstertruck_lightblue
            "Bike_Lightblue".toUpperCase() -> R.drawable.svg_motorcycle_lightblue
            "Motorcycle_Lightblue".toUpperCase() -> R.drawable.svg_motorcycle_lightblue
            "Pet_Lightblue".toUpperCase() -> R.drawable.svg_pet_lightblue
            "RV_Lightblue".toUpperCase() -> R.drawable.svg_rv_lightblue
            "Sailboat_Lightblue".toUpperCase() -> R.drawable.svg_sailboat_lightblue
            "Scooter_Lightblue".toUpperCase() -> R.drawable.svg_scooter_lightblue
            "Tractor_Lightblue".toUpperCase() -> R.drawable.svg_tractor_lightblue
            "Truck_Lightblue".toUpperCase() -> R.drawable.svg_truck_lightblue
            "Bicycle_Orange".toUpperCase() -> R.drawable.svg_bicycle_orange
            "Boat_Orange".toUpperCase() -> R.drawable.svg_boat_orange
            "Car_Orange".toUpperCase() -> R.drawable.svg_car_orange
            "Default_Orange".toUpperCase() -> R.drawable.svg_default_orange
            "Jetski_Orange".toUpperCase() -> R.drawable.svg_jetski_orange
            "MonsterTruck_Orange".toUpperCase() -> R.drawable.svg_monstertruck_orange
            "Bike_Orange".toUpperCase() -> R.drawable.svg_motorcycle_orange
            "Motorcycle_Orange".toUpperCase() -> R.drawable.svg_motorcycle_orange
            "Pet_Orange".toUpperCase() -> R.drawable.svg_pet_orange
            "RV_Orange".toUpperCase() -> R.drawable.svg_rv_orange
            "Sailboat_Orange".toUpperCase() -> R.drawable.svg_sailboat_orange
            "Scooter_Orange".toUpperCase() -> R.drawable.sg_scooter_orange
            "Tractor_Orange".toUpperCase() -> R.drawable.svg_tractor_orange
            "Truck_Orange".toUpperCase() -> R.drawable.svg_truck_orange
            "Bicycle_Pink".toUpperCase() -> R.drawable.svg_bicycle_pink
            "Boat_Pink".toUpperCase() -> R.drawable.svg_boat_pink
            "Car_Pink".toUpperCase() -> R.drawable.svg_car_pink
            "Default_Pink".toUpperCase() -> R.drawable.svg_default_pink
            "Jetski_Pink".toUpperCase() -> R.drawable.svg_jetski_pink
            "MonsterTruck_Pink".toUpperCase() -> R.drawable.svg_monstertruck_pink
            "Bike_Pink".toUpperCase() -> R.drawable.svg_motorcycle_pink
            "Motorcycle_Pink".toUpperCase() -> R.drawable.svg_motorcycle_pink
            "Pet_Pink".toUpperCase() -> R.drawable.svg_pet_pink
            "RV_Pink".toUpperCase() -> R.drawable.svg_rv_pink
            "Sailboat_Pink".toUpperCase() -> R.drawable.svg_sailboat_pink
            "Scooter_Pink".toUpperCase() -> R.drawable.svg_scooter_pink
            "Tractor_Pink".toUpperCase() -> R.drawable.svg_tractor_pink
            "Truck_Pink".toUpperCase() -> R.drawable.svg_truck_pink
            "Bicycle_Purple".toUpperCase() -> R.drawable.svg_bicycle_purple
            "Boat_Purple".toUpperCase() -> R.drawable.svg_boat_purple
            "Car_Purple".toUpperCase() -> R.drawable.svg_car_purple
            "Default_Purple".toUpperCase() -> R.drawable.svg_default_purple
            "Jetski_Purple".toUpperCase() -> R.drawable.svg_jetski_purple
            "MonsterTruck_Purple".toUpperCase() -> R.drawable.svg_monstertruck_purple
            "Bike_Purple".toUpperCase() -> R.drawable.svg_motorcycle_purple
            "Motorcycle_Purple".toUpperCase() -> R.drawable.svg_motorcycle_purple
            "Pet_Purple".toUpperCase() -> R.drawable.svg_pet_purple
            "RV_Purple".toUpperCase() -> R.drawable.svg_rv_purple
            "Sailboat_Purple".toUpperCase() -> R.drawable.svg_sailboat_purple
            "Scooter_Purple".toUpperCase() -> R.drawable.svg_scooter_purple
            "Tractor_Purple".toUpperCase() -> R.drawable.svg_tractor_purple
            "Truck_Purple".toUpperCase() -> R.drawable.svg_truck_purple
            "Bicycle_Red".toUpperCase() -> R.drawable.svg_bicycle_red
            "Boat_Red".toUpperCase() -> R.drawable.svg_boat_red
            "Car_Red".toUpperCase() -> R.drawable.svg_car_red
            "Default_Red".toUpperCase() -> R.drawable.svg_default_red
            "Jetski_Red".toUpperCase() -> R.drawable.svg_jetski_red
            "MonsterTruck_Red".toUpperCase() -> R.drawable.svg_monstertruck_red
            "Bike_Red".toUpperCase() -> R.drawable.svg_motorcycle_red
            "Motorcycle_Red".toUpperCase() -> R.drawable.svg_motorcycle_red
            "Pet_Red".toUpperCase() -> R.drawable.svg_pet_red
            "RV_Red".toUpperCase() -> R.drawable.svg_rv_red
            "Sailboat_Red".toUpperCase() -> R.drawable.svg_sailboat_red
            "Scooter_Red".toUpperCase() -> R.drawable.svg_scooter_red
            "Tractor_Red".toUpperCase() -> R.drawable.svg_tractor_red
            "Truck_Red".toUpperCase() -> R.drawable.svg_truck_red
            "Bicycle_Yellow".toUpperCase() -> R.drawable.svg_bicycle_yellow
            "Boat_Yellow".toUpperCase() -> R.drawable.svg_boat_yellow
            "Car_Yellow".toUpperCase() -> R.drawable.svg_car_yellow
            "Default_Yellow".toUpperCase() -> R.drawable.svg_default_yellow
            "Jetski_Yellow".toUpperCase() -> R.drawable.svg_jetski_yellow
            "MonsterTruck_Yellow".toUpperCase() -> R.drawable.svg_monstertruck_yellow
            "Bike_Yellow".toUpperCase() -> R.drawable.svg_motorcycle_yellow
            "Motorcycle_Yellow".toUpperCase() -> R.drawable.svg_motorcycle_yellow
            "Pet_Yellow".toUpperCase() -> R.drawable.svg_pet_yellow
            "RV_Yellow".toUpperCase() -> R.drawable.svg_rv_yellow
            "Sailboat_Yellow".toUpperCase() -> R.drawable.svg_sailboat_yellow
            "Scooter_Yellow".toUpperCase() -> R.drawable.svg_scooter_yellow
            "Tractor_Yellow".toUpperCase() -> R.drawable.svg_tractor_yellow
            "Truck_Yellow".toUpperCase() -> R.drawable.svg_truck_yellow
            else -> R.drawable.svg_bicycle_blue
        }
    }


}
