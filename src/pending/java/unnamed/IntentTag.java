/*
 * A navigation destination that builds an Intent and a label from XML attributes. It describes
 * itself by the target component class, or by the action when there is no component.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

public final class IntentTag extends DestinationNode {
    public Intent intent;
    public String label;

    public IntentTag(NavigatorHost navigatorHost) {
        super(navigatorHost);
    }

    @Override
    public final void inflateAttributes(Context context, AttributeSet attributeSet) {
        super.inflateAttributes(context, attributeSet);
        TypedArray obtainAttributes = context.getResources().obtainAttributes(attributeSet, StyleableIds.ATTRS);
        // Index 4 holds the package. The ${applicationId} placeholder is replaced with the
        // context's package name, and an absent value sets a null package.
        String packageName = obtainAttributes.getString(4);
        if (packageName != null) {
            packageName = packageName.replace("${applicationId}", context.getPackageName());
        }
        // The intent is created only when none exists, so attributes merge into an intent assigned
        // before inflation.
        if (this.intent == null) {
            this.intent = new Intent();
        }
        this.intent.setPackage(packageName);
        String className = obtainAttributes.getString(0);
        if (className != null) {
            // A class name starting with '.' is relative and gets the context package prepended,
            // for example ".Main" in package a.b becomes a.b.Main.
            if (className.charAt(0) == '.') {
                className = context.getPackageName() + className;
            }
            ComponentName componentName = new ComponentName(context, className);
            if (this.intent == null) {
                this.intent = new Intent();
            }
            this.intent.setComponent(componentName);
        }
        // The action is always set, so an absent attribute clears any earlier action to null.
        // Data, by contrast, is applied only when present.
        String action = obtainAttributes.getString(1);
        if (this.intent == null) {
            this.intent = new Intent();
        }
        this.intent.setAction(action);
        String data = obtainAttributes.getString(2);
        if (data != null) {
            Uri parse = Uri.parse(data);
            if (this.intent == null) {
                this.intent = new Intent();
            }
            this.intent.setData(parse);
        }
        // The label comes from index 3, and the TypedArray is recycled only after this last read.
        this.label = obtainAttributes.getString(3);
        obtainAttributes.recycle();
    }

    @Override
    public final String toString() {
        ComponentName component;
        Intent intent = this.intent;
        if (intent == null) {
            component = null;
        } else {
            component = intent.getComponent();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        // The component class takes precedence. The action is printed only when there is no
        // component and the action is non-null.
        if (component != null) {
            sb.append(" class=");
            sb.append(component.getClassName());
        } else {
            Intent currentIntent = this.intent;
            String action = currentIntent != null ? currentIntent.getAction() : null;
            if (action != null) {
                sb.append(" action=");
                sb.append(action);
            }
        }
        return sb.toString();
    }
}
