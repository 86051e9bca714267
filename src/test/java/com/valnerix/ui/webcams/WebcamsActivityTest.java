/*
 * Checks that tapping the first webcam in the list starts a VIEW intent for its image, whose
 * address is the server address plus Files/Images/cam1.png.
 */
package com.valnerix.ui.webcams;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.valnerix.AppTestCase;
import com.valnerix.R;
import com.valnerix.ui.CommonActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WebcamsActivityTest extends AppTestCase {

    @Test
    public void webcamOpensItsUrl() {
        CommonActivity main = signIn(RESIDENT, RESIDENT_PASSWORD);
        WebcamsActivity list = tapAndOpen(main, main.findViewById(R.id.tv_main_webcams_open_all), WebcamsActivity.class);
        ((RecyclerView) list.findViewById(R.id.rv_list)).getChildAt(0).performClick();
        Intent view = nextStarted(list);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(stub.url() + "Files/Images/cam1.png", view.getDataString());
    }
}
