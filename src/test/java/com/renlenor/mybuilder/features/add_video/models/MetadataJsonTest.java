/*
 * Builds metadata for one uploaded video, writes it as metadata.json in the app's files directory,
 * then parses that file back with Gson and checks the derived fields. The NfuszData set first is
 * the shared configuration that createData reads the thumbnail URL template and signing key from,
 * so it must be set before createData runs. The call to action is checked after the round trip to
 * show that its type, position, times, id and value all survive serialization.
 */
package com.renlenor.mybuilder.features.add_video.models;

import com.google.gson.Gson;
import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.data.managers.AppConfigManager;
import com.renlenor.mybuilder.data.managers.NfuszData;
import com.renlenor.mybuilder.features.add_video.ActionsFragment;
import com.renlenor.mybuilder.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MetadataJsonTest {

    @Test
    public void createsTheDataWritesTheFileAndReadsTheCallsToActionBack() throws Exception {
        // The second argument is a URL template holding {uuid}; the first argument is the key that
        // the signature below is computed with.
        AppConfigManager.setNfuszData(new NfuszData("secret", "http://localhost/videos/{uuid}/", "key", "secret-key", "videos", "http://localhost"));
        ActionsFragment.CallToAction action = new ActionsFragment.CallToAction(7, "phone", 0.25f, 0.5f, 1000, 4000, "", null);
        // The value is set after construction, so the check below shows that setValue, not the
        // constructor, fills what is written.
        action.setValue("+15550100");
        MetadataJson metadata = new MetadataJson();
        metadata.createData("uuid-1", "Title", "About", Collections.singletonList(action), new ActionsFragment.VideoAttributes(640, 360, 12500));
        // Returns true once the file is written; the path read below is the files directory plus
        // the name metadata.json.
        assertTrue(metadata.createMetadataFile(App.getInstance()));

        String json = new String(Files.readAllBytes(new File(App.getInstance().getFilesDir(), "metadata.json").toPath()));
        MetadataJson read = new Gson().fromJson(json, MetadataJson.class);
        assertEquals("http://localhost/videos/uuid-1/video.001.jpg", read.getThumbnail_url());
        // The expected signature is recomputed the same way: the video uuid, HMAC-keyed with the
        // first NfuszData value.
        assertEquals(Utils.encodeHMAC("secret", "uuid-1"), read.getVideo_signature());
        // A duration of 12500 is written as 12, so it is stored in whole seconds; the schema
        // version is written as 1.
        assertEquals("Title 640x360 12s v1", read.getTitle() + " " + read.getVideo_width() + "x" + read.getVideo_height()
                + " " + read.getVideo_duration() + "s v" + read.getSchema_version());
        ActionsFragment.CallToAction back = read.getCallToActions().get(0);
        assertEquals("phone 0.25,0.5 1000-4000 7 +15550100", back.getTypeTextForJson() + " " + back.getX() + "," + back.getY() + " "
                + back.getStartTime() + "-" + back.getEndTime() + " " + back.getInteractionId() + " " + back.getValue());
    }
}
