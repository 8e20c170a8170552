/*
 * Mutable holder that groups a view with its layout token, transition, title and data source.
 */
package unnamed;

import android.view.View;

public final class ViewState {
    public View view;
    public WindowToken layout;
    public Transition state;
    public String title;
    public ViewValues dataSource;
}
