package com.tapsdk.tapad.group.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdLocation;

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

    @Test
    public void locationIsCopied() {
        CustomControllerAdapter adapter = new CustomControllerAdapter(new DirichletAdCustomController() {
            @Override
            public DirichletAdLocation getDirichletAdLocation() {
                return new DirichletAdLocation(31.2, 121.5, 10);
            }
        });
        TapAdLocation location = adapter.getTapAdLocation();
        assertEquals(31.2, location.latitude, 0);
        assertEquals(121.5, location.longitude, 0);
        assertEquals(10, location.accuracy, 0);
    }
}
