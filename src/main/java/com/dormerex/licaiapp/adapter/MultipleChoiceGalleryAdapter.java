/*
 * Lists image folders for a picker, one recycled row per EntityImageFolder showing a thumbnail of
 * its first image, its name, its image count in parentheses and, when any images are selected, the
 * selection count. Thumbnails go through BitmapCache keyed by file path, so a folder's first image
 * is decoded at 150 by 150 only while it is missing from the cache.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.EntityImageFile;
import com.dormerex.licaiapp.model.EntityImageFolder;
import com.dormerex.licaiapp.utils.AlbumUtils;
import com.dormerex.licaiapp.utils.BitmapCache;

import java.util.List;

public class MultipleChoiceGalleryAdapter extends BaseListAdapter<EntityImageFolder> {

    public MultipleChoiceGalleryAdapter(Context context, List<EntityImageFolder> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntityImageFolder imageFolder = (EntityImageFolder) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.mutiple_choice_gallery_item, null);

            holder = new ViewHolder();
            holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.multiple_gallery_item_thumbnail);
            holder.tvName = (TextView) convertView.findViewById(R.id.multiple_gallery_item_name);
            holder.tvCount = (TextView) convertView.findViewById(R.id.multiple_gallery_item_count);
            holder.tvSelected = (TextView) convertView.findViewById(R.id.multiple_gallery_item_selected);
            holder.vSelectedContainer = convertView.findViewById(R.id.mutiple_gallery_item_selected_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindData(holder, imageFolder);
        return convertView;
    }

    private void bindData(ViewHolder holder, EntityImageFolder folder) {
        // A null folder leaves the recycled row's previous contents in place.
        if (folder != null) {
            loadFolderThumb(holder, folder);
            holder.tvName.setText(folder.getName());
            // A folder of 12 images reads "(12)".
            holder.tvCount.setText("(" + folder.size() + ")");

            displaySelectionControl(holder, folder);
        }
    }

    private void loadFolderThumb(ViewHolder holder, EntityImageFolder imageFolder) {
        // Only the first image is used, so each folder must contain at least one item.
        String filePath = imageFolder.getItems().get(0).getPath();
        Bitmap bmp = BitmapCache.getBitmapCache(filePath);
        // On a miss the thumbnail is decoded at 150 by 150 and stored under the path, so the next
        // bind of the same folder hits the cache.
        if (bmp == null) {
            Bitmap bm = AlbumUtils.getImageThumbnail(filePath, 150, 150);
            BitmapCache.putBitmapCache(filePath, bm);
            holder.imgThumbnail.setImageBitmap(bm);

        } else {
            holder.imgThumbnail.setImageBitmap(bmp);
        }
    }

    private void displaySelectionControl(ViewHolder holder, EntityImageFolder folder) {
        if (folder.getSelectionCount() > 0) {
            holder.vSelectedContainer.setVisibility(View.VISIBLE);
            holder.tvSelected.setText(String.valueOf(folder.getSelectionCount()));
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row does not shift as
            // selections change.
            holder.vSelectedContainer.setVisibility(View.INVISIBLE);
        }
    }

    public class ViewHolder {
        public ImageView imgThumbnail;
        public TextView tvName;
        public TextView tvCount;
        public TextView tvSelected;
        public View vSelectedContainer;
    }

}
