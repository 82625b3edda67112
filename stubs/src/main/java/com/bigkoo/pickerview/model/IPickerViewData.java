/*
 * Stand-in for IPickerViewData of Android-PickerView (com.bigkoo.pickerview), because no registry
 * serves it: an item that gives the text the picker shows for it (other items show toString()).
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
