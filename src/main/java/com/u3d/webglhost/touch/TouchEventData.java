/*
 * Turns an Android MotionEvent into a serialisable snapshot shaped like a web touch event. Every
 * pointer becomes a TouchPoint in touches, and the pointer at the action index is also put into
 * changedTouches. On up, pointer-up or cancel, that entry is taken out of touches. Positions are
 * divided by the host pixel ratio, and force is read from the event only when the current host has
 * a pressure sensor.
 */
package com.u3d.webglhost.touch;

import android.view.MotionEvent;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.HostManager;

import java.io.Serializable;
import java.util.ArrayList;

public class TouchEventData implements Serializable {
    public ArrayList<TouchPoint> touches = new ArrayList<>();
    public ArrayList<TouchPoint> changedTouches = new ArrayList<>();
    public long timeStamp;

    public static class TouchPoint {
        public int id;
        public float clientX;
        public float clientY;
        public float pageX;
        public float pageY;
        public float force;

        public TouchPoint(MotionEvent event, int index){
            id = event.getPointerId(index);
            // Raw pixels are scaled by the pixel ratio, e.g. x = 300 with ratio 3 gives 100;
            // client and page coordinates are always equal here.
            pageX = event.getX(index) / HostManager.getPixelRatio();
            pageY = event.getY(index) / HostManager.getPixelRatio();
            clientX = pageX;
            clientY = pageY;
            //需要判断Host是否配备了压感，支持压力的话需要传递给应用层
            if(Host.getCurrentHost().hasPressureSensor()){
                force = event.getPressure(index);
            } else {
                // -1 tells the app side that no pressure value is available.
                force = -1.0f;
            }
        }

        @Override
        public boolean equals(Object o) {
            // Only the four coordinates are compared, so points with different ids or force at the
            // same place count as equal.
            if (this == o) return true;
            if (!(o instanceof TouchPoint)) return false;
            TouchPoint touchPoint = (TouchPoint) o;
            return touchPoint.clientX == clientX && touchPoint.clientY == clientY &&
                    touchPoint.pageX == pageX && touchPoint.pageY == pageY;
        }

    }

    public TouchEventData(MotionEvent event) {
        timeStamp = event.getEventTime();
        for(int i = 0; i < event.getPointerCount(); i++){
            touches.add(new TouchPoint(event, i));
            if(i == event.getActionIndex()){
                // changedTouches holds the same TouchPoint object as touches; for a move the
                // action index is 0, so only the first pointer is listed as changed.
                changedTouches.add(touches.get(i));
            }
        }
        //如果是松开或者取消，那么应该更新touches
        if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL
                || event.getActionMasked() == MotionEvent.ACTION_UP){
            // Removes by position, so the released pointer leaves touches but stays in
            // changedTouches: with two pointers and the second lifting, touches keeps the first
            // and changedTouches holds the second.
            touches.remove(event.getActionIndex());
        }

    }

}
