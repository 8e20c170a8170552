/*
 * Reports a finished horizontal swipe on a scroll box to the host adapter. attachTo finds the
 * box's HorizontalScrollView among the given view's ancestors, opens four private drag fields of
 * its parent by reflection, and registers this listener. onTouch then copies the start point and
 * pointer from those fields at each gesture start, keeps the latest horizontal-dominant offset,
 * and on up or cancel calls sendSwipeEnd if the box reports dragging. onTouch runs only after
 * attachTo succeeded.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Field;

public final class HScrollTouchListener implements View.OnTouchListener {
   public final CallbackAdapter2 host;
   public int pointerId;
   public HorizontalScrollView scrollView;
   public Field startXField;
   public Field startYField;
   public Field startPointerField;
   public Field draggingField;
   public float startX;
   public float startY;
   /**
    * -1 marks no gesture in progress, so the next event rereads the start fields.
    */
   public long downTime = -1L;
   public float totalDx;

   public HScrollTouchListener(CallbackAdapter2 host) {
      this.host = host;
   }

   public final void attachTo(OffsetView view) {
      // Binding happens once; while a scroll view is held, further calls do nothing.
      if (this.scrollView == null) {
         for(ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof HorizontalScrollView) {
               // Only the first HorizontalScrollView ancestor is examined; if its class name
               // differs, the search ends without attaching.
               if (!parent.getClass().getName().equals("com.melritec.nsh.ScrollBox$HScroll")) {
                  return;
               }

               // The drag state lives in private fields of the scroll box that hosts the scroll view.
               Class ownerClass = parent.getParent().getClass();

               try {
                  this.startXField = ownerClass.getDeclaredField("startX");
                  this.startYField = ownerClass.getDeclaredField("startY");
                  this.startPointerField = ownerClass.getDeclaredField("startPointer");
                  this.draggingField = ownerClass.getDeclaredField("dragging");
                  this.startXField.setAccessible(true);
                  this.startYField.setAccessible(true);
                  this.startPointerField.setAccessible(true);
                  this.draggingField.setAccessible(true);
                  this.scrollView = (HorizontalScrollView)parent;
                  this.scrollView.setOnTouchListener(this);
                  return;
               } catch (SecurityException | ReflectiveOperationException e) {
                  return;
               }
            }
         }
      }

   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      int action = event.getActionMasked();

      try {
         // A new down time or an ACTION_DOWN starts a gesture, which clears totalDx and copies the
         // start point and pointer id.
         if (this.downTime != event.getDownTime() || action == 0) {
            this.downTime = event.getDownTime();
            this.totalDx = 0.0F;
            this.startX = this.startXField.getFloat(view.getParent());
            this.startY = this.startYField.getFloat(view.getParent());
            this.pointerId = this.startPointerField.getInt(view.getParent());
         }

         int pointerIndex = event.findPointerIndex(this.pointerId);
         if (pointerIndex >= 0 && action != 3) {
            float dx = event.getX(pointerIndex) - this.startX;
            // With start (100, 50) and the pointer at (40, 60), dx is -60 against dy 10, so
            // totalDx becomes -60; a vertical-dominant move keeps the earlier value.
            if (Math.abs(dx) > Math.abs(event.getY(pointerIndex) - this.startY)) {
               this.totalDx = dx;
            }
         }

         // Only up (1) and cancel (3) go on, and no event is ever consumed.
         if (action != 1 && action != 3) {
            return false;
         }

         if (this.totalDx != 0.0F && this.draggingField.getBoolean(view.getParent())) {
            this.host.sendSwipeEnd(action == 3, this.totalDx < 0.0F);
         }

         this.downTime = -1L;
         return false;
      } catch (IllegalAccessException | IllegalArgumentException e) {
         View attached = this.scrollView;
         if (attached != null) {
            attached.setOnTouchListener(null);
         }

         this.scrollView = null;
         this.downTime = -1L;
         return false;
      }
   }
}
