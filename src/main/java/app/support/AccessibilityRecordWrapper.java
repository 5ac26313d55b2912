/*
 * Wraps a platform AccessibilityRecord and forwards each instance getter and setter straight to
 * it, while static helpers put the max-scroll and virtual-source calls behind API-level checks.
 * The instance methods for those guarded properties go through the static helpers, so on older
 * platforms their setters do nothing and their getters report 0. Wrappers come from the
 * constructor, which casts an untyped object, or from obtain and obtainCopy, which draw records
 * from the platform pool. Equality and hashing depend only on the wrapped record, and recycle
 * returns that record to the pool while the wrapper keeps its reference.
 */
package app.support;

import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityRecord;

import java.util.List;
import androidx.annotation.NonNull;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class AccessibilityRecordWrapper
{

    /**
     * The wrapped record; every instance method reads or writes it, and equals and hashCode look
     * only at it.
     */
    public final AccessibilityRecord record;

    @Deprecated
    public AccessibilityRecordWrapper(Object _record)
    {
        // The cast throws ClassCastException for any non-null argument that is not an
        // AccessibilityRecord; a null argument is stored as null, which equals and hashCode handle
        // but every delegating method would dereference.
        record = (AccessibilityRecord) _record;
    }

    public static void setRecordMaxScrollX(AccessibilityRecord record, int maxScrollX)
    {
        // setMaxScrollX exists on AccessibilityRecord only from API 15, so on older devices the
        // value is dropped instead of calling a missing method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            record.setMaxScrollX(maxScrollX);
    }

    public static void setRecordMaxScrollY(AccessibilityRecord record, int maxScrollY)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            record.setMaxScrollY(maxScrollY);
    }

    public static void setRecordSource(@NonNull AccessibilityRecord record, View root, int virtualDescendantId)
    {
        // The root-plus-virtual-id overload of setSource needs API 16; below that the call does
        // nothing and any earlier source stays in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            record.setSource(root, virtualDescendantId);
    }

    public static int getRecordMaxScrollX(AccessibilityRecord record)
    {
        // Below API 15 the record has no such getter, so the method returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            return record.getMaxScrollX();
        else
            return 0;
    }

    public static int getRecordMaxScrollY(AccessibilityRecord record)
    {
        // Same API 15 guard as the X variant; callers on older platforms always receive 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            return record.getMaxScrollY();
        else
            return 0;
    }

    @Deprecated
    public void recycle()
    {
        // Returns the record to the platform pool; the field still points at it afterwards, so
        // this wrapper must not be used once recycled.
        record.recycle();
    }

    @Deprecated
    public void setAddedCount(int addedCount)
    {
        record.setAddedCount(addedCount);
    }

    @Deprecated
    public void setBeforeText(CharSequence beforeText)
    {
        record.setBeforeText(beforeText);
    }

    @Deprecated
    public void setChecked(boolean checked)
    {
        record.setChecked(checked);
    }

    @Deprecated
    public void setClassName(CharSequence className)
    {
        record.setClassName(className);
    }

    @Deprecated
    public void setContentDescription(CharSequence contentDescription)
    {
        record.setContentDescription(contentDescription);
    }

    @Deprecated
    public void setCurrentItemIndex(int currentItemIndex)
    {
        record.setCurrentItemIndex(currentItemIndex);
    }

    @Deprecated
    public void setEnabled(boolean enabled)
    {
        record.setEnabled(enabled);
    }

    @Deprecated
    public void setFromIndex(int fromIndex)
    {
        record.setFromIndex(fromIndex);
    }

    @Deprecated
    public void setFullScreen(boolean fullScreen)
    {
        record.setFullScreen(fullScreen);
    }

    @Deprecated
    public void setItemCount(int itemCount)
    {
        record.setItemCount(itemCount);
    }

    @Deprecated
    public void setMaxScrollX(int maxScrollX)
    {
        // Goes through the static helper so the API 15 check also applies to wrapper callers.
        setRecordMaxScrollX(record, maxScrollX);
    }

    @Deprecated
    public void setMaxScrollY(int maxScrollY)
    {
        setRecordMaxScrollY(record, maxScrollY);
    }

    @Deprecated
    public void setParcelableData(Parcelable parcelableData)
    {
        record.setParcelableData(parcelableData);
    }

    @Deprecated
    public void setPassword(boolean password)
    {
        record.setPassword(password);
    }

    @Deprecated
    public void setRemovedCount(int removedCount)
    {
        record.setRemovedCount(removedCount);
    }

    @Deprecated
    public void setScrollX(int scrollX)
    {
        record.setScrollX(scrollX);
    }

    @Deprecated
    public void setScrollY(int scrollY)
    {
        record.setScrollY(scrollY);
    }

    @Deprecated
    public void setScrollable(boolean scrollable)
    {
        record.setScrollable(scrollable);
    }

    @Deprecated
    public void setSource(View source)
    {
        record.setSource(source);
    }

    @Deprecated
    public void setSource(View root, int virtualDescendantId)
    {
        // Uses the guarded helper, so below API 16 the virtual source is not set.
        setRecordSource(record, root, virtualDescendantId);
    }

    @Deprecated
    public void setToIndex(int toIndex)
    {
        record.setToIndex(toIndex);
    }

    @Deprecated
    public int getAddedCount()
    {
        return record.getAddedCount();
    }

    @Deprecated
    public CharSequence getBeforeText()
    {
        return record.getBeforeText();
    }

    @Deprecated
    public CharSequence getClassName()
    {
        return record.getClassName();
    }

    @Deprecated
    public CharSequence getContentDescription()
    {
        return record.getContentDescription();
    }

    @Deprecated
    public int getCurrentItemIndex()
    {
        return record.getCurrentItemIndex();
    }

    @Override
    @Deprecated
    public boolean equals(Object obj)
    {
        // Two wrappers are equal when both hold null or their records are equal under
        // AccessibilityRecord.equals; the identity check is a shortcut.
        if (this == obj)
            return true;
        if (!(obj instanceof AccessibilityRecordWrapper))
            return false;

        AccessibilityRecordWrapper other = (AccessibilityRecordWrapper) obj;
        if (record == null)
        {
            if (other.record != null)
                return false;
        } else if (!record.equals(other.record))
            return false;

        return true;
    }

    @Deprecated
    public int getFromIndex()
    {
        return record.getFromIndex();
    }

    @Deprecated
    public Object getRecord()
    {
        return record;
    }

    @Deprecated
    public int getItemCount()
    {
        return record.getItemCount();
    }

    @Override
    @Deprecated
    public int hashCode()
    {
        // Hashes the wrapped record, or 0 for null, so wrappers that are equal share a hash code.
        return (record == null) ? 0 : record.hashCode();
    }

    @Deprecated
    public int getMaxScrollX()
    {
        return getRecordMaxScrollX(record);
    }

    @Deprecated
    public int getMaxScrollY()
    {
        return getRecordMaxScrollY(record);
    }

    @Deprecated
    public Parcelable getParcelableData()
    {
        return record.getParcelableData();
    }

    @Deprecated
    public int getRemovedCount()
    {
        return record.getRemovedCount();
    }

    @Deprecated
    public int getScrollX()
    {
        return record.getScrollX();
    }

    @Deprecated
    public int getScrollY()
    {
        return record.getScrollY();
    }

    @Deprecated
    public AccessibilityNodeInfoCompat getSource()
    {
        AccessibilityNodeInfo source = record.getSource();
        // The platform node is wrapped in the compat type; a record with no source yields null
        // instead of an empty wrapper.
        return (source == null) ? null : AccessibilityNodeInfoCompat.wrap(source);
    }

    @Deprecated
    public List<CharSequence> getText()
    {
        return record.getText();
    }

    @Deprecated
    public int getToIndex()
    {
        return record.getToIndex();
    }

    @Deprecated
    public int getWindowId()
    {
        return record.getWindowId();
    }

    @Deprecated
    public boolean isChecked()
    {
        return record.isChecked();
    }

    @Deprecated
    public boolean isEnabled()
    {
        return record.isEnabled();
    }

    @Deprecated
    public boolean isFullScreen()
    {
        return record.isFullScreen();
    }

    @Deprecated
    public boolean isPassword()
    {
        return record.isPassword();
    }

    @Deprecated
    public boolean isScrollable()
    {
        return record.isScrollable();
    }

    @Deprecated
    public static AccessibilityRecordWrapper obtain()
    {
        // Takes a record from the platform pool; the caller owns it and hands it back through
        // recycle.
        return new AccessibilityRecordWrapper(AccessibilityRecord.obtain());
    }

    @Deprecated
    public static AccessibilityRecordWrapper obtainCopy(AccessibilityRecordWrapper source)
    {
        // Copies the record of source into a fresh pooled record, so source and its record must be
        // non-null; the two wrappers then change independently.
        return new AccessibilityRecordWrapper(AccessibilityRecord.obtain(source.record));
    }

}
