/*
 * Binds each image file of a folder to a grid cell showing its picture and a checkbox, with
 * checked state kept in a map keyed by the file's integer id so recycled cells show the right
 * state. Checking a box records true for its id and unchecking removes the id. An optional
 * callback also receives each checkbox click together with the file.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.EntityImageFile;
import com.dormerex.licaiapp.model.EntityViewHolder;

import java.util.HashMap;
import java.util.List;

public class MultipleChoiceGalleryFolderAdapter extends AdapterCommon<EntityImageFile> {
    private OnCheckBoxClickedListener mClickedCallback;
    /**
     * Holds only checked ids; an absent key means unchecked.
     */
    private HashMap<Integer, Boolean> hashMap=new HashMap<>();

    public void setOnCheckBoxClickedListner(OnCheckBoxClickedListener callback) {
        mClickedCallback = callback;
    }

    public MultipleChoiceGalleryFolderAdapter(Context context, List<EntityImageFile> mDatas, int itemLayoutId)
    {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(final EntityViewHolder helper, final EntityImageFile item,final int position)
    {
        helper.setImageResource(R.id.mutiple_gallery_folder_item_image, R.drawable.defaultpic_withblank);
        helper.setImageByUrl(R.id.mutiple_gallery_folder_item_image, item.getPath());
        final CheckBox checkBox = (CheckBox) helper.getView(R.id.mutiple_gallery_folder_item_checkbox);
        // The tag carries the file's id as text and is parsed back to an int, so ids must be
        // numeric or parseInt throws NumberFormatException.
        checkBox.setTag(mDatas.get(position).getId().toString());
        int imageId=Integer.parseInt(checkBox.getTag().toString());
        if (hashMap != null) {
            if (hashMap.containsKey(imageId)) {
                // State is restored before the new listener is attached, so this may fire the
                // listener left from the previous bind; that listener reads the id from the tag,
                // which already holds this item's id.
                checkBox.setChecked(hashMap.get(imageId));
            } else {
                checkBox.setChecked(false);
            }
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Integer changedImageId = Integer.parseInt(buttonView.getTag().toString());
                if (isChecked) {
                    hashMap.put(changedImageId, true);
                } else {
                    hashMap.remove(changedImageId);
                }
            }
        });
        // The click callback is attached only if one was registered before the cell is bound.
        if (mClickedCallback != null) {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickedCallback.onClicked(checkBox, item);
                }
            });
        }
    }

    public interface OnCheckBoxClickedListener {
        void onClicked(CheckBox checkBox, EntityImageFile item);
    }
}
