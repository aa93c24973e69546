/*
 * Robolectric tests of PhotoControlProceedTaskActivity and PhotoControlTaskPreviewFragment. setUp
 * fetches the first task for the uuid of driver 101 with PhotoControlTasksListRequest, marks only
 * its second template as photographed, and opens the activity with that task under the
 * R.string.task_tag extra. A template without a sent photo shows a photo button that opens
 * PhotoControlTaskCameraViewFragment over the screen. The fragment moves between templates without
 * a photo, takePicture feeds it a picture through CameraView's listeners, and saving uploads it
 * and marks the template as sent both in the list's adapter and in what a new tasks request
 * returns.
 */
package com.cynorio.ui.activity.photocontrol;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
import com.cynorio.http.request.PhotoControlTasksListRequest;
import com.cynorio.json.PhotoControlImage;
import com.cynorio.json.PhotoControlTask;
import com.cynorio.stub.Drivers;
import com.cynorio.stub.StandIns;
import com.cynorio.ui.adapter.PhotoControlTaskImageAdapter;
import com.cynorio.ui.fragment.PhotoControlTaskCameraViewFragment;
import com.cynorio.ui.fragment.PhotoControlTaskPreviewFragment;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.PictureFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URL;
import java.util.List;

import static com.cynorio.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task screen, its camera and the task preview against the web stand-in; driver 101 of stubs/data. */
@RunWith(RobolectricTestRunner.class)
public class PhotoControlProceedTaskActivityTest {
    private App app;
    private String uuid;
    private PhotoControlTask task;
    private PhotoControlProceedTaskActivity activity;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.standIns();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        uuid = Drivers.find("101").get("uuid").getAsString();
        app.getPreferences().setPrefDriverUuid(uuid);
        // The changes below apply only to this parsed task object, which the activity receives as
        // an extra.
        task = new PhotoControlTasksListRequest(app, uuid).request().get(0);
        // the back of the car is photographed already, the front and the side not yet
        for (PhotoControlImage image : task.photoControlImages)
            image.sentByDriverImageUrl = null;
        // Template 1 is marked as sent with its own image URL, so it is the one row without a
        // photo button.
        task.photoControlImages[1].sentByDriverImageUrl = task.photoControlImages[1].imageUrl;
        activity = Robolectric.buildActivity(PhotoControlProceedTaskActivity.class,
                new Intent().putExtra(app.getString(R.string.task_tag), task)).setup().get();
    }

    /** The photo button of the template at that position in the view's list of templates. */
    private static View button(View parent, int position) {
        // row finds the list item at that position, so this works for the activity screen and the
        // preview view alike.
        return row(parent.findViewById(R.id.photo_control_task_images), position).findViewById(R.id.image_button_make_photo);
    }

    private static boolean shown(View parent, int id) {
        // Checks the view's own visibility, unlike isShown, which also needs every ancestor
        // visible.
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The picture as CameraView hands it to its listeners: the shadow camera takes none. */
    private static void takePicture(View camera) throws Exception {
        camera.findViewById(R.id.do_photo_button).performClick();
        // PictureResult is built by reflection around a Stub holding the sample photo's bytes,
        // read from StandIns.HOST on WEB_PORT and declared as JPEG.
        PictureResult.Stub stub = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        stub.data = new URL("https://" + StandIns.HOST + ":" + StandIns.WEB_PORT + "/media/samples/photo.png").openStream().readAllBytes();
        stub.format = PictureFormat.JPEG;
        PictureResult picture = ReflectionHelpers.callConstructor(PictureResult.class, ClassParameter.from(PictureResult.Stub.class, stub));
        // CameraView keeps its listeners in the private field mListeners; calling each one's
        // onPictureTaken reproduces the delivery.
        List<CameraListener> listeners = ReflectionHelpers.getField(camera.findViewById(R.id.photo_control_task_camera_view), "mListeners");
        for (CameraListener listener : listeners)
            listener.onPictureTaken(picture);
        // The fragment handles the picture asynchronously, so the test waits for the save button;
        // the taken photo then replaces the camera view and the shutter button.
        TestSupport.await(() -> shown(camera, R.id.save_button));
        assertTrue(shown(camera, R.id.taken_photo_image_view));
        assertTrue(!shown(camera, R.id.do_photo_button) && !shown(camera, R.id.photo_control_task_camera_view));
    }

    @Test
    public void templatesWithoutPhotoOfferTheCameraWhichSkipsPhotographedOnesAndUploads() throws Exception {
        View screen = activity.findViewById(android.R.id.content);
        RecyclerView images = screen.findViewById(R.id.photo_control_task_images);
        // Three templates: rows 0 and 2 offer the camera, while row 1, photographed, hides its
        // button.
        assertEquals(3, images.getAdapter().getItemCount());
        assertTrue(button(screen, 0).isShown() && button(screen, 2).isShown());
        assertEquals(View.GONE, button(screen, 1).getVisibility());
        // A row that showed a sent photo, bound again to a template without one, offers the camera.
        RecyclerView.Adapter adapter = images.getAdapter();
        // Binding one holder to the photographed row 1 and then to row 0 checks that binding shows
        // the button again.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(images, 0);
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.image_button_make_photo).getVisibility());

        // The tap opens the camera fragment in android.R.id.content, with the template position
        // and all three templates as arguments.
        button(screen, 0).performClick();
        TestSupport.idle(0);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Bundle arguments = fragment.getArguments();
        assertEquals(0, arguments.getInt("image_position"));
        assertEquals(3, arguments.getParcelableArray("taskImages").length);
        View camera = fragment.getView();
        int[] positions = new int[3];
        // Next, previous, next from position 0: the sent template 1 is skipped each way, so the
        // positions go 2, 0, 2.
        for (int i = 0; i < 3; i++) {
            camera.findViewById(i == 1 ? R.id.previous_photo_button : R.id.next_photo_button).performClick();
            positions[i] = ReflectionHelpers.getField(fragment, "photoPosition");
        }
        assertEquals("2 0 2", positions[0] + " " + positions[1] + " " + positions[2]);

        takePicture(camera);
        // Deleting drops the taken photo and brings back the camera and the shutter button.
        camera.findViewById(R.id.delete_button).performClick();
        assertTrue(shown(camera, R.id.do_photo_button) && shown(camera, R.id.photo_control_task_camera_view));
        assertTrue(!shown(camera, R.id.save_button) && !shown(camera, R.id.taken_photo_image_view));

        takePicture(camera);
        // Saving applies to the template at the current position, 2, reached by the moves above;
        // the fragment closes at once with a toast while the upload runs.
        camera.findViewById(R.id.save_button).performClick();
        TestSupport.idle(0);
        assertEquals(app.getString(R.string.wait_for_photo_download), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.isAdded());
        PhotoControlImage side = ((PhotoControlTaskImageAdapter) images.getAdapter()).photoControlImages[2];
        // The upload finishes in the background; the URL set on the adapter's template must equal
        // the one a new tasks request returns, and that row then hides its button.
        TestSupport.await(() -> side.sentByDriverImageUrl != null);
        assertEquals(side.sentByDriverImageUrl,
                new PhotoControlTasksListRequest(app, uuid).request().get(0).photoControlImages[2].sentByDriverImageUrl);
        assertEquals(View.GONE, button(screen, 2).getVisibility());
    }

    @Test
    public void previewShowsTheTaskWithoutButtons() {
        PhotoControlTaskPreviewFragment preview = new PhotoControlTaskPreviewFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("task", task);
        preview.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so its view exists for the asserts.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, preview).commitNow();

        View view = preview.getView();
        assertEquals(task.photoControlTaskName, view.<TextView>findViewById(R.id.photo_control_task_name).getText().toString());
        assertEquals(task.photoControlTaskDescription, view.<TextView>findViewById(R.id.photo_control_task_description).getText().toString());
        // The preview hides the photo button of every template, including the two without a sent
        // photo.
        for (int i = 0; i < 3; i++)
            assertEquals(View.GONE, button(view, i).getVisibility());
    }
}
