/*
 * Marker interface joining the support menu contract with the platform SubMenu, adding no members.
 */
package app.support;

import android.view.SubMenu;

import androidx.annotation.RestrictTo;
import androidx.core.internal.view.SupportMenu;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface AppSubMenu extends SupportMenu, SubMenu {
}
