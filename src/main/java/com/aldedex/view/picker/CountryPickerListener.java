/*
 * Callback interface that receives a selected country's name, code, dial code and flag drawable
 * resource ID.
 */
package com.aldedex.view.picker;

public interface CountryPickerListener {

    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
