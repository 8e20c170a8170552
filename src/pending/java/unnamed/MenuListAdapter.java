/*
 * List adapter that shows a MenuPresenter's menu items while hiding the menu's currently selected
 * item. updateIndex finds that item's position in the refreshed item list. getCount and getItem
 * use the index to drop one entry and shift the later positions. notifyDataSetChanged recomputes
 * the index before notifying, so the hidden slot keeps up with the menu.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taptap.lite.R;

import java.util.ArrayList;

public final class MenuListAdapter extends BaseAdapter {
   public final MenuPresenter presenter;
   /**
    * Position of the hidden selected item in menu.items, or -1 when nothing is hidden.
    */
   public int selectedIndex = -1;

   public MenuListAdapter(MenuPresenter presenter) {
      this.presenter = presenter;
      this.updateIndex();
   }

   /**
    * Items are matched by reference. With no selected item, or one missing from the list, the
    * index falls back to -1 and every item is shown.
    */
   public final void updateIndex() {
      ListenerHandle menu = this.presenter.menu;
      ItemRecord selected = menu.selectedItem;
      int i;
      if (selected != null) {
         menu.refreshItems();
         ArrayList items = menu.items;
         int size = items.size();

         for(i = 0; i < size; ++i) {
            if ((ItemRecord)items.get(i) == selected) {
               this.selectedIndex = i;
               return;
            }
         }
      }

      this.selectedIndex = -1;
   }

   // The selected item is hidden from the list, so positions at or after it shift by one.
   @Override
   public ItemRecord getItem(int position) {
      MenuPresenter presenter = this.presenter;
      ListenerHandle menu = presenter.menu;
      menu.refreshItems();
      ArrayList items = menu.items;
      presenter.getClass();
      // With selectedIndex 2 among five items, positions 0 and 1 map to items 0 and 1, and
      // positions 2 and 3 map to items 3 and 4.
      int selected = this.selectedIndex;
      return (ItemRecord)items.get(selected >= 0 && position >= selected ? position + 1 : position);
   }

   @Override
   public int getCount() {
      MenuPresenter presenter = this.presenter;
      ListenerHandle menu = presenter.menu;
      menu.refreshItems();
      int size = menu.items.size();
      presenter.getClass();
      // The count is one less only while an item is hidden, which matches the shift getItem
      // applies.
      if (this.selectedIndex < 0) {
         return size;
      } else {
         return size - 1;
      }
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View itemView;
      // A new view is inflated without attaching it to parent. Recycled or new, the view must be a
      // MenuItemView, because it is cast before binding.
      if (convertView == null) {
         itemView = this.presenter.inflater.inflate(R.layout.abc_list_menu_item_layout, parent, false);
      } else {
         itemView = convertView;
      }

      ((MenuItemView)itemView).bind(this.getItem(position));
      return itemView;
   }

   @Override
   public final void notifyDataSetChanged() {
      this.updateIndex();
      super.notifyDataSetChanged();
   }
}
