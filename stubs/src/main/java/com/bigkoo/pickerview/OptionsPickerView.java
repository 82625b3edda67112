/*
 * Stand-in for OptionsPickerView of Android-PickerView (com.bigkoo.pickerview), because no
 * registry serves it. show() opens a dialog with three linked NumberPickers: the second lists
 * options2.get(first) and the third options3.get(first).get(second), each item followed by its
 * label. "确定" reports the three chosen indexes to the OnOptionsSelectListener.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private final LinearLayout wheelRow;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final String[] labels = {"", "", ""};
    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;
    private String title;
    private OnOptionsSelectListener listener;
    private AlertDialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;
        wheelRow = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int next = i + 1;
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(next);
                }
            });
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** The levels are always linked here, as the app asks (linkage true). */
    public void setPicker(ArrayList<?> options1Items, ArrayList<? extends List<?>> options2Items,
                          ArrayList<? extends List<? extends List<?>>> options3Items, boolean linkage) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
        fill(0);
    }

    public void setLabels(String label1, String label2, String label3) {
        labels[0] = label1;
        labels[1] = label2;
        labels[2] = label3;
        fill(0);
    }

    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) dialog.setTitle(title);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheels[0].setWrapSelectorWheel(cyclic1);
        wheels[1].setWrapSelectorWheel(cyclic2);
        wheels[2].setWrapSelectorWheel(cyclic3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setValue(option1);
        fill(1);
        wheels[1].setValue(option2);
        fill(2);
        wheels[2].setValue(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(wheelRow)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (listener != null) {
                                listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
                            }
                        }
                    })
                    .create();
        }
        dialog.show();
    }

    /** Refills the wheels from level `from` on, from the choices of the levels before. */
    private void fill(int from) {
        for (int i = from; i < 3; i++) {
            List<?> items = i == 0 ? options1
                    : i == 1 ? (options2 == null ? null : options2.get(wheels[0].getValue()))
                    : (options3 == null ? null : options3.get(wheels[0].getValue()).get(wheels[1].getValue()));
            NumberPicker wheel = wheels[i];
            wheel.setVisibility(items == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
            if (items == null || items.isEmpty()) continue;
            String[] texts = new String[items.size()];
            for (int j = 0; j < texts.length; j++) {
                Object item = items.get(j);
                texts[j] = (item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item)) + labels[i];
            }
            // the old texts are dropped first: they must never be fewer than the new range
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(texts.length - 1);
            wheel.setDisplayedValues(texts);
        }
    }
}
