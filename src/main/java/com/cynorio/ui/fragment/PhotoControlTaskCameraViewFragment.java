/*
 * Lets the user photograph each image of a task against a faded overlay of that image's template,
 * review the shot, and then send it or discard it. The image array and the starting position come
 * from the fragment arguments, and photoPosition indexes that array for the overlay, the
 * previous/next navigation and the upload. A taken photo switches the screen from camera mode to
 * review mode, in which the camera is closed and only save and delete are shown. isPhotoTaken and
 * photoResult carry that mode across saved state. On save, the bitmap is compressed and
 * Base64-encoded on a background thread and posted with the image's id and the driver's uuid, and
 * the returned url goes to the hosting activity through SetImageResult.
 */
package com.cynorio.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.cynorio.R;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.PhotoControlSendImageRequest;
import com.cynorio.json.PhotoControlImage;
import com.cynorio.json.PhotoControlImageResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoControlTaskCameraViewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These keys hold the template array and position, which are saved only when no photo is under
     * review; onSaveInstanceState writes either these or the photo keys, never both.
     */
    private static final String RESTORED_IMAGES = "restoredImages";
    private static final String RESTORED_POSITION = "restoredPosition";
    private ImageView resultImageView;
    private ImageButton makePhotoButton;
    private ImageButton switchCameraButton;
    private ImageButton switchFlashModeButton;
    private ImageButton nextPhotoButton;
    private ImageButton previousPhotoButton;
    private ImageButton savePhotoButton;
    private ImageButton deletePhotoButton;
    private CameraView cameraView;
    private ImageView imageView;
    private int photoPosition; //variable for a photo template number
    private boolean isPhotoTaken; // variable for switching to a mode for viewing a taken photo
    /**
     * Holds the bitmap from the last picture. It is assigned only when the callback's bitmap is
     * non-null, and across recreation it travels as a cache file path.
     */
    private Bitmap photoResult;
    /**
     * Comes from the "taskImages" argument or from the restored bundle; every use indexes it with
     * photoPosition.
     */
    private PhotoControlImage[] images;
    /**
     * Set only by previous/next navigation; while it is null, getImageData takes the array and
     * position from the arguments.
     */
    private String imageUrl;
    /** Picasso holds its targets weakly, so the overlay's target is kept here while it loads. */
    private Target target;

    /**
     * The attached activity, cast in onAttach; after an upload succeeds it receives the image's
     * position and the server's url.
     */
    SetImageResult setImageResult;

    /**
     * Runs after onCreateView, so the views and the argument data already exist and the restored
     * values overwrite them. The photo branch goes first, so a photo under review wins over the
     * template state.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Review mode is restored only if both keys exist, the path is non-null and the flag
            // is true.
            if (savedInstanceState.containsKey("savePhotoBitMap") && savedInstanceState.containsKey("saveIsPhotoTaken")
                    && savedInstanceState.getString("savePhotoBitMap") != null && savedInstanceState.getBoolean("saveIsPhotoTaken")) {
                // BitmapFactory returns null for a file it cannot decode, so resultImageView can
                // end up showing nothing.
                photoResult = BitmapFactory.decodeFile(savedInstanceState.getString("savePhotoBitMap"));
                isPhotoTaken = savedInstanceState.getBoolean("saveIsPhotoTaken");
                changeControlButtonsLayout(isPhotoTaken);
                resultImageView.setImageBitmap(photoResult);
            } else if (savedInstanceState.containsKey(RESTORED_IMAGES) && savedInstanceState.getParcelableArray(RESTORED_IMAGES) != null) {
                images = (PhotoControlImage[]) savedInstanceState.getParcelableArray(RESTORED_IMAGES);
                photoPosition = savedInstanceState.getInt(RESTORED_POSITION);
                // Reloads the overlay for the restored position; for example, position 2 of five
                // images shows images[2]'s template.
                fillOverlayImageView(imageView, images[photoPosition].imageUrl);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A bitmap under review is saved in preference to the templates; if neither applies, only
        // super's state is written.
        if (photoResult != null && isPhotoTaken) {
            // PNG is lossless, so the quality value 100 is ignored. The photo is too big for the
            // bundle, so it goes to a file in the cache and the bundle keeps the file's path.
            File file = new File(getActivity().getCacheDir(), "photo_control_photo.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photoResult.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The path is written after the try block, whatever the compress call did.
            outState.putString("savePhotoBitMap", file.getPath());
            outState.putBoolean("saveIsPhotoTaken", isPhotoTaken);
        } else if (images != null) {
            outState.putParcelableArray(RESTORED_IMAGES, images);
            outState.putInt(RESTORED_POSITION, photoPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binds the views, fades the controls, and configures the camera preview and its gestures
        // before loading the first template.
        View view = inflater.inflate(R.layout.fragment_photo_control_camera_view, container, false);
        imageView = view.findViewById(R.id.image_camera_frame);
        resultImageView = view.findViewById(R.id.taken_photo_image_view);
        makePhotoButton = view.findViewById(R.id.do_photo_button);
        switchCameraButton = view.findViewById(R.id.switch_camera_button);
        switchFlashModeButton = view.findViewById(R.id.switch_flash_mode_button);
        previousPhotoButton = view.findViewById(R.id.previous_photo_button);
        nextPhotoButton = view.findViewById(R.id.next_photo_button);
        savePhotoButton = view.findViewById(R.id.save_button);
        deletePhotoButton = view.findViewById(R.id.delete_button);

        // The drawable alpha runs from 0 to 255, so 75 leaves the button backgrounds about 30%
        // opaque over the preview.
        makePhotoButton.getBackground().setAlpha(75);

        // The switch button is kept only when some camera reports front facing; otherwise it stays
        // GONE, and changeControlButtonsLayout only ever shows it again under the same check.
        if (hasFrontCamera()) {
            switchCameraButton.getBackground().setAlpha(75);
        } else {
            switchCameraButton.setVisibility(View.GONE);
        }
        checkCameraFlashModes(getActivity(), switchFlashModeButton);

        previousPhotoButton.getBackground().setAlpha(75);
        nextPhotoButton.getBackground().setAlpha(75);

        // At 40% opacity the template lies over the live preview without hiding it.
        imageView.setAlpha(0.4f);

        cameraView = view.findViewById(R.id.photo_control_task_camera_view);

        // The selectors are in pixels: on a 1080 px wide screen the minimum width is 1080.
        SizeSelector width = SizeSelectors.minWidth(calculateScreenWidth());
        // Together with the width selector, this excludes any preview size smaller than the screen
        // in either dimension; on a 1080 x 2340 screen, 1080 x 1920 is rejected.
        SizeSelector height = SizeSelectors.minHeight(calculateScreenHeight());
        SizeSelector dimensions = SizeSelectors.and(width, height); // Matches sizes of at least width X height
        cameraView.setPreviewStreamSize(dimensions);
        // Tap focuses and pinch zooms, so the user can line the subject up with the overlay.
        cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {

                result.toBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        // A null bitmap leaves photoResult and the mode unchanged, so the layout
                        // call below keeps the current mode while the result view is given null.
                        if (bitmap != null) {
                            photoResult = bitmap;
                            isPhotoTaken = true;
                        }
                        changeControlButtonsLayout(isPhotoTaken);
                        resultImageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
        // This must come before the overlay load, which indexes images with photoPosition.
        getImageData();
        fillOverlayImageView(imageView, images[photoPosition].imageUrl);
        initButtons();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onResume opens the camera again unless a photo is reviewed; both calls stay so the
        // preview starts as soon as the view exists.
        cameraView.open();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera stays closed while a taken photo is reviewed.
        if (!isPhotoTaken) {
            cameraView.open();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cameraView.destroy();
    }

    private void initButtons() {
        previousPhotoButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        makePhotoButton.setOnClickListener(this);
        switchFlashModeButton.setOnClickListener(this);
        nextPhotoButton.setOnClickListener(this);
        deletePhotoButton.setOnClickListener(this);
        savePhotoButton.setOnClickListener(this);
    }

    /**
     * Toggles between the two modes. Each control is both hidden and disabled, and the camera is
     * closed or opened here as well as in the lifecycle methods.
     */
    private void changeControlButtonsLayout(boolean isPhotoTaken) {
        if (isPhotoTaken) {
            //camera view layout
            cameraView.setVisibility(View.GONE);
            cameraView.close();
            previousPhotoButton.setVisibility(View.GONE);
            previousPhotoButton.setEnabled(false);
            switchCameraButton.setVisibility(View.GONE);
            switchCameraButton.setEnabled(false);
            makePhotoButton.setVisibility(View.GONE);
            makePhotoButton.setEnabled(false);
            switchFlashModeButton.setVisibility(View.GONE);
            switchFlashModeButton.setEnabled(false);
            nextPhotoButton.setVisibility(View.GONE);
            nextPhotoButton.setEnabled(false);
            //taken photo layout
            savePhotoButton.setEnabled(true);
            savePhotoButton.setVisibility(View.VISIBLE);
            deletePhotoButton.setEnabled(true);
            deletePhotoButton.setVisibility(View.VISIBLE);
            resultImageView.setVisibility(View.VISIBLE);
        } else {
            //camera view layout
            cameraView.setVisibility(View.VISIBLE);
            cameraView.open();
            previousPhotoButton.setVisibility(View.VISIBLE);
            previousPhotoButton.setEnabled(true);
            if (hasFrontCamera()) {
                switchCameraButton.setVisibility(View.VISIBLE);
                switchCameraButton.setEnabled(true);
            }
            makePhotoButton.setVisibility(View.VISIBLE);
            makePhotoButton.setEnabled(true);
            switchFlashModeButton.setVisibility(View.VISIBLE);
            switchFlashModeButton.setEnabled(true);
            nextPhotoButton.setVisibility(View.VISIBLE);
            nextPhotoButton.setEnabled(true);
            //taken photo layout
            savePhotoButton.setEnabled(false);
            savePhotoButton.setVisibility(View.GONE);
            deletePhotoButton.setEnabled(false);
            deletePhotoButton.setVisibility(View.GONE);
            resultImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the width in pixels, which the camera's size selectors and Picasso's resize take.
     */
    private int calculateScreenWidth() {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Logs the width in dp; 1080 px at density 3 logs 360.0.
        Log.d("SCREEN", "" + (displayMetrics.widthPixels / displayMetrics.density));
        return displayMetrics.widthPixels;
    }

    private int calculateScreenHeight() {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        Log.d("SCREEN", "" + (displayMetrics.heightPixels / displayMetrics.density));
        return displayMetrics.heightPixels;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all seven buttons, dispatching on the view id.
        switch (v.getId()) {
            case R.id.do_photo_button:
                // The picture arrives asynchronously through onPictureTaken, which switches to
                // review mode.
                cameraView.takePicture();
                break;
            case R.id.switch_camera_button:
                switchCameraMode();
                break;
            case R.id.switch_flash_mode_button:
                switchCameraFlashMode();
                break;
            case R.id.next_photo_button:
                setNextPhotoTemplate();
                break;
            case R.id.previous_photo_button:
                setPreviousPhotoTemplate();
                break;
            case R.id.save_button:
                // The background task takes the bitmap before the mode is reset and this fragment
                // is removed, so the upload and its onPostExecute carry on after removal, using
                // images, photoPosition and setImageResult.
                new SendPhotoResultTask().execute(photoResult);
                isPhotoTaken = false;
                changeControlButtonsLayout(isPhotoTaken);
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                Toast.makeText(getActivity(), R.string.wait_for_photo_download, Toast.LENGTH_LONG).show();
                break;
            case R.id.delete_button:
                isPhotoTaken = false;
                changeControlButtonsLayout(isPhotoTaken);
                // Recycle frees the bitmap's pixel memory while photoResult still refers to it;
                // the next picture replaces the reference.
                photoResult.recycle();
                break;
        }
    }

    private void switchCameraMode() {
        // Any facing other than BACK is switched to BACK.
        if (cameraView.getFacing() == Facing.BACK) {
            cameraView.setFacing(Facing.FRONT);
        } else {
            cameraView.setFacing(Facing.BACK);
        }
        Log.d("CAMERA_MODE", "" + cameraView.getFacing());
    }

    private void switchCameraFlashMode() {
        // Cycles OFF to AUTO to ON to OFF and sets the matching icon; any other flash value
        // matches no case and is left unchanged.
        switch (cameraView.getFlash()) {
            case OFF:
                cameraView.setFlash(Flash.AUTO);
                switchFlashModeButton.setImageResource(R.drawable.ic_outline_flash_auto_48);
                break;
            case ON:
                cameraView.setFlash(Flash.OFF);
                switchFlashModeButton.setImageResource(R.drawable.ic_outline_flash_off_48);
                break;
            case AUTO:
                cameraView.setFlash(Flash.ON);
                switchFlashModeButton.setImageResource(R.drawable.ic_outline_flash_on_48);
                break;

        }
    }

    private void getImageData() {
        // getInt returns 0 when the key is missing, so a missing position means the first image;
        // the position is not checked against the array's length.
        if (getArguments().getParcelableArray("taskImages") != null && getArguments().getInt("image_position") >= 0 && imageUrl == null) {
            images = (PhotoControlImage[]) getArguments().getParcelableArray("taskImages");
            photoPosition = getArguments().getInt("image_position");
        }

    }

    /**
     * Loads the template twice: first into the target to learn its shape, then into the overlay
     * field with a rotation and size. The view parameter only supplies a Context.
     */
    private void fillOverlayImageView(View view, String imageUrl) {
        // The target is held by the field while Picasso loads into it.
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                int orientation = getResources().getConfiguration().orientation;
                // The template's long side is made to follow the screen's long side. A wide
                // template is kept as is in landscape and rotated 90 degrees in portrait; a tall
                // template is handled the other way round.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Picasso.with(view.getContext()).load(imageUrl).resize((int) (calculateScreenWidth() * 0.9), calculateScreenHeight()).into(imageView);
                    } else {
                        // On a 1080 x 2340 portrait screen this resizes to 1080 x 1942, because
                        // 2340 * 0.83 = 1942.2 and the cast truncates it.
                        Picasso.with(view.getContext()).load(imageUrl).rotate(90).resize(calculateScreenWidth(), (int) (calculateScreenHeight() * 0.83)).into(imageView);
                    }
                } else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // On a 2340 x 1080 landscape screen the width becomes 2106 (2340 * 0.9)
                        // and the height 1080.
                        Picasso.with(view.getContext()).load(imageUrl).rotate(90).resize((int) (calculateScreenWidth() * 0.9), calculateScreenHeight()).into(imageView);
                    } else {
                        Picasso.with(view.getContext()).load(imageUrl).resize(calculateScreenWidth(), (int) (calculateScreenHeight() * 0.83)).into(imageView);
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(view.getContext()).load(imageUrl).into(target);
    }

    /**
     * When the device has no camera flash, the flash button is hidden and never faded.
     */
    private void checkCameraFlashModes(Context context, ImageButton switchFlashModeButton) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            switchFlashModeButton.setVisibility(View.GONE);
        } else {
            switchFlashModeButton.getBackground().setAlpha(75);
        }
    }

    /**
     * doInBackground encodes the photo off the UI thread; onPostExecute runs on the UI thread and
     * builds and starts the request.
     */
    private class SendPhotoResultTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // The pixels are freed once they are encoded; this bitmap is the same object as
            // photoResult.
            bitmaps[0].recycle();
            // Base64.DEFAULT breaks the output into lines of 76 characters.
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        @Override
        protected void onPostExecute(String encodedPhoto) {
            // Reads photoPosition at the moment the task finishes, not when save was pressed.
            PhotoControlSendImageRequest sendImageRequest = new PhotoControlSendImageRequest(app, images[photoPosition].imageId, app.getPreferences().getPrefDriverUuid(), encodedPhoto);
            sendImageRequest.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<PhotoControlImageResult>() {
                @Override
                public void onResponse(PhotoControlImageResult result) {
                    // A null result only shows an error; a non-null one passes the position and
                    // the new url to the activity.
                    if (result == null) {
                        Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                    } else {
                        setImageResult.setNewImageToImageView(photoPosition, result.imageUrl);
                    }
                }

                @Override
                public void onException(Exception e) {
                    Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
                }
            });
            sendImageRequest.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setImageResult = (SetImageResult) activity;
    }

    /**
     * Steps back with wrap-around, skipping images that already have a driver photo. For example,
     * with four images at position 0 and image 3 already sent, it wraps to 3, skips it and lands
     * on 2. If every other image is sent, it comes back to the start.
     */
    private void setPreviousPhotoTemplate() {
        int startPosition = photoPosition;
        photoPosition--;
        if (photoPosition < 0) {
            photoPosition = images.length - 1;
        }
        while (images[photoPosition].sentByDriverImageUrl != null) {
            if (photoPosition == startPosition) {
                break;
            } else {
                photoPosition--;
                if (photoPosition < 0) {
                    photoPosition = images.length - 1;
                }
            }
        }
        // Storing the url stops getImageData from rereading the arguments.
        imageUrl = images[photoPosition].imageUrl;
        fillOverlayImageView(imageView,imageUrl);
        Log.d("PHOTO_POSITION", "" + photoPosition);
    }

    /**
     * The same as the previous method, going forward; with three images at position 2 and image 0
     * sent, it wraps to 0, skips it and lands on 1.
     */
    private void setNextPhotoTemplate() {
        int startPosition = photoPosition;
        photoPosition++;
        if (photoPosition == images.length) {
            photoPosition = 0;
        }
        while (images[photoPosition].sentByDriverImageUrl != null) {
            if (photoPosition == startPosition) {
                break;
            } else {
                photoPosition++;
                if (photoPosition == images.length) {
                    photoPosition = 0;
                }
            }
        }
        imageUrl = images[photoPosition].imageUrl;
        fillOverlayImageView(imageView,imageUrl);
        Log.d("PHOTO_POSITION", "" + photoPosition);
    }

    /**
     * Checks every camera id and returns true at the first front-facing one; with no cameras it
     * returns false.
     */
    private boolean hasFrontCamera() {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        int camerasNumber = Camera.getNumberOfCameras();
        for (int i = 0; i < camerasNumber; i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return true;
        }
        return false;
    }

    /**
     * The host activity implements this to show the url the server returns for an uploaded image.
     */
    public interface SetImageResult {
        void setNewImageToImageView(int imagePosition, String mUrl);
    }

}
