/*
 * Shows a grid-like list of square task images and, per image, an optional make-photo button. Each
 * bind picks one of four cases from the mode flag and from whether the driver has already sent a
 * photo for that image. These cases decide which URL Picasso loads, whether the image is blurred
 * and whether the button shows. Button taps go to an optional listener, reported by position. The
 * image side is computed from the screen width when each row is bound.
 */
package com.cynorio.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.cynorio.R;
import com.cynorio.json.PhotoControlImage;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class PhotoControlTaskImageAdapter extends RecyclerView.Adapter<PhotoControlTaskImageAdapter.PhotoControlTaskImageViewHolder> {

    /**
     * Public and read on every bind; getItemCount returns its length.
     */
    public PhotoControlImage[] photoControlImages;
    private OnImageClickListener onImageClickListener;
    /**
     * Public mode flag: false means view-only, true means the user may still take photos; it is
     * read on every bind.
     */
    public boolean isMakePhotoButtonEnabled;
    public Context context;

    public PhotoControlTaskImageAdapter(PhotoControlImage[] photoControlImages, boolean isMakePhotoButtonEnabled, Context context) {
        this.photoControlImages = photoControlImages;
        this.isMakePhotoButtonEnabled = isMakePhotoButtonEnabled;
        this.context = context;
    }

    @Override
    public PhotoControlTaskImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_photo_control_task_image_template, parent, false);
        return new PhotoControlTaskImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoControlTaskImageViewHolder holder, int position) {
        PhotoControlImage photoControlImage = photoControlImages[position];
        // Each image is resized to a square whose side is 30% of the screen width.
        int imageWidth = holder.calculateImageWidth();
        // View-only mode hides the button and shows the driver's photo when there is one,
        // otherwise the image at imageUrl.
        if(!isMakePhotoButtonEnabled) {
            holder.taskMakePhotoButton.setVisibility(View.GONE);
            if(photoControlImage.sentByDriverImageUrl != null) {
                Picasso.with(holder.taskImageView.getContext())
                        .load(photoControlImage.sentByDriverImageUrl)
                        .resize(imageWidth, imageWidth)
                        .into(holder.taskImageView);
            } else {
                Picasso.with(holder.taskImageView.getContext())
                        .load(photoControlImage.imageUrl)
                        .resize(imageWidth, imageWidth)
                        .into(holder.taskImageView);
            }
        } else {
            // Capture mode shows the driver's photo without the button once one exists; until then
            // the button is shown over a blurred imageUrl.
            if(photoControlImage.sentByDriverImageUrl != null) {
                Picasso.with(holder.taskImageView.getContext())
                        .load(photoControlImage.sentByDriverImageUrl)
                        .resize(imageWidth, imageWidth)
                        .into(holder.taskImageView);
                // Visibility is set in every branch, so a recycled holder never keeps the button
                // state of the row it showed before.
                holder.taskMakePhotoButton.setVisibility(View.GONE);
            } else {
                holder.taskMakePhotoButton.setVisibility(View.VISIBLE);
                // Drawable alpha runs from 0 to 255, so 50 leaves the button background about 20%
                // opaque over the image.
                holder.taskMakePhotoButton.getBackground().setAlpha(50);
                Picasso.with(holder.taskImageView.getContext())
                        .load(photoControlImage.imageUrl)
                        .transform(new BlurTransformation(context, 25, 1))
                        .resize(imageWidth, imageWidth)
                        .into(holder.taskImageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return photoControlImages.length;
    }

    /**
     * Not static, so the button's click handler can read the adapter's current
     * onImageClickListener.
     */
    public class PhotoControlTaskImageViewHolder extends RecyclerView.ViewHolder {

        private ImageButton taskMakePhotoButton;
        private ImageView taskImageView;

        public PhotoControlTaskImageViewHolder(View view) {
            super(view);

            taskImageView = view.findViewById(R.id.task_image0);
            taskMakePhotoButton = view.findViewById(R.id.image_button_make_photo);
            // The position is read at click time, so it stays right after items move; a tap
            // while it is NO_POSITION (-1), during removal, is dropped.
            taskMakePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onImageClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onImageClickListener.onImageClick(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * determine the width of the device screen
         * and use 30% of it as the image size
         *
         * @return image width
         */
        private int calculateImageWidth() {
            // Width is taken in pixels, as Picasso resize takes them: 30% of 1080 px gives 324.
            DisplayMetrics metrics = itemView.getContext().getResources().getDisplayMetrics();
            double screenWidth = metrics.widthPixels;
            Log.d("ScreenSize", "" + screenWidth * 0.29);
            screenWidth *= 0.3;
            // The cast truncates: on a 1081 px wide screen, 1081 * 0.3 = 324.3 gives 324.
            return  (int) screenWidth;
        }
    }

    /**
     * Can be set after rows exist, because the button reads the listener at tap time; while it is
     * null, taps do nothing.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }
}
