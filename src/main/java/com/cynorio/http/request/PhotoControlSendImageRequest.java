/*
 * Uploads one photo-control image. request() puts the base64 image and its image id into a JSON
 * body, posts it to the add_photo endpoint on the configured web server together with the uuid,
 * and maps the JSON reply onto PhotoControlImageResult with Gson.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.PhotoControlImageResult;

import java.util.Locale;

import org.json.JSONObject;

public class PhotoControlSendImageRequest extends HttpPostRequest<PhotoControlImageResult> {

    String base64Image;
    int imageId;
    String uuid;

    public PhotoControlSendImageRequest(App app, int imageId, String uuid, String base64Image) {
        super(app);

        this.imageId = imageId;
        this.uuid = uuid;
        this.base64Image = base64Image;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/photocontrol/add_photo/",
                app.getPreferences().getWebServer());
    }

    @Override
    public PhotoControlImageResult request() throws Exception {
        JSONObject data = new JSONObject();
        data.put("image", base64Image);
        data.put("photo_control_image_id", imageId);
        // The uuid is passed to the client as the third post argument, separate from the JSON
        // body.
        String jsonResponse = client.post(getUrl(), data, uuid);
        return new Gson().fromJson(jsonResponse, PhotoControlImageResult.class);
    }
}
