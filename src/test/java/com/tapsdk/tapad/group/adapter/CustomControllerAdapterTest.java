package com.tapsdk.tapad.group.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tapsdk.tapad.group.DirichletAdCustomController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The media's privacy answers reach the TapAD core as the media gives them, at query time.
@RunWith(RobolectricTestRunner.class)
public class CustomControllerAdapterTest {

    @Test
    public void imeiNeverPassesAndRefusalsForward() {
        DirichletAdCustomController media = new DirichletAdCustomController() {
            @Override
            public String getDevImei() {
                return "860000000000000";
            }

            @Override
            public boolean isCanUseOaid() {
                return false;
            }
        };
        CustomControllerAdapter adapter = new CustomControllerAdapter(media);
        assertEquals("", adapter.getDevImei());
        assertFalse(adapter.isCanUseOaid());
        assertNull(adapter.getTapAdLocation());
    }
}
