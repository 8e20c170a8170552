package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The widgets' base screen (PermissionAct): an AppCompat activity, so its layouts' AppCompat views
 * and its dialogs get the AppCompat theme.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
