/*
 * Replaces Robolectric's managed-dialog handling for Activity so tests of the p2c screens see the
 * dialogs those screens create. On its first show, each id's dialog is cached in a map and later
 * shows reuse it. dismissDialog hides the dialog but keeps it cached. removeDialog drops it from
 * the map, so the next show builds it again.
 */
package com.eltara.slink.p2c;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Managed dialogs as a device keeps them: Robolectric's ShadowActivity.showDialog builds a dialog
 * through onCreateDialog(int) only, while the p2c screens build theirs in
 * onCreateDialog(int, Bundle), which Activity.showDialog calls on a device.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    /**
     * Keyed by dialog id, with one map for each shadowed activity.
     */
    final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    @Override
    protected void showDialog(int id) {
        // Goes through the bundle overload with a null bundle, so every dialog is built along one
        // path.
        showDialog(id, null);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            // Reflection reaches the protected onCreateDialog(int, Bundle) on the real activity.
            dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            // A null from onCreateDialog is not cached and reports false, so a later show tries to
            // build it again.
            if (dialog == null) return false;
            dialogs.put(id, dialog);
        }
        dialog.show();
        return true;
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        // Only for an id that was shown before; the dialog stays cached for reuse.
        dialogs.get(id).dismiss();
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = dialogs.remove(id);
        if (dialog != null) dialog.dismiss();
    }
}
